/*
 * Polls a forum endpoint on a repeating Timer, parses the returned message counts and, when there
 * are forum or system messages, broadcasts them only to receivers in this app's package. It also
 * schedules a one-off "come back" notification ten minutes after a stored logout time. That time
 * is read from MainTaskService's config at construction and cleared once the notification fires.
 * Notifications are built with a custom RemoteViews layout and posted or cancelled through the
 * NotificationManager obtained in the constructor.
 */
package com.braroza.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.RemoteViews;

import com.braroza.R;
import com.braroza.universal.check.AlarmCheckManager;
import com.braroza.universal.check.GameCenterCheckerFactory;
import com.braroza.universal.utils.SystemUtils;
import com.braroza.utils.net.BraroZaModel;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class KalaNotificationService {

	/**
	 * 1000 * 60 * 10 = 600000 ms.
	 */
	private static final long UN_LOGIN_TIME = 1000 * 60 * 10;//十分钟

	public static final String IM_ACTION = "braroza_im";
	public static final String BBS_ACTION = "braroza_bbs";

	public static final int IM_MSG_ID = 1001;
	public static final int WELCOME_MSG_ID = 1002;
	public static final int SYS_MSG_ID = 1000;

	private String url = "http://bbs.api.gamesite.example/Forum/getNewMessagesCount";

	/**
	 * Receives the forum poll results. Success text goes to paserResult; failures are only
	 * printed.
	 */
	private BraroZaModel.OnGetDataListener onGetDataListener = new BraroZaModel.OnGetDataListener() {
		@Override
		public void onGetDataSucceed(int requestId, String result) {
			SystemUtils.println("result=" + result);
			paserResult(result);
		}

		@Override
		public void onGetDataFail(int requestId, String errorMsg) {
			SystemUtils.println("errorMsg:" + errorMsg);
		}
	};

	private Context context;
	private Timer mTimer;
	private TimerTask mTimerTask;
	private NotificationManager sManager;

	public KalaNotificationService(Context context) {
		this.context = context;
		// The first poll starts here, before sManager is assigned. Polling only broadcasts, so it
		// does not need the manager.
		initTimeTask(-1);
		sManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		new AlarmCheckManager(context, new GameCenterCheckerFactory()).start(1);
		// "is_logout" holds a logout time in milliseconds. A nonzero value means a welcome
		// notification is still pending, so it is rescheduled on every construction until it
		// fires.
		long isLogout = MainTaskService.getBrarozaConfig().getLong("is_logout", 0);
		if (isLogout != 0) {
			welcomeToBrarozaNotification(isLogout);
		}
		SystemUtils.println("KalaNotificationService has created");
	}

	private Timer mWelcomeTimer;

	/**
	 * delayed is in seconds. A value of -1 means it is read from the "noticeFrequency" setting,
	 * which defaults to 5 * 6 = 30.
	 */
	public void initTimeTask(int delayed) {
		if (delayed == -1) {// 默认轮询间隔为30秒
			delayed = MainTaskService.getBrarozaConfig().getInt("noticeFrequency", 5 * 6);
		}
		// A cancelled Timer cannot be rescheduled, so the old one is stopped and a new Timer with
		// a new task replaces it.
		if (mTimer != null) {
			try {
				mTimer.cancel();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mTimer = new Timer("kalaTimer");
		mTimerTask = getTimerTask();
		// The first poll runs immediately, then repeats every 1000 * delayed ms, for example every
		// 30000 ms by default.
		mTimer.schedule(mTimerTask, 0, 1000 * delayed);
		SystemUtils.println("系统轮询的时间改变了：" + 1000 * delayed);
	}

	/**
	 * Only valid after the constructor has created mTimer. Calling initTimeTask again afterwards
	 * starts polling anew.
	 */
	public void onDestroy() {
		mTimer.cancel();
		mTimer = null;
		mTimerTask = null;
	}

	public void welcomeToBrarozaNotification(long logoutTime) {
		if (mWelcomeTimer != null) {
			try {
				mWelcomeTimer.cancel();
				mWelcomeTimer = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mWelcomeTimer = new Timer("welcome");
		TimerTask welcomeTask = new TimerTask() {
			@Override
			public void run() {
				Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.braroza.client");
				Notification not = getNotification(null, "考拉游戏世界", "您有10分钟没登录了，赶快回去看看吧", intent);
				KalaNotificationService.this.sendNotification(WELCOME_MSG_ID, not);
				// Clearing the stored time stops the constructor from scheduling the welcome
				// again.
				MainTaskService.getBrarozaConfig().edit().putLong("is_logout", 0).commit();
			}
		};
		// Counts time already elapsed since logout, clamped to 0 to 600000 ms. Logging out 4
		// minutes ago gives a delay of 240000, so the notice fires in 600000 - 240000 = 360000 ms.
		// A logout time of 0 waits the full ten minutes.
		long delay = 0;
		if (logoutTime != 0) {
			delay = System.currentTimeMillis() - logoutTime;
			if (delay < 0) {
				delay = 0;
			}
			if (delay > UN_LOGIN_TIME) {
				delay = UN_LOGIN_TIME;
			}
		}
		mWelcomeTimer.schedule(welcomeTask, UN_LOGIN_TIME - delay);
	}

	public void cancleWelcomeToBrarozaNotification() {
		if (mWelcomeTimer != null) {
			try {
				// Removes both a posted welcome notification and a still-pending timer.
				cancelNotification(WELCOME_MSG_ID);
				mWelcomeTimer.cancel();
				mWelcomeTimer = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void paserResult(String result) {
		if (TextUtils.isEmpty(result)) {
			return;
		}
		try {
			JSONObject json = new JSONObject(result);
			int result_bbs = json.optInt("result", 0);
			// Only a "result" of 1 is read further. Forum and system counts are joined as
			// "bbs_system", so 3 and 2 send "3_2" with BBS_ACTION.
			if (1 == result_bbs) {
				JSONObject data = json.optJSONObject("data");
				int bbsMsgCount = data.optInt("bbsMsgCount", 0);
				int systemMsgCount = data.optInt("systemMsgCount", 0);
				int friendRequestCount = data.optInt("friendRequestCount", 0);
				int friendAcceptCount = data.optInt("friendAcceptCount", 0);
				int chatMsgCount = data.optInt("chatMsgCount", 0);
				int kala = bbsMsgCount + systemMsgCount;
				if (kala > 0) {
					this.sendBroadcast(bbsMsgCount + "_" + systemMsgCount, BBS_ACTION);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void sendBroadcast(String send_content, String action) {
		Intent intent = new Intent();
		intent.setAction(action);
		// setPackage limits delivery to receivers inside this app.
		intent.setPackage(context.getPackageName());
		if (!TextUtils.isEmpty(send_content)) {
			intent.putExtra("data", send_content);
		}
		context.sendBroadcast(intent);
	}

	private TimerTask getTimerTask() {
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				BraroZaModel.getInstance().getBbsNotifications(onGetDataListener, url);
			}
		};
		return task;
	}

	public void sendNotification(int id, Notification notif) {
		if (sManager != null) {
			sManager.notify(id, notif);
		}
	}

	public void cancelNotification(int id) {
		if (sManager != null) {
			sManager.cancel(id);
		}
	}

	public Notification getNotification(String icon, String from, String msg, Intent intent) {
		Notification notif = new Notification(R.drawable.braroza_icon_sys_icon, from, System.currentTimeMillis());

		notif.tickerText = from;// 通知栏上的文字

		// The layout is inflated from the application's package name, and the time text uses the
		// 12-hour "hh:mm" pattern.
		notif.contentView = new RemoteViews(context.getApplicationContext().getPackageName(), R.layout.braroza_notification_item);
		notif.contentView.setTextViewText(R.id.braroza_id_tv_notification_content, msg);
		notif.contentView.setTextViewText(R.id.braroza_id_tv_notification_title, from);
		notif.contentView.setTextViewText(R.id.braroza_id_tv_notification_time, DateFormat.format("hh:mm", System.currentTimeMillis()));
		notif.contentView.setImageViewResource(R.id.braroza_id_iv_notification_portrait, R.drawable.braroza_icon_sys_icon);
		// getLaunchIntentForPackage returns null when the package is not installed; the
		// notification then has no tap action.
		if (intent != null) {
			intent.setAction(Intent.ACTION_VIEW);
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
			notif.contentIntent = contentIntent;
		}

		// FLAG_AUTO_CANCEL removes the notification when it is tapped, and the sound is read from
		// an asset URI.
		notif.flags = notif.flags | Notification.FLAG_AUTO_CANCEL;
		Uri uri = Uri.parse("file:///assets/download_complete.mp3");
		notif.sound = uri;

		return notif;
	}

}
