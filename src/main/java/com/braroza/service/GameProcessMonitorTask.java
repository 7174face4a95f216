package com.braroza.service;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.braroza.GlobalData;
import com.braroza.floatwindows.FloatWindowService;
import com.braroza.guide.GameProcessScaner;
import com.braroza.guide.Logic;
import com.braroza.guide.R;
import com.braroza.guide.data.ConfigurationData;
import com.braroza.guide.data.GameInfo;
import com.braroza.guide.data.SearchData;
import com.braroza.guide.ui.GameNormalWindow;
import com.braroza.guide.ui.GameTabWindow;
import com.braroza.guide.ui.MenuWindow;
import com.braroza.guide.ui.SearchWindow;
import com.braroza.guide.ui.SpeedCheatWindow;
import com.braroza.guide.utils.ScanHelper;
import com.braroza.guide.utils.SingleVersionHelper;
import com.braroza.openapi.BraroZaApi;
import com.braroza.universal.utils.LogUtil;
import com.braroza.universal.utils.SystemUtils;
import com.braroza.user.AccountData;
import com.braroza.utils.net.AbsResponseListener;
import com.braroza.utils.ui.FloatView;
import com.braroza.webview.plugins.BraroZaGuide;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 监听进程变化
 */
public class GameProcessMonitorTask implements CoreService.ServiceTask<String> {

	private static final String TAG = GameProcessMonitorTask.class.getSimpleName();

	public static final String ACTION_SHOW_FLOAT_VIEW = "com.braroza.guide.SHOW_FLOAT_VIEW";

	public static final String ACTION_DISMISS_FLOAT_VIEW = "com.braroza.guide.DISMISS_FLOAT_VIEW";

	public static final String ACTION_UPDATE_CONFIG = "com.braroza.guide.ACTION_UPDATE_CONFIG";

	public static final int GameTabWindow_ID = 0;

	public static final int SearchWindow_ID = 1;

	public static final int SearchRetWindow_ID = 2;

	public static final int NormalWinodw_ID = 3;

	public static final int NormalWindow_SUB_ID = 4;

	public static final int MENU_WINDOW_ID = 5;

	public static final int FLOAT_BUTTON_WINDOW_ID = 6;

	public static final int SPEED_WINDOW_ID = 7;

	boolean isCanSpeedChange = true;

	private GameProcessScaner mProcessScaner;

	private Context mContext;

	private Map<String, GameInfo> mProcessList = new HashMap<String, GameInfo>();

	private List<String> mSpeedBlackAppPackageList = new ArrayList<String>();

	private List<String> mSpeedBlackAppNameList = new ArrayList<String>();

	public Handler mHandler = new Handler();

	private ShowFloatView showFloatView = new ShowFloatView();

	private DismissFloatView dismissFloatView = new DismissFloatView();

	/**
	 * Used when the foreground package is not a listed game. The plain dismissFloatView leaves the
	 * menu window alone.
	 */
	private DismissFloatView dismissFloatViewAndMenu = new DismissFloatView(
			true);

	private EventReceiver mEventReceiver = new EventReceiver();

	private AtomicBoolean isStart = new AtomicBoolean(false);

	private BraroZaGuide mGameGuide = new BraroZaGuide(null);

	private String mCurrentGamePackage;

	private String mAppName;

	public GameProcessMonitorTask(Context t_context) {
		this.mContext = t_context;
	}

	@Override
	public void onStart(String param) {
		// Repeated onStart calls are ignored until onStop runs.
		if (isStart.get() == true) {
			return;
		}
		this.isStart.set(true);
		SearchData.getUserGameApp(new GetUserGameCallback(
				GetUserGameCallback.TYPE_SCANF_INSTALL), false);
		ConfigurationData.config(mConfigurationCallback);
		registerReceiver();

		mProcessScaner = new GameProcessScaner(mContext);
		mProcessScaner.setOnRunningTaskStateChangeListener(new ScanCallback());

		mProcessScaner.startScan();

		// The float view is static and is recreated on every start. mCurrentGamePackage is still
		// null here on the first start.
		this.mFloatView = new FloatView(this.mContext,
				com.braroza.guide.R.drawable.braroza_woda_logo,
				mCurrentGamePackage);
		this.mFloatView.setOnClickListener(mFloatClickListener);

	}

	@Override
	public void onStop(String param) {
		// onStop before onStart, or a second onStop, does nothing, so receivers are never
		// unregistered twice.
		if (!this.isStart.get()) {
			return;
		}
		this.isStart.set(false);
		mProcessScaner.stopScan();
		unregisterReceiver();
		LogUtil.d(TAG, "GameProcessService stoped....");
	}

	/**
	 * Absent keys leave GameInfo defaults. A present key of the wrong type throws, which ends the
	 * whole list parse. Entries stored before that point remain.
	 */
	private GameInfo genGameInfo(JSONObject obj) throws JSONException {
		GameInfo info = new GameInfo();

		if (obj.has("packageName")) {
			info.packageName = obj.getString("packageName");
		}
		if (obj.has("cName")) {
			info.cName = obj.getString("cName");
		}
		if (obj.has("appId")) {
			info.appId = obj.getInt("appId");
		}
		if (obj.has("hasStrategy")) {
			info.hasStrategy = obj.getBoolean("hasStrategy");
		}
		if (obj.has("strategyUrl")) {
			info.strategyUrl = obj.getString("strategyUrl");
		}
		if (obj.has("independentPackage")) {
			info.independentPackage = obj.getString("independentPackage");
		}

		if (obj.has("icon")) {
			info.icon = obj.getString("icon");
		}

		return info;
	}

	/**
	 * 扫描到已安装 有攻略 打开第一次需要发送通知 显式有更多攻略Notification
	 */
	private void prepareSendNotification(int installCount) {
		// Gated by Logic.isFirst with the key "first_strategy_notify". When no entry has a
		// strategy, nothing is sent.
		boolean pass = Logic.isFirst("first_strategy_notify");
		if (pass) {
			if (installCount > 0) {
				String title = mContext.getResources().getString(
						R.string.find_more_strategy, installCount);
				sendNotification(title, "com.braroza.guide.MORE_STRATEGY",
						null);
			}
		}
	}

	/**
	 * 有新游戏新攻略显示
	 */
	private void prepareSendNotification(GameInfo info) {
		String title = mContext.getResources().getString(
				R.string.strategy_online, info.cName);
		sendNotification(title, "com.braroza.guide.NEW_STRATEGY", info);
	}

	private void sendNotification(String title, String action,
			Serializable obj) {
		Intent i = new Intent(action);
		i.putExtra("EXTRA_title", title);
		i.putExtra("EXTRA_body", mContext.getString(R.string.take_look));
		// obj is null for the MORE_STRATEGY notification.
		i.putExtra("EXTRA_instance", obj);
		// The broadcast is limited to the full version's package.
		i.setPackage("com.braroza.guide");
		mContext.sendBroadcast(i);
	}

	private void matchPackageList(String packageName) {
		SystemUtils.i(TAG, "matchPackageList ... packageName = " + packageName
				+ " mAppName = " + mAppName);
		SystemUtils.i(TAG, "mProcessList contain key? "
				+ mProcessList.containsKey(packageName)
				+ "   is in black list? " + isInBlackList());
		if (mProcessList.containsKey(packageName)) {
			GameInfo info = mProcessList.get(packageName);
			Log.i(TAG, "info has Strategy ? " + info.hasStrategy);
			parepareShowFloatMenu(info, packageName);
		} else {
			// A package that is not in the list dismisses the button and also hides the menu
			// window.
			this.mHandler.post(this.dismissFloatViewAndMenu);
		}
	}

	private void parepareShowFloatMenu(GameInfo info, String packageName) {
		boolean single = SingleVersionHelper.isSingleVersion(mContext);
		if (single) {
			boolean allow = this.allowShowFloatMenu(info);
			LogUtil.d(TAG, "single version : " + single + " match : " + allow);
			if (allow) {
				this.showFloatMenu(info, packageName);
			}
		} else {
			this.showFloatMenu(info, packageName);
		}
	}

	private void showFloatMenu(GameInfo info, String packageName) {
		BraroZaGuide t_guide = new BraroZaGuide(null);
		String str = t_guide.getGameBtnFlag();
		// Only the exact value "off" suppresses the button; null or any other value lets it show.
		if (str != null && str.equals("off")) {
			return;
		}
		this.mCurrentGamePackage = packageName;
		// Scan-triggered shows set sShouldDelay to true. The ACTION_SHOW_FLOAT_VIEW receiver sets
		// it to false.
		this.mFloatView.sShouldDelay = true;
		this.mHandler.post(this.showFloatView);
	}

	private boolean hasInstalled(String packageName) {
		PackageManager packageManager = this.mContext.getPackageManager();
		try {
			ApplicationInfo appInfo = packageManager.getApplicationInfo(
					packageName, PackageManager.GET_META_DATA);
			// A missing package surfaces as NameNotFoundException, so that case also returns
			// false.
			if (appInfo == null) {
				return false;
			} else {
				return true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}

	private boolean allowShowFloatMenu(GameInfo info) {
		boolean isWodaStart = ScanHelper.getInstance(mContext)
				.hasWodaCoreServiceStarted();
		boolean singleVersionPkg = mContext.getResources()
				.getString(R.string.game_package).equals(info.packageName);
		// The resource string is compared against appId as text.
		boolean exist = mContext.getResources().getString(R.string.game_id)
				.equals("" + info.appId);
		// In the single version the button shows if any one of these holds. The first case needs
		// the core service not running and the package to match R.string.game_package.
		return (!isWodaStart && singleVersionPkg)
				|| exist
				|| hasInstalled("com.braroza.guide")
				|| (info.independentPackage != null && hasInstalled(info.independentPackage));
	}

	// 判断是否有权限显示加速作弊按钮
	private boolean allowShowSpeedMenu() {

		boolean isFullversionInstalled = hasInstalled("com.braroza.guide");
		// 完全版已安装且在线配置允许使用作弊功能，才能进行加速作弊
		Log.i(TAG, "allowShowSpeedMenu() ... isCanSpeedChange = "
				+ isCanSpeedChange + "  isFullversionInstalled = "
				+ isFullversionInstalled);
		// The speed menu needs both the full version installed and the online speedUp flag.
		return (isFullversionInstalled && isCanSpeedChange);
	}

	// -------------------MENU FLOAT
	// -------------------------------
	public static FloatView mFloatView;

	private class ShowFloatView implements Runnable {
		@Override
		public void run() {
			showFloatView();
		}
	}

	private void showFloatView() {
		Log.i(TAG, "floatView show .... mFloatView = " + mFloatView);
		BraroZaApi.getInstance().reportAction(1.0f,
				"GameProcessMonitorService", "ACTION_FLOATVIEW_SHOW", 0,
				GlobalData.m_appId + "");
		mFloatView.show();
	}

	/**
	 * Does nothing when no float view exists. hideMenu only hides the menu window, while the other
	 * windows are closed.
	 */
	private void destoryFloatView(boolean hideMenu) {
		if (mFloatView != null) {
			mFloatView.dismiss();
			if (hideMenu) {
				FloatWindowService.hide(mContext, MenuWindow.class,
						MENU_WINDOW_ID);
			}
			FloatWindowService.closeAll(mContext, GameTabWindow.class);
			FloatWindowService.closeAll(mContext, GameNormalWindow.class);
			FloatWindowService.close(mContext, SpeedCheatWindow.class,
					SPEED_WINDOW_ID);
			FloatWindowService.close(mContext, SearchWindow.class,
					SearchWindow_ID);
		}
	}

	private class DismissFloatView implements Runnable {

		private boolean hideMenu;

		public DismissFloatView(boolean hideMenu) {
			super();
			this.hideMenu = hideMenu;
		}

		public DismissFloatView() {

		}

		@Override
		public void run() {
			LogUtil.d(TAG, "DismissFloatView ...");
			destoryFloatView(hideMenu);
		}
	}

	private class ScanCallback implements GameProcessScaner.OnRunningTaskStateChange {

		@Override
		public void onTaskStateChange(int state, String packageName,
				String appName) {
			mAppName = appName;
			// 2: 任务在前台运行，其他状态一律隐藏悬浮窗
			if (state == 2) {
				matchPackageList(packageName);
			} else {
				mHandler.post(dismissFloatView);
				FloatWindowService
						.closeAll(mContext, SpeedCheatWindow.class);
			}
		}
	}

	private class GetUserGameCallback extends AbsResponseListener {

		private static final int TYPE_SCANF_INSTALL = 2;
		private static final int TYPE_NEW_INSTALL = 1;
		private static final int TYPE_NONE = -1;

		private int type;

		private PackageInfo addedApp;

		public GetUserGameCallback(int type) {
			this.type = type;
		}

		public GetUserGameCallback(int type, PackageInfo addedApp) {
			this.type = type;
			this.addedApp = addedApp;
		}

		@Override
		public void onSuccess(int requestId, JSONObject objResult) {
			parseJsonObj(objResult);
		}

		/**
		 * fetch game strategy
		 */
		private void parseJsonObj(JSONObject objResult) {
			try {
				if (objResult.has("list")) {
					int installCount = 0;// 已安装
					JSONArray array = objResult.getJSONArray("list");
					LogUtil.d(TAG, "fetch game strategy " + array.toString());
					for (int i = 0; i < array.length(); i++) {
						JSONObject jMsg = array.getJSONObject(i);
						GameInfo info = genGameInfo(jMsg);
						LogUtil.d(TAG, "game :  " + info.cName
								+ " hasStrategy " + info.hasStrategy);
						// Entries without a package name are not stored. They still count toward
						// installCount if they have a strategy.
						if (!TextUtils.isEmpty(info.packageName)) {
							// Later entries overwrite earlier ones with the same package. Entries
							// are never removed, so the map only grows across fetches.
							mProcessList.put(info.packageName, info);
						}

						// installCount counts every entry with hasStrategy, not entries checked
						// against installed packages.
						if (info.hasStrategy) {
							installCount++;
						}
					}

					// Only scan-type fetches send the count notification. TYPE_NONE refills the
					// map silently.
					if (type == TYPE_SCANF_INSTALL) {
						prepareSendNotification(installCount);
					}

					// addedApp is set only through the two-argument constructor used for
					// TYPE_NEW_INSTALL.
					if (type == TYPE_NEW_INSTALL) {
						GameInfo info = mProcessList
								.get(addedApp.packageName);
						if (info != null && info.hasStrategy) {
							prepareSendNotification(info);
						}
					}

				}
			} catch (JSONException e) {
				// Entries already put into mProcessList before the error stay there.
				LogUtil.e(TAG, "parse json error", e);
			}
		}

		@Override
		public void onError(int requestId, int errorCode, String message,
				JSONObject objResult) {
			LogUtil.w("GameProcessMonitor", message);
		}

	}

	private class FloatViewClickListener implements View.OnClickListener {

		private long oldTime = 0l;

		@Override
		public void onClick(View view) {
			// Clicks less than 500 ms after the last accepted one are dropped. oldTime starts at
			// 0, so the first click always passes.
			long diff = System.currentTimeMillis() - oldTime;
			SystemUtils.d("onClick oldTime diff:" + diff);
			if (diff < 500l) {
				SystemUtils.d("onClick oldTime return.");
				return;
			}
			oldTime = System.currentTimeMillis();

			AccountData.checkLogin(null);
			BraroZaApi.getInstance().reportAction(1.0f,
					"GameProcessMonitorService", "ACTION_FLOATVIEW_CLICK", 0,
					GlobalData.m_appId + "");

			// isFirstClick returns the stored flag, which is true once the dialog has been shown.
			// The first click ever shows the info dialog and saves the flag; later clicks open the
			// menu directly.
			if (!isFirstClick()) {
				saveFlag();
				showInfoDialog();
			} else {
				showMenuWindow();
			}
		}

		private boolean isFirstClick() {
			SharedPreferences sp = mContext.getSharedPreferences("float_view",
					Context.MODE_PRIVATE);
			return sp.getBoolean("floatbtn_first_click", false);
		}

		private void saveFlag() {
			SharedPreferences sp = mContext.getSharedPreferences("float_view",
					Context.MODE_PRIVATE);
			sp.edit().putBoolean("floatbtn_first_click", true).commit();
		}

		private void showInfoDialog() {
			final Dialog dialog = new Dialog(mContext,
					R.style.gc_kala_dialog);
			// The dialog is built from a service context, so it needs a system alert window type
			// to be displayed.
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			dialog.setContentView(R.layout.cheat_dialog_layout);
			TextView titleView = (TextView) dialog
					.findViewById(R.id.cheat_dialog_title);
			titleView.setText(mContext.getString(R.string.cheat_btn_title));
			TextView msgView = (TextView) dialog
					.findViewById(R.id.cheat_dialog_message);
			msgView.setText(mContext.getString(R.string.cheat_btn_message));
			Button btn = (Button) dialog.findViewById(R.id.cheat_dialog_submit);
			btn.setText(mContext.getString(R.string.cheat_btn_known));
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
					showMenuWindow();
				}
			});
			Button cancelBtn = (Button) dialog.findViewById(R.id.cheat_dialog_cancel);
			cancelBtn.setVisibility(View.GONE);
			dialog.show();
		}

		private void showMenuWindow() {
			boolean allowSpeed = allowShowSpeedMenu();

			// Without speed access, a game with a strategy opens the tab window with its data. A
			// game without one is recorded through addUserNeed, and an unknown package only logs.
			if (!allowSpeed) {

				final GameInfo info = mProcessList
						.get(GameProcessMonitorTask.this.mCurrentGamePackage);

				if (info == null) {

					Log.e(TAG, "info = " + info);

				} else if (info.hasStrategy) {
					FloatWindowService.show(mContext, GameTabWindow.class,
							GameProcessMonitorTask.GameTabWindow_ID);// 如果游戏在备选列表中，显式该游戏
					Bundle data = new Bundle();
					data.putString("gameId", info.appId + "");
					data.putString("url", info.strategyUrl);
					data.putString("title", info.cName);
					data.putString("packageName", info.packageName);
					data.putBoolean("hasStrategy", info.hasStrategy);
					data.putString("icon", info.icon);
					FloatWindowService.sendData(GlobalData.sApplication,
							GameTabWindow.class,
							GameProcessMonitorTask.GameTabWindow_ID, 0, data,
							MenuWindow.class, 0);

				} else {
					SearchData.addUserNeed(info.appId + "", mContext);
				}

			} else {
				final GameInfo info = mProcessList
						.get(GameProcessMonitorTask.this.mCurrentGamePackage);
				if (info == null) {
					Log.e(TAG, "info = " + info);
					return;
				}
				// The floating button is dismissed before the menu window opens, so the two are
				// not shown together.
				mFloatView.dismiss();
				FloatWindowService.show(mContext, MenuWindow.class, MENU_WINDOW_ID);

				Bundle infoData = new Bundle();
				infoData.putString("gameId", info.appId + "");
				infoData.putString("url", info.strategyUrl);
				infoData.putString("title", info.cName);
				infoData.putString("pid", getCurrentPid() + "");
				infoData.putString("packageName",
						GameProcessMonitorTask.this.mCurrentGamePackage);
				infoData.putString("icon", info.icon);
				infoData.putBoolean("isBlack", isInBlackList());
				infoData.putBoolean("hasStrategy", info.hasStrategy);
				infoData.putBoolean("canSpeed", isCanSpeedChange);
				FloatWindowService.sendData(GlobalData.sApplication,
						MenuWindow.class, MENU_WINDOW_ID, 0, infoData,
						MenuWindow.class, 0);
			}
		}

	}

	// -------------------MENU FLOAT
	// -------------------------------
	private int getCurrentPid() {
		ActivityManager am = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Returns the pid of the process whose name equals the top task's package, or 0 when none
		// matches.
		ActivityManager.RunningTaskInfo f = am.getRunningTasks(1).get(0);
		ComponentName cn = f.topActivity;
		String packageName = cn.getPackageName();
		List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
		PackageManager pm = mContext.getPackageManager();
		for (int i = 0; i < list.size(); i++) {
			String name = list.get(i).processName;
			if (packageName.equals(name)) {
				return list.get(i).pid;

			}
		}
		return 0;
	}

	/**
	 * Checks package names first, then app names, and returns true on the first match. With both
	 * lists empty it returns false. mAppName is whatever the last scan callback reported.
	 */
	private boolean isInBlackList() {
		boolean isResume = false;
		// 先遍历加速黑名单包名列表，判断当前游戏是否在该表中
		for (int i = 0; i < mSpeedBlackAppPackageList.size(); i++) {
			isResume = mSpeedBlackAppPackageList.get(i).equals(
					mCurrentGamePackage);
			if (isResume) {
				return isResume;
			}
		}
		// 遍历加速黑名单游戏名称列表，判断当前游戏是否在该表中
		for (int i = 0; i < mSpeedBlackAppNameList.size(); i++) {
			isResume = mSpeedBlackAppNameList.get(i).equals(mAppName);
			if (isResume) {
				return isResume;
			}
		}
		return isResume;
	}

	ConfigurationData.ConfigurationCallback mConfigurationCallback = new ConfigurationData.ConfigurationCallback() {

		@Override
		public void onConfigUpdate(JSONObject objResult) {
			Log.i(TAG, "on config changed ... objResult = "
					+ objResult.toString());
			JSONObject obj = objResult.optJSONObject("blackList");
			JSONArray packageArray = obj == null ? null : obj.optJSONArray("packageNames");
			String packageName;
			// Each blacklist is replaced only when its array is present. A missing "blackList"
			// object or array keeps the previous list, while an empty array clears it.
			if (packageArray != null) {
				mSpeedBlackAppPackageList.clear();
				for (int i = 0; i < packageArray.length(); i++) {
					packageName = packageArray.optString(i);
					mSpeedBlackAppPackageList.add(packageName);
				}
			}

			JSONArray namesArray = obj == null ? null : obj.optJSONArray("appNames");
			String appName;
			if (namesArray != null) {
				mSpeedBlackAppNameList.clear();
				for (int i = 0; i < namesArray.length(); i++) {
					appName = namesArray.optString(i);
					mSpeedBlackAppNameList.add(appName);
				}
			}
			// When "speedUp" is absent, the default is the current state, so the flag stays as it
			// was. Any value other than 1 turns speed off.
			int ret = objResult.optInt("speedUp", isCanSpeedChange ? 1 : 0);
			if (ret == 1) {
				isCanSpeedChange = true;
			} else {
				isCanSpeedChange = false;
			}
		}
	};

	/**
	 * 网络变化、应用安装与媒体扫描事件处理
	 */
	private class EventReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, final Intent intent) {
			String action = intent.getAction();

			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

				LogUtil.d(TAG, "receive net work change receiver...");

				// connection change
				ConnectivityManager cm = (ConnectivityManager) mContext
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = cm.getActiveNetworkInfo();
				if (info != null && info.isAvailable()) {
					boolean isConnected = info.isConnected();
					// The list is refetched on connectivity change only while it is still empty,
					// so a loaded list is not fetched again.
					if (mProcessList.size() == 0 & isConnected) {
						SearchData.getUserGameApp(new GetUserGameCallback(
								GetUserGameCallback.TYPE_NONE), false);
					}
				}
			} else if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
				Log.d(TAG, "application add ........");
				Uri uri = intent.getData();
				String packageName = uri.getSchemeSpecificPart();
				PackageInfo info = null;
				try {
					info = context.getPackageManager().getPackageInfo(
							packageName, PackageManager.GET_PERMISSIONS);
				} catch (PackageManager.NameNotFoundException e) {
				}
				if (info != null) {
					// Installed system apps and updated system apps are ignored.
					boolean isSystem = (SearchData.isSystemApp(info) || SearchData
							.isSystemUpdateApp(info));
					if (!isSystem) {
						if ("com.braroza.guide".equals(info.packageName)) {

							new GetUserGameCallback(
									GetUserGameCallback.TYPE_SCANF_INSTALL);

							SingleVersionHelper.isSingleVersion(context);
						} else {// 其他游戏时
							String notice = null;
							// A new install triggers a fetch and a config refresh only when the
							// new-game notice flag is "on".
							if ("on".equals(mGameGuide.getNewGameNoticeFlag())) {
								notice = "on";
							}

							if ("on".equals(notice)) {
								final GetUserGameCallback callback = new GetUserGameCallback(
										GetUserGameCallback.TYPE_NEW_INSTALL,
										info);
								SearchData.getUserGameApp(callback, false, info);

								// 更新在线配置
								ConfigurationData.config(mConfigurationCallback);
							}

						}
					}
				}
			} else if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
				LogUtil.d(TAG,
						"receiver sdcared Scanner Finished broadcast...");
				// connection change
				ConnectivityManager cm = (ConnectivityManager) mContext
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = cm.getActiveNetworkInfo();
				if (info != null && info.isAvailable()) {
					boolean isConnected = info.isConnected();
					// A finished media scan refetches whenever a network is connected and may send
					// the count notification again.
					if (isConnected) {
						SearchData.getUserGameApp(new GetUserGameCallback(
								GetUserGameCallback.TYPE_SCANF_INSTALL), false);
					}
				}
			}
		}
	}

	private void registerReceiver() {
		IntentFilter mIntentFiler = new IntentFilter();
		mIntentFiler.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		IntentFilter itf = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		// ACTION_PACKAGE_ADDED is delivered only to filters that declare the "package" data
		// scheme.
		itf.addDataScheme("package");
		IntentFilter scanF = new IntentFilter(
				Intent.ACTION_MEDIA_SCANNER_FINISHED);
		// ACTION_MEDIA_SCANNER_FINISHED carries a file URI, so the filter declares the "file"
		// scheme.
		scanF.addDataScheme("file");
		// The same receiver is registered with three filters. The single unregisterReceiver call
		// in unregisterReceiver removes all three.
		mContext.registerReceiver(mEventReceiver, mIntentFiler);
		mContext.registerReceiver(mEventReceiver, itf);
		mContext.registerReceiver(mEventReceiver, scanF);
		mContext.registerReceiver(mShowRev, new IntentFilter(
				ACTION_SHOW_FLOAT_VIEW));
		mContext.registerReceiver(mDismissRev, new IntentFilter(
				ACTION_DISMISS_FLOAT_VIEW));
		mContext.registerReceiver(mUpdateConfigRev, new IntentFilter(
				ACTION_UPDATE_CONFIG));

	}

	private void unregisterReceiver() {
		mContext.unregisterReceiver(mEventReceiver);
		mContext.unregisterReceiver(mShowRev);
		mContext.unregisterReceiver(mDismissRev);
		mContext.unregisterReceiver(mUpdateConfigRev);
	}

	public BroadcastReceiver mShowRev = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			mFloatView.sShouldDelay = false;
			LogUtil.i(TAG, "onReceive show float view ....");
			mHandler.post(GameProcessMonitorTask.this.showFloatView);
		}
	};

	public BroadcastReceiver mDismissRev = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.i(TAG, "onReceive dismiss float view ....");
			mHandler.post(dismissFloatView);
		}
	};

	public BroadcastReceiver mUpdateConfigRev = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.i(TAG, "onReceive update config action ...");
			ConfigurationData.config(mConfigurationCallback);
		}
	};
	private FloatViewClickListener mFloatClickListener = new FloatViewClickListener();

	public static int getNormalWindowID() {
		ArrayList<Integer> ids = GameNormalWindow.sHistory;
		// Takes the last id in GameNormalWindow.sHistory, appends that id plus one and returns it.
		// For example, a history of [3, 4] returns 5 and becomes [3, 4, 5]. The history must hold
		// at least one id, or ids.get(-1) throws.
		int oldId = ids.get(ids.size() - 1);
		int newId = oldId + 1;
		ids.add(newId);
		return newId;
	}
}
