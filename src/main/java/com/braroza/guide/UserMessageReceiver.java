/*
 * Turns app broadcasts into status-bar notifications or a service shutdown. onReceive dispatches
 * on the intent action. New user messages are stored through the system message DAO and then
 * passed to onReceiveMsg. Strategy and update actions build an activity intent that carries the
 * broadcast's extras. The shut-down action stops ScannerRemoteService only in the single version.
 * Every notifying path ends in notifyNewMessage, which reads the title and body back out of the
 * copied extras, so senders must put EXTRA_TITLE and EXTRA_BODY on the broadcast itself.
 */
package com.braroza.guide;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.braroza.GlobalData;
import com.braroza.dao.impl.DaoFactory;
import com.braroza.dao.impl.SystemMessageDaoImpl;
import com.braroza.guide.data.GameInfo;
import com.braroza.guide.ui.BootupActivity;
import com.braroza.guide.ui.GameTabActivity;
import com.braroza.guide.ui.MainTabActivity;
import com.braroza.guide.utils.SingleVersionHelper;
import com.braroza.universal.data.BbsMessage;
import com.braroza.universal.utils.LogUtil;
import com.braroza.universal.utils.SystemUtils;
import com.braroza.wan.remote.service.ScannerRemoteService;
import com.braroza.webview.plugins.BraroZaGuide;
import com.braroza.webview.ui.FaqContentActivity;

public class UserMessageReceiver extends BroadcastReceiver {

	public static final String TAG = UserMessageReceiver.class.getSimpleName();

	/**
	 * Actions handled by onReceive; any other action is only logged.
	 */
	public static final String ACTION_NEW_MSG = "com.braroza.guide.ON_NEW_MESSAGE";
	public static final String ACTION_NEW_STRATEGY = "com.braroza.guide.NEW_STRATEGY";
	public static final String ACTION_MORE_STRATEGY = "com.braroza.guide.MORE_STRATEGY";
	public static final String ACTION_UPDATE = "com.braroza.guide.UPDATE";
	public static final String ACTION_SHUT_DOWN = "com.braroza.guide.SHUT_DOWN";

	/**
	 * Keys read from the incoming broadcast; because each target intent copies all broadcast
	 * extras, notifyNewMessage finds EXTRA_TITLE and EXTRA_BODY on that target intent.
	 */
	public static final String EXTRA_TITLE = "EXTRA_title";
	public static final String EXTRA_BODY = "EXTRA_body";
	public static final String EXTRA_CLASS = "EXTRA_class";
	public static final String EXTRA_INSTANCE = "EXTRA_instance";
	public static final String EXTRA_JSON = "EXTRA_json";
	/**
	 * Read only in onReceiveMsg; when it is absent or false, a new message is stored but no
	 * notification is shown.
	 */
	public static final String EXTRA_NEED_NOTIFY = "EXTRA_need_notify";

	/**
	 * 新装通知ID
	 */
	private static final int NOT_ID_NEW_INSTALL = 1;
	/**
	 * 一键获取新攻略ID
	 */
	private static final int NOT_ID_FIND_MORE = 2;
	/**
	 * 更新通知ID
	 */
	private static final int NOT_ID_UPDATE = 3;
	/**
	 * 用户消息ID
	 */
	private static final int NOT_ID_USER_MSG = 4;

	@Override
	public void onReceive(Context ctx, Intent intent) {
		String action = intent.getAction();
		SystemUtils.d(">>>>>>>>>>>>>>> receive new msg appId:" + GlobalData.m_appId + ", action : " + action + " <<<<<<<<<<<<<<<<");

		// Only logged here; onReceiveMsg reads the same extra again to choose the notification id.
		String idString = intent.getStringExtra("__msgId");
		SystemUtils.d("id:" + idString);

		if (ACTION_NEW_MSG.equals(action)) {
			BbsMessage msg = (BbsMessage) intent.getSerializableExtra(EXTRA_INSTANCE);
			if (msg != null) {
				// The message is persisted before onReceiveMsg runs, so it is stored even when no
				// notification follows.
				SystemMessageDaoImpl smd = (SystemMessageDaoImpl) DaoFactory.createDaoImpl("system_msg_dao_impl");
				smd.insert(new BbsMessage[] { msg });

				onReceiveMsg(intent, ctx);
			}
		} else if (ACTION_MORE_STRATEGY.equals(action)) {
			Logic.isFirst("first_strategy_notify");
			Intent i = new Intent(ctx, MainTabActivity.class);
			// Copying all extras carries EXTRA_TITLE and EXTRA_BODY over, which notifyNewMessage
			// needs for the notification text.
			i.putExtras(intent.getExtras());
			notifyNewMessage(i, NOT_ID_FIND_MORE, ctx);
		} else if (ACTION_NEW_STRATEGY.equals(action)) {
			GameInfo info = (GameInfo) intent.getSerializableExtra(EXTRA_INSTANCE);
			if (info != null) {
				Intent i = new Intent(ctx, GameTabActivity.class);
				i.putExtras(intent.getExtras());
				// GameTabActivity receives the game's id, name, package and strategy URL under
				// these keys, on top of the broadcast extras.
				i.putExtra("gameId", info.appId);
				i.putExtra("title", info.cName);
				i.putExtra("packageName", info.packageName);
				i.putExtra("url", info.strategyUrl);
				notifyNewMessage(i, NOT_ID_NEW_INSTALL, ctx);
			}
		} else if (ACTION_UPDATE.equals(action)) {
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.addCategory(Intent.CATEGORY_LAUNCHER);
			i.setClass(ctx, MainTabActivity.class);
			// Set before putExtras, so a __msgId present on the broadcast overwrites this value.
			i.putExtra("__msgId", "braroza_notification_update");
			i.putExtras(intent.getExtras());
			notifyNewMessage(i, NOT_ID_UPDATE, ctx);
			LogUtil.d(TAG, " send update notification ... ");
		} else if (ACTION_SHUT_DOWN.equals(action)) {
			// The core service is stopped only in the single version; otherwise this action does
			// nothing.
			boolean single = SingleVersionHelper.isSingleVersion(ctx);
			LogUtil.d(TAG, "stop core service single version = " + single);
			if (single) {
				Intent i = new Intent(ctx, ScannerRemoteService.class);
				ctx.stopService(i);
			}
		}
	}

	/**
	 * Chooses where tapping a stored message leads and then shows it. The message's action page
	 * and params resolve a target through SystemUtils.getTargetIntent. When no page is given or
	 * that call yields null, BootupActivity is launched as a new task instead.
	 */
	public void onReceiveMsg(Intent intent, Context ctx) {
		boolean needNotify = intent.getBooleanExtra(UserMessageReceiver.EXTRA_NEED_NOTIFY, false);
		if (needNotify) {
			BbsMessage msg = (BbsMessage) intent.getSerializableExtra(EXTRA_INSTANCE);
			// msg is non-null here only because onReceive checks it before calling; a direct
			// caller must put a BbsMessage under EXTRA_INSTANCE.
			String className = msg.getActionPage();
			String params = msg.getParams();

			Intent i = null;
			if (!TextUtils.isEmpty(className)) {

				if (className.equals(FaqContentActivity.class.getName())) {
					if (!needFaqNotice()) {
						// An empty Intent keeps i non-null, so the BootupActivity fallback below
						// is skipped when FAQ reply notices are off.
						i = new Intent();
					} else {
						i = SystemUtils.getTargetIntent(ctx, className, params);
					}
				} else {
					i = SystemUtils.getTargetIntent(ctx, className, params);
				}

			}

			if (i == null) {
				i = new Intent(Intent.ACTION_MAIN);
				i.addCategory(Intent.CATEGORY_LAUNCHER);
				i.setClass(ctx, BootupActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				i.putExtra("__msgId", "braroza_notification_update");
			}

			// Broadcast extras are copied last, so they override the __msgId set in the fallback.
			i.putExtras(intent.getExtras());
			String idString = intent.getStringExtra("__msgId");
			// The id defaults to 4 and otherwise is parsed from the broadcast's __msgId, e.g. "17"
			// gives notification id 17; messages sharing an id replace one another.
			int id = NOT_ID_USER_MSG;
			if (idString != null) {
				id = Integer.parseInt(idString);
			}

			notifyNewMessage(i, id, ctx);
		}
	}

	/**
	 * True only when BraroZaGuide reports the reply notice flag exactly as "on"; any other value
	 * disables the FAQ target.
	 */
	private boolean needFaqNotice() {
		BraroZaGuide guide = new BraroZaGuide(null);
		if (guide.getReplyNoticeFlag().equals("on")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 弹出Notification.
	 * 
	 * @param intent
	 *            要启动的Activity
	 * @param id
	 *            ID
	 * @param ctx
	 *            Context
	 */
	private void notifyNewMessage(Intent intent, int id, Context ctx) {
		// Ticker and title both come from EXTRA_TITLE; a missing extra leaves that text null.
		String ticker = intent.getStringExtra(EXTRA_TITLE);
		String title = intent.getStringExtra(EXTRA_TITLE);
		String body = intent.getStringExtra(EXTRA_BODY);
		long when = System.currentTimeMillis();

		// The notification id doubles as the request code, and FLAG_UPDATE_CURRENT refreshes the
		// extras. A repeated id therefore reuses one PendingIntent carrying the newest extras.
		PendingIntent contentIntent = PendingIntent.getActivity(ctx, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder nb = new NotificationCompat.Builder(ctx);
		nb.setContentTitle(title);
		nb.setContentText(body)
				.setTicker(ticker)
				.setDefaults(Notification.DEFAULT_SOUND);
		// Opaque green light, 2000 ms on and 500 ms off, on devices that support it.
		nb.setLights(0xff00ff00, 2000, 500);
		nb.setSmallIcon(R.drawable.braroza_woda_ic_stat_notify);
		nb.setWhen(when);
		// Auto-cancel removes the notification once it is tapped.
		nb.setAutoCancel(true).setContentIntent(contentIntent);

		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting with an id that is already showing replaces that notification; e.g. two update
		// broadcasts leave one notification with id 3.
		nm.notify(id, nb.getNotification());
	}

}
