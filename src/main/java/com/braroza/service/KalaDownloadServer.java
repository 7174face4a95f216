/*
 * Coordinates app downloads as one lazily created singleton. It keeps one KalaDownloader per game
 * id and one KalaOtherDownloader per URL, restores saved game downloads from DownloadDao at
 * startup, and passes start, pause and cancel commands through two blocking queues to a background
 * thread that polls every 100 ms. Public methods only enqueue one-entry maps keyed by ACTION_*
 * codes, and the dispatcher caps active game downloads at MAXTASKNUM, parking the rest in a
 * waiting queue that pause, complete, cancel and fail events drain. Downloaders report back
 * through mHandler, which updates the in-memory records, notifications, per-network timing
 * statistics in SharedPreferences and listeners. A broadcast receiver and a phone-state listener
 * react to connectivity changes, package installs and removals, and calls.
 */
package com.braroza.service;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.braroza.GlobalData;
import com.braroza.R;
import com.braroza.dao.DownloadDao;
import com.braroza.download.KalaDownloader;
import com.braroza.download.KalaOtherDownloader;
import com.braroza.ui.DownLoadManagerActivity;
import com.braroza.universal.data.AppInfo;
import com.braroza.universal.data.DownloadInfo;
import com.braroza.universal.data.InstallApp;
import com.braroza.universal.utils.LogUtil;
import com.braroza.universal.utils.MD5;
import com.braroza.universal.utils.SystemUtils;
import com.braroza.universal.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Implementing Runnable lets the singleton itself be the body of the dispatcher thread that
 * initDownloadThread starts, so run() reads the same queue and map fields that the public methods
 * fill.
 */
public class KalaDownloadServer implements Runnable {

	public static final String KEY_NOTIFICATION = "notification";

	/**
	 * These codes are the single key of every task map, and the value is a game id or a URL. run()
	 * and checkWating test the literal keys 1 to 4, so these values must stay in step with those
	 * literals.
	 */
	public static final int ACTION_DOWNLOAD = 1;
	public static final int ACTION_CONTINUE = 2;
	public static final int ACTION_PAUSE = 3;
	public static final int ACTION_CANCEL = 4;
	/** 下载成功 **/
	public static final int MSG_TYPE_COMPLETE = 1;
	/** 暂停下载 **/
	public static final int MSG_TYPE_PAUSE = 2;
	/** 取消下载 **/
	public static final int MSG_TYPE_CANCEL = 3;
	/** 继续下载 **/
	public static final int MSG_TYPE_CONTINUM = 4;
	/** 开始下载 **/
	public static final int MSG_TYPE_DOWNLOAD = 5;
	/** 下载失败 **/
	public static final int MSG_TYPE_FAIL = 6;
	/** 正在下载 **/
	public static final int MSG_TYPE_DOWNLOAGING = 0;
	/** 等待下载 **/
	public static final int MSG_TYPE_WAITING = 7;
	/** 初始化完成 **/
	public static final int MSG_TYPE_INIT_OK = 8;
	/** 安装 **/
	public static final int MSG_TYPE_APP_INSTALL = 9;
	/** 卸载 **/
	public static final int MSG_TYPE_APP_REMOVE = 10;

	/**
	 * The handler answers this message only with a toast and statistic action 11. It changes no
	 * record or downloader state.
	 */
	public static final int MSG_TYPE_VERIFY_FAIL = 11;

	/** 用户网络类型 **/
	public static final int NET_TYPE_WIFI = 1;
	/**
	 * sNetType holds one of these values, or -1 when there is no usable network. The same numbers
	 * become part of preference keys such as completeSize_1_<id>, which is how MSG_TYPE_COMPLETE
	 * finds the per-network buckets.
	 */
	public static final int NET_TYPE_3G = 2;
	public static final int NET_TYPE_2G = 3;

	/** 应用最大下载个数 **/
	public static final int MAXTASKNUM = 2;

	/**
	 * These are the possible results of getAppStatus, which returns -1 instead when the downloader
	 * map is null.
	 */
	public static final int APP_INSTALL = 1;
	public static final int APP_NO_INSTALL = 2;
	public static final int APP_NO_DOWNLOAD = 3;
	public static final int APP_NEW_VERSION = 4;

	/**
	 * isStop asks the run loop to exit after its current pass. isStoped is set only once the loop
	 * has actually ended, so checkDownloadThread can tell that a fresh thread is needed.
	 */
	private boolean isStop = false;
	private boolean isStoped = false;
	private static KalaDownloadServer instance;
	/**
	 * Cached network type, -1 until measured. Every net check (checkCurrentNet, isShowAlert,
	 * checkSysEnvironment) reads this cached value, which only the constructor and the
	 * connectivity receiver refresh.
	 */
	private int sNetType = -1;
	/**
	 * Entries stay here after a download finishes, so the counting methods see finished ones too.
	 * Entries leave only through cancel paths.
	 */
	private Map<Integer, KalaDownloader> sDownloaders = new HashMap<Integer, KalaDownloader>();

	/**
	 * Keyed by the URL given to the add methods, so the name passed to the pause, restart and
	 * cancel methods must be that same URL to match.
	 */
	private Map<String, KalaOtherDownloader> sOtherDownloaders = new HashMap<String, KalaOtherDownloader>();

	/**
	 * Game commands queued by any thread and consumed one per pass by run(). LinkedBlockingQueue
	 * makes the cross-thread add and poll safe.
	 */
	private LinkedBlockingQueue<Map<Integer, Integer>> sTaskQueue = new LinkedBlockingQueue<Map<Integer, Integer>>();
	private LinkedBlockingQueue<Map<Integer, String>> sOtherTaskQueue = new LinkedBlockingQueue<Map<Integer, String>>();

	/**
	 * Guards getAllDownInfo so the saved records load once. getDownloadInfos returns null until it
	 * is set.
	 */
	private boolean isInitOk = false;
	/**
	 * Two notification slots, matching MAXTASKNUM. A slot is found again by comparing its
	 * tickerText with the game name.
	 */
	private Notification downloadingNf1;
	private Notification downloadingNf2;
	private DownloadDao sDownloadDao;
	private NotificationManager sManager;
	private Context context;
	private List<InitListerner> initListerners;
	private List<KalaDownloader.KalaDownloadListerner> listerners;
	private Map<String, InstallApp> sInstallAppMap;
	/**
	 * Filled by pauseWatingTask. isInPauseList removes an id from here when it finds it.
	 */
	private List<Integer> pauseList = new ArrayList<Integer>();
	/**
	 * Per-game timing statistics file, with keys built from the game id (start time, completed
	 * size and time per network type, run count).
	 */
	private SharedPreferences sSharedPreferences;
	/**
	 * Progress store for the other downloads. Its keys begin with the MD5 of the URL.
	 */
	private SharedPreferences sDownloadConfig;
	/**
	 * When non-empty, notification clicks send an intent with this action (or a fixed
	 * download-manager action) in place of opening DownLoadManagerActivity directly.
	 */
	private String action;
	/**
	 * Static and overwritten by both the constructor and initService, so the last caller's path
	 * wins for every user.
	 */
	public static String mDownloadPath;
	private OnTaskRunCompleteListenter onTaskRunCompleteListenter;
	private DownlaodStatisticListener mDownlaodStatisticListener;

	public static boolean isAddReferer = true;

	/**
	 * Returns null both for an unknown id and when nothing has been added yet.
	 */
	public KalaDownloader getDownloader(int gameId) {
		KalaDownloader downloader = null;
		if (sDownloaders == null || sDownloaders.isEmpty()) {
			return downloader;
		}
		downloader = sDownloaders.get(gameId);
		return downloader;
	}

	/**
	 * The directory argument only matters on the very first call, because later calls return the
	 * existing instance.
	 */
	public static KalaDownloadServer getInstance() {
		return getInstance(GlobalData.getDownloadDir());
	}

	/**
	 * 获取KalaDownloadServer的实例对象
	 * 
	 * @param downLoadAppName下载文件夹
	 * @return KalaDownloadServer对象
	 */
	public static KalaDownloadServer getInstance(String downLoadAppName) {
		// Double-checked creation. The path passed in by any later call is ignored, and only
		// initService can change mDownloadPath after that.
		if (instance == null) {
			synchronized (KalaDownloadServer.class) {
				if (instance == null) {
					instance = new KalaDownloadServer(downLoadAppName);
				}
			}
		}
		return instance;
	}

	/**
	 * When GlobalData.sApplication is null nothing is initialised here: context stays null, no
	 * thread starts, and initService must supply a context before any command.
	 */
	private KalaDownloadServer(String downloadPath) {

		mDownloadPath = downloadPath;
		if (GlobalData.sApplication != null) {
			context = GlobalData.sApplication;
			// The network type is measured before onCreate so that the restored downloads and the
			// first commands see a real value and not -1.
			sNetType = getCurrentNetState(context);
			onCreate();
		}

	}

	/**
	 * 
	 * @param appName 下载文件保存路径
	 * @param isReferer 下载时是否添加referer
	 */
	public void initService(Context context, String appName, boolean isReferer) {
		// The static isAddReferer is written through the instance. With a non-null context,
		// onCreate runs init again, which creates a new DAO, starts another dispatcher thread and
		// registers the receiver again, while the saved records are reloaded only if isInitOk is
		// still false.
		this.isAddReferer = isReferer;
		mDownloadPath = appName;
		if (context != null) {
			this.context = context;
			onCreate();
		}
	}

	public void onCreate() {
		init();
		SystemUtils.println("KalaDownloadService start");
	}

	/**
	 * The DAO must exist before getAllDownInfo reads it. sManager and the preferences are assigned
	 * after it, which only works because getAllDownInfo talks to the handler through messages that
	 * are processed later on the handler's looper.
	 */
	private void init() {
		sDownloadDao = new DownloadDao(context);
		getInstallApps();
		getAllDownInfo();
		initDownloadThread();
		registReceives();
		sManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		TelephonyManager telephony = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Listening for call state lets an off-hook call pause active downloads through
		// stopDownload.
		telephony.listen(onPhoneStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);
		sSharedPreferences = context.getSharedPreferences(
				"app_download_time", Context.MODE_PRIVATE);
		sDownloadConfig = context.getSharedPreferences("other_download_config",
				Context.MODE_PRIVATE);
	}

	/**
	 * One receiver serves all filters. The package filters need the "package" data scheme because
	 * package broadcasts carry a package: URI, and an action-only filter would not match them.
	 */
	private void registReceives() {

		context.registerReceiver(receiver, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));
		IntentFilter inf1 = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		inf1.addDataScheme("package");
		IntentFilter inf2 = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
		inf2.addDataScheme("package");
		IntentFilter inf3 = new IntentFilter(Intent.ACTION_PACKAGE_REPLACED);
		inf3.addDataScheme("package");
		context.registerReceiver(receiver, inf1);
		context.registerReceiver(receiver, inf2);
		context.registerReceiver(receiver, inf3);
	}

	/**
	 * Rebuilds the in-memory state from the DAO once. Records of type 12 are skipped, and saved
	 * states 0, 1 and 4 become 2 in memory only (the DAO is not updated). Saved state 3 becomes 5
	 * when the same version is installed, or the record is deleted when its file is gone. A
	 * state-5 record is deleted when the package is missing or its version differs. For example, a
	 * record saved as 3 whose app is now installed at the same versionCode is stored as 5, then
	 * passes the state-5 check and is kept.
	 */
	private void getAllDownInfo() {
		if (!isInitOk) {
			List<DownloadInfo> downloadInfos = sDownloadDao.getDownloads();
			for (int i = 0; i < downloadInfos.size(); i++) {
				DownloadInfo info = downloadInfos.get(i);
				if (info.type == 12) {
					continue;
				}

				if (info.downloadState == 0
						|| info.downloadState == 1
						|| info.downloadState == 4) {
					info.downloadState = 2;
				}
				if (info.downloadState == 3) {
					PackageInfo pinfo = getAppInfo(info.packageName);
					if (pinfo != null && (pinfo.versionCode == info.mVersionCode)) {
						// 数据库中的状态与用户状态一致，已安装，不需下载
						info.downloadState = 5;
						sDownloadDao.updataDownloadState(info.downloadState,
								info.gameId);
					} else {
						// KalaDownloader.getFileName maps the download URL to the local file path,
						// and every file check in this class relies on that mapping.
						String path = KalaDownloader.getFileName(info.url);// 文件所在路径
						if (!(new File(path)).exists()) {// 如果路径不存在
							sDownloadDao.deleteDwonload(info.gameId);
							continue;
						}
					}
				}
				if (info.downloadState == 5) {
					PackageInfo pinfo = getAppInfo(info.packageName);
					if (pinfo == null || (pinfo.versionCode != info.mVersionCode)) {
						sDownloadDao.deleteDwonload(info.gameId);
						continue;
					}
				}
				// Each surviving record gets its own downloader that reports to the shared
				// mHandler, and the record object itself goes into sDownloadInfos.
				KalaDownloader downloader = new KalaDownloader(info, context,
						mHandler);
				sDownloaders.put(Integer.valueOf(info.gameId), downloader);
				if (sDownloadInfos == null) {
					sDownloadInfos = new ArrayList<DownloadInfo>();
				}
				sDownloadInfos.add(info);
			}
			isInitOk = true;
			SystemUtils.println("要下载的应用初始化成功");
			// The flag is set before the message is sent, so a getDownloadInfos call after this
			// point returns the list directly and does not register a listener.
			mHandler.sendEmptyMessage(MSG_TYPE_INIT_OK);
		}
	}

	/**
	 * Does nothing when no records are loaded. On 2G or 3G with reminders on, the whole batch
	 * waits for one confirmation dialog.
	 */
	public void startAllTask(final Context context) {
		if (sDownloaders != null && (sDownloadInfos != null)
				&& (!sDownloadInfos.isEmpty())) {
			if (isShowAlert()) {
				showAlertDialog(context, ACTION_DOWNLOAD);
			} else {
				startAllTasks(context);
			}
		}
	}

	/**
	 * Each record whose downloader is not in state 6 (the value refreshCompleteStatus assigns on
	 * completion) is queued with hasMore=false, skipping the per-task net prompt. The dispatcher
	 * then applies the cap: with three eligible games, two start and the third is parked as
	 * waiting.
	 */
	private void startAllTasks(final Context context) {
		for (int i = 0; i < sDownloadInfos.size(); i++) {
			int gameId = sDownloadInfos.get(i).gameId;
			KalaDownloader downloader = sDownloaders.get(gameId);
			if (downloader == null) {
				continue;
			}
			int status = downloader.getDownloadState();
			if (status != 6) {
				restarDownloadTask(context, gameId, false);
			}
		}
	}

	/**
	 * Clears the waiting queue and the pending commands first, so that a queued start cannot run
	 * after the pause. The pause commands queued afterwards are executed by the dispatcher, not
	 * here.
	 */
	public void pauseAllTask() {
		if (sTaskQueue != null) {
			mWatngQueue.clear();
			sTaskQueue.clear();
		}
		if (sDownloaders == null || sDownloaders.isEmpty()) {
			return;
		}
		Iterator<Map.Entry<Integer, KalaDownloader>> iterator = sDownloaders
				.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<Integer, KalaDownloader> entry = iterator.next();
			KalaDownloader downloader = entry.getValue();
			int status = downloader.getDownloadState();
			if (status != 6) {
				pauseDownloadTask(entry.getKey().intValue());
			}
		}
		SystemUtils.println("暂停所有的下载");
	}

	/**
	 * Each pass builds a fresh iterator because the entry is removed from the map through the map
	 * itself (by cancelDownload or directly), which would break an existing iterator. Every pass
	 * removes one entry, so the loop ends when the map is empty.
	 */
	public void cancelAllTask() {
		if (sTaskQueue != null) {
			mWatngQueue.clear();
			sTaskQueue.clear();
		}
		if (sDownloaders != null && !sDownloaders.isEmpty()) {
			Iterator<Map.Entry<Integer, KalaDownloader>> iterator = sDownloaders
					.entrySet().iterator();
			while ((iterator = sDownloaders.entrySet().iterator()).hasNext()) {
				Map.Entry<Integer, KalaDownloader> entry = iterator.next();
				KalaDownloader downloader = entry.getValue();
				downloader.setDownloadState(5);
				cancelNotification(downloader.getDownloadInfo().gameId,
						downloader.getDownloadInfo().gameName);
				if (!cancelDownload(entry.getKey().intValue())) {
					sDownloaders.remove(entry.getKey());
				}
			}
			SystemUtils.println("删除所有的下载");
		}
		if (onTaskRunCompleteListenter != null) {
			onTaskRunCompleteListenter.onTaskRunCompleted();
		}
	}

	/**
	 * Stops at the first downloader in state 7, 2 or 4. State 4 is what waitToDownload assigns, so
	 * queued-but-waiting games count as well.
	 */
	public boolean hasDownloadingTask() {
		boolean hasdownloading = false;
		if (sDownloaders == null || sDownloaders.isEmpty()) {
			return hasdownloading;
		}
		Iterator<Map.Entry<Integer, KalaDownloader>> iterator = sDownloaders
				.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<Integer, KalaDownloader> entry = iterator.next();
			KalaDownloader downloader = entry.getValue();
			int status = downloader.getDownloadState();
			if (status == 7
					|| status == 2
					|| status == 4) {
				hasdownloading = true;
				break;
			}
		}
		return hasdownloading;
	}

	/**
	 * Counts every mapped downloader, finished ones included.
	 */
	public int getDownlaodTaskNum() {
		int num = 0;
		if (sDownloaders == null || sDownloaders.isEmpty()) {
			return num;
		}
		num = sDownloaders.size();
		return num;
	}

	/**
	 * Counts downloaders not in state 6, so waiting, paused and active downloads all count.
	 */
	public int getUnCompleteDownlaodTaskNum() {
		int num = 0;
		if (sDownloaders == null || sDownloaders.isEmpty()) {
			return num;
		}
		Iterator<Map.Entry<Integer, KalaDownloader>> iterator = sDownloaders
				.entrySet().iterator();
		while (iterator.hasNext()) {
			KalaDownloader downloader = iterator.next().getValue();
			if (downloader.getDownloadState() != 6) {
				num++;
			}
		}
		return num;
	}

	/**
	 * Uses the same states as hasDownloadingTask (4, 2, 7), returning a count in place of a
	 * boolean.
	 */
	public int getCurrentDownlaodingTaskNum() {
		int num = 0;
		if (sDownloaders == null || sDownloaders.isEmpty()) {
			return num;
		}
		Iterator<Map.Entry<Integer, KalaDownloader>> iterator = sDownloaders
				.entrySet().iterator();
		while (iterator.hasNext()) {
			KalaDownloader downloader = iterator.next().getValue();
			int state = downloader.getDownloadState();
			if (state == 4
					|| state == 2
					|| state == 7) {
				num++;
			}
		}
		return num;
	}

	public void setIntentAction(String action) {
		this.action = action;
	}

	/**
	 * Confirming queues every app in reverse list order without per-app environment checks.
	 * Choosing cancel, or failing to show the dialog (caught below), queues nothing.
	 */
	private void showAlertDialog(final Context context,
			final List<AppInfo> appInfos, final int type) {
		try {
			AlertDialog.Builder build = new AlertDialog.Builder(context);
			build.setTitle("提示！")
					.setMessage("您正在使用2G/3G联网，将耗费流量，确定要下载吗？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									for (int i = appInfos.size() - 1; i >= 0; i--) {
										addNewDownloadTask(context,
												appInfos.get(i), type, false);
									}
									dialog.dismiss();
								}
							}).setNegativeButton("取消", null).show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The per-app version, space, storage and network checks run first. A passing app then goes
	 * through the per-task network prompt (isCheckNet true).
	 */
	public void addNewDownloadTask(Context context, AppInfo appInfo, int type) {
		if (checkSysEnvironment(context, appInfo)) {
			addNewDownloadTask(context, appInfo, type, true);
		}
	}

	/**
	 * Passing null to checkSysEnvironment skips the per-app version and space checks. Iterating
	 * backwards while addNewDownloadTask inserts at index 0 keeps input order at the head of
	 * sDownloadInfos: for [A, B, C] the list grows to [C], then [B, C], then [A, B, C], while C is
	 * queued first.
	 */
	public void addNewDownloadTasks(Context context, List<AppInfo> appInfos,
			int type) {
		if (appInfos == null || appInfos.isEmpty()
				|| !checkSysEnvironment(context, null)) {
			return;
		}
		if (isShowAlert()) {
			showAlertDialog(context, appInfos, type);
		} else {
			for (int i = appInfos.size() - 1; i >= 0; i--) {
				addNewDownloadTask(context, appInfos.get(i), type, false);
			}
		}
	}

	/**
	 * Each failing check shows a toast, fires onTaskRunCompleted so the caller can stop waiting,
	 * and returns false. The space test divides the app size by 1024 twice before comparing, so a
	 * size of 5,242,880 is compared as 5 and freeSize must be greater than 5.
	 */
	private boolean checkSysEnvironment(Context context, AppInfo appInfo) {
		if (appInfo != null) {
			SystemUtils.println("系统最低兼容版本：" + Build.VERSION.SDK_INT + " 游戏最低版本："
					+ appInfo.getMininumOSCode());
			if (Build.VERSION.SDK_INT < appInfo.getMininumOSCode()) {
				ToastUtil.showToastCenterShort(context, "不兼容，无法下载");
				if (onTaskRunCompleteListenter != null) {
					onTaskRunCompleteListenter.onTaskRunCompleted();
				}
				return false;
			}
			long freeSize = SystemUtils.getSDCardFreeSize();
			SystemUtils.println("内存卡剩余空间：" + freeSize);
			if (freeSize <= (appInfo.getFileSize() / 1024 / 1024)) {
				ToastUtil.showToastCenterShort(context, "空间不足，无法下载");
				if (onTaskRunCompleteListenter != null) {
					onTaskRunCompleteListenter.onTaskRunCompleted();
				}
				return false;
			}
		}
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			ToastUtil.showToastCenterShort(context, ("SDcard没有处于可用状态"));
			if (onTaskRunCompleteListenter != null) {
				onTaskRunCompleteListenter.onTaskRunCompleted();
			}
			return false;
		}
		// This reads the cached sNetType, so a network that appeared after the last connectivity
		// broadcast is still treated as absent.
		if (sNetType == -1) {
			ToastUtil.showToastCenterShort(context, "当前没有网络！");
			if (onTaskRunCompleteListenter != null) {
				onTaskRunCompleteListenter.onTaskRunCompleted();
			}
			return false;
		}
		return true;
	}

	/**
	 * If the same id and URL are already recorded, an idle entry is either reported complete or
	 * restarted, and nothing new is created. Otherwise a running download of that id also returns
	 * early. Only the remaining case creates a downloader, puts the record at the head of the list
	 * and saves it to the DAO before queuing ACTION_DOWNLOAD.
	 */
	private void addNewDownloadTask(Context context, AppInfo appInfo,
			int type, boolean isCheckNet) {
		DownloadInfo info = new DownloadInfo(appInfo.getAppId(),
				appInfo.getVersionCode(), appInfo.getVersion(),
				appInfo.getcName(), appInfo.getIcon(),
				appInfo.getDownloadUrl(), appInfo.getPackageName(),
				appInfo.getFileSize());
		info.type = type;
		// Makes sure a dispatcher thread is running before any task is queued, since a stopped
		// loop would leave the queue unread.
		checkDownloadThread();
		// hasDownlaod also drops records for this id whose URL differs, so a changed URL falls
		// through to the else branch and gets a new downloader.
		if (hasDownlaod(info.gameId, info.url)) {
			SystemUtils.println("已经在下载队列中！");
			if (!isDownloading(info.gameId)) {
				if (isCompleted(info.gameId, info.url)) {
					ToastUtil.showToastCenterShort(context, "已经下载完成！");
				} else {
					restarDownloadTask(context, info.gameId);
				}
			}
			if (onTaskRunCompleteListenter != null) {
				onTaskRunCompleteListenter.onTaskRunCompleted();
			}
			return;
		} else {
			if (isDownloading(info.gameId)) {
				if (onTaskRunCompleteListenter != null) {
					onTaskRunCompleteListenter.onTaskRunCompleted();
				}
				return;
			} else {
				KalaDownloader downloader = new KalaDownloader(info, context,
						mHandler);
				// Locked because canDownloadNow iterates this map under the same monitor on the
				// dispatcher thread.
				synchronized (sDownloaders) {
					sDownloaders.put(Integer.valueOf(info.gameId), downloader);
				}
				if (sDownloadInfos == null) {
					sDownloadInfos = new ArrayList<DownloadInfo>();
				}
				sDownloadInfos.add(0, info);
				sDownloadDao.addDownload(info);
			}
		}
		Map<Integer, Integer> task = new HashMap<Integer, Integer>();
		task.put(Integer.valueOf(KalaDownloadServer.ACTION_DOWNLOAD),
				info.gameId);
		if (isCheckNet) {
			checkCurrentNet(context, task);
		} else {
			sTaskQueue.add(task);
		}
	}

	/**
	 * True only when a downloader exists for the key and its state equals MSG_TYPE_PAUSE (2); an
	 * unknown key gives false.
	 */
	public boolean isOtherDownloadDoing(String name) {
		return sOtherDownloaders.containsKey(name)
				&& MSG_TYPE_PAUSE == sOtherDownloaders.get(name)
						.getDownloadState() ? true : false;

	}

	/**
	 * The loop runs once (i = 0), so the result is the single value stored under "<md5 of url>_0",
	 * or 0 when the key or the config file is missing.
	 */
	public int getOtherDownloadCompleteSize(String url) {
		int completeSize = 0;
		String s = MD5.toMd5(url);
		if (sDownloadConfig != null) {
			for (int i = 0; i < 1; i++) {
				completeSize += sDownloadConfig.getInt(s + "_" + i, 0);
			}
		}
		return completeSize;
	}

	/**
	 * Reads "<md5 of url>_fileSize", giving 0 when absent.
	 */
	public int getOtherDownloadFileSize(String url) {
		int fileSize = 0;
		String s = MD5.toMd5(url);
		if (sDownloadConfig != null) {
			fileSize = sDownloadConfig.getInt(s + "_fileSize", 0);
		}
		return fileSize;
	}
	
	/**
	 * An existing downloader is given the new handler. If its state is 2, the value
	 * canOtherDownloadNow counts as active, the method returns without queuing. Otherwise the
	 * start is queued directly, with no storage or network check.
	 */
	public void addOtherDownloadWithoutUI(final boolean isSlient,
			final String url, final String basePath, final String filename,
			final int fileSize, final Handler handler) {
		if (hasDownlaod(url)) {
			KalaOtherDownloader kalaOtherDownloader = sOtherDownloaders
					.get(url);
			kalaOtherDownloader.setHander(handler);
			int state = kalaOtherDownloader.getDownloadState();
			if (MSG_TYPE_PAUSE == state) {
				return;
			}
		} else {
			KalaOtherDownloader kalaOtherDownloader = new KalaOtherDownloader(
					url, basePath, filename, fileSize, context,
					handler);
			sOtherDownloaders.put(url, kalaOtherDownloader);
		}
		checkDownloadThread();
		Map<Integer, String> task = new HashMap<Integer, String>();
		task.put(Integer.valueOf(KalaDownloadServer.ACTION_DOWNLOAD), url);
		SystemUtils.println("添加的name=" + filename);
		sOtherTaskQueue.add(task);
	}

	public void addOtherDownloadTask(final Context context, final boolean isSlient,
			final String url, final String basePath, final String filename,
			final int fileSize, final Handler handler) {
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// Toast needs a looper, so the storage warning is only shown when called on the main
			// thread. Off the main thread the request is dropped silently.
			if (Looper.myLooper() == Looper.getMainLooper()) {
				Toast.makeText(context, "SDcard没有处于可用状态", 2000).show();
			}
			return;
		}
		if (hasDownlaod(url)) {
			KalaOtherDownloader kalaOtherDownloader = sOtherDownloaders
					.get(url);
			kalaOtherDownloader.setHander(handler);
			int state = kalaOtherDownloader.getDownloadState();
			if (MSG_TYPE_PAUSE == state) {
				return;
			}
		} else {
			KalaOtherDownloader kalaOtherDownloader = new KalaOtherDownloader(
					url, basePath, filename, fileSize, context,
					handler);
			sOtherDownloaders.put(url, kalaOtherDownloader);
		}
		checkDownloadThread();
		Map<Integer, String> task = new HashMap<Integer, String>();
		task.put(Integer.valueOf(KalaDownloadServer.ACTION_DOWNLOAD), url);
		SystemUtils.println("添加的name=" + filename);
		// A silent request goes through onlyWiFi and is dropped unless the cached type is Wi‑Fi.
		// Otherwise the 3G/2G rule of checkOtherCurrentNet applies.
		if(isSlient){
			onlyWiFi(task);
		}else{
			checkOtherCurrentNet(context, task);
		}
	}

	/**
	 * Only removes the system notification. The downloadingNf slots are left as they are, unlike
	 * cancelNotification.
	 */
	public void cancelNotfication(int gameid) {
		if (sManager != null) {
			sManager.cancel(gameid);
		}
	}

	/**
	 * If the dialog cannot be shown, for example with a context that cannot host a dialog, the
	 * task is queued anyway, so the download proceeds without a prompt. Choosing cancel drops the
	 * command but leaves the downloader and record already created.
	 */
	private void showAlertDialog(final Context context,
			final Map<Integer, Integer> task) {
		try {
			AlertDialog.Builder build = new AlertDialog.Builder(context);
			build.setTitle("提示！")
					.setMessage("您正在使用2G/3G联网，将耗费流量，确定要下载吗？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									sTaskQueue.add(task);
									dialog.dismiss();
								}
							}).setNegativeButton("取消", null).show();
		} catch (Exception e) {
			sTaskQueue.add(task);
			e.printStackTrace();
		}
	}

	/**
	 * Only ACTION_DOWNLOAD has an effect on confirm. Any other type just closes the dialog.
	 */
	private void showAlertDialog(final Context context, final int type) {
		try {
			AlertDialog.Builder build = new AlertDialog.Builder(context);
			build.setTitle("提示！")
					.setMessage("您正在使用2G/3G联网，将耗费流量，确定要下载吗？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									switch (type) {
									case ACTION_DOWNLOAD:
										startAllTasks(context);
										break;

									default:
										break;
									}
									dialog.dismiss();
								}
							}).setNegativeButton("取消", null).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike the game dialogs there is no try/catch here, so a failure to show the dialog reaches
	 * the caller and the task is not queued.
	 */
	private void showOtherAlertDialog(final Context context,
			final Map<Integer, String> task) {
		AlertDialog.Builder build = new AlertDialog.Builder(context);
		build.setTitle("提示！")
				.setMessage("您当前不是WIFI网络环境，您确定要继续下载吗？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								sOtherTaskQueue.add(task);
								dialog.dismiss();
							}
						}).setNegativeButton("取消", null).show();
	}

	/**
	 * The pause runs later on the dispatcher through pauseDownload(int), not on the calling
	 * thread.
	 */
	public void pauseDownloadTask(int gameId) {
		checkDownloadThread();
		Map<Integer, Integer> task = new HashMap<Integer, Integer>();
		task.put(Integer.valueOf(KalaDownloadServer.ACTION_PAUSE), gameId);
		sTaskQueue.add(task);
	}

	/**
	 * Only records the id; no command is queued. isInPauseList later consumes the entry.
	 */
	public void pauseWatingTask(int gameId) {
		checkDownloadThread();
		pauseList.add(Integer.valueOf(gameId));
	}

	public void pauseOtherDownloadTask(Context context, String name) {
		checkDownloadThread();
		Map<Integer, String> task = new HashMap<Integer, String>();
		task.put(Integer.valueOf(KalaDownloadServer.ACTION_PAUSE), name);
		sOtherTaskQueue.add(task);
	}
	
	/**
	 * Restarts from the UI go through the network check, which may show the mobile-data prompt.
	 */
	public void restarDownloadTask(Context context, int gameId) {
		restarDownloadTask(context, gameId, true);
	}

	/**
	 * hasMore=false skips the network rule and queues at once. startAllTasks and
	 * addNewDownloadTask use this after their own prompt.
	 */
	public void restarDownloadTask(Context context, int gameId, boolean hasMore) {
		checkDownloadThread();
		Map<Integer, Integer> task = new HashMap<Integer, Integer>();
		task.put(Integer.valueOf(KalaDownloadServer.ACTION_DOWNLOAD), gameId);
		if (hasMore) {
			checkCurrentNet(context, task);
		} else {
			sTaskQueue.add(task);
		}
	}

	public void restarOtherDownloadTask(Context context, String name) {
		checkDownloadThread();
		Map<Integer, String> task = new HashMap<Integer, String>();
		task.put(Integer.valueOf(KalaDownloadServer.ACTION_DOWNLOAD), name);
		checkOtherCurrentNet(context, task);
	}

	/**
	 * Wi‑Fi queues at once. On 2G/3G, the "withoutWifiDownload" setting (default 1, and also when
	 * MainTaskService has no config) decides between a prompt and direct queuing. With no network
	 * the command is dropped after a toast.
	 */
	public void checkCurrentNet(Context context, Map<Integer, Integer> task) {
		if (sNetType == NET_TYPE_WIFI) {
			sTaskQueue.add(task);
		} else if (sNetType == NET_TYPE_2G || sNetType == NET_TYPE_3G) {
			if (MainTaskService.getBrarozaConfig() != null) {
				int isRemind = MainTaskService.getBrarozaConfig().getInt(
						"withoutWifiDownload", 1);
				if (1 == isRemind) {
					showAlertDialog(context, task);
				} else {
					sTaskQueue.add(task);
				}
			} else {
				showAlertDialog(context, task);
			}
		} else {
			Toast.makeText(context, "当前没有网络，请进行网络设置", 2000).show();
		}
	}

	/**
	 * Applies the same decision as checkCurrentNet without queuing. With no network (-1) it
	 * returns false.
	 */
	private boolean isShowAlert() {
		boolean isShowAlert = false;
		if (sNetType == NET_TYPE_WIFI) {
			isShowAlert = false;
		} else if (sNetType == NET_TYPE_2G || sNetType == NET_TYPE_3G) {
			if (MainTaskService.getBrarozaConfig() != null) {
				int isRemind = MainTaskService.getBrarozaConfig().getInt(
						"withoutWifiDownload", 1);
				if (1 == isRemind) {
					isShowAlert = true;
				}
			} else {
				isShowAlert = true;
			}
		}
		return isShowAlert;
	}

	/**
	 * Unlike the game rule, 3G queues at once and only 2G asks. With no network the task is
	 * dropped silently.
	 */
	public void checkOtherCurrentNet(Context context, Map<Integer, String> task) {
		if (sNetType == NET_TYPE_WIFI || sNetType == NET_TYPE_3G) {
			sOtherTaskQueue.add(task);
			SystemUtils.println("添加到下载列表");
		} else if (sNetType == NET_TYPE_2G) {
			showOtherAlertDialog(context, task);
		}
	}
	
	public void onlyWiFi(Map<Integer, String> task){
		if (sNetType == NET_TYPE_WIFI){
			sOtherTaskQueue.add(task);
			SystemUtils.println("添加到下载列表");
		}
	}

	/**
	 * Queued like the other commands. cancelDownloading then removes the downloader from the map
	 * on the dispatcher thread.
	 */
	public void cancelDownloadTask(int gameId) {
		checkDownloadThread();
		Map<Integer, Integer> task = new HashMap<Integer, Integer>();
		task.put(Integer.valueOf(KalaDownloadServer.ACTION_CANCEL), gameId);
		sTaskQueue.add(task);
	}

	/**
	 * The name must be the URL key under which the downloader was stored.
	 */
	public void cancelDownloadTask(String name) {
		checkDownloadThread();
		Map<Integer, String> task = new HashMap<Integer, String>();
		task.put(Integer.valueOf(KalaDownloadServer.ACTION_CANCEL), name);
		sOtherTaskQueue.add(task);
	}

	/**
	 * The downloader is set to 6 while the record and the DAO are set to 3. getAppStatus and
	 * getAllDownInfo test the record value 3; isCompleted and the counting methods test the
	 * downloader value 6.
	 */
	private void refreshCompleteStatus(int gameId) {
		if (sDownloaders != null && !sDownloaders.isEmpty()
				&& sDownloaders.containsKey(Integer.valueOf(gameId))) {
			sDownloaders.get(Integer.valueOf(gameId)).setDownloadState(6);
		}
		updateStatu(gameId, 3);
		sDownloadDao.updataDownloadState(3, gameId);
	}

	private void refreshDownloaderStatus(int gameId, int state) {
		if (sDownloaders != null && !sDownloaders.isEmpty()
				&& sDownloaders.containsKey(Integer.valueOf(gameId))) {
			sDownloaders.get(Integer.valueOf(gameId)).setDownloadState(state);
		}
	}

	/**
	 * After init this returns the live list itself, so callers see later changes made by the
	 * handler. Before init it returns null and remembers the listener until MSG_TYPE_INIT_OK.
	 */
	public List<DownloadInfo> getDownloadInfos(InitListerner initListerner) {
		List<DownloadInfo> mInfos = null;
		if (isInitOk) {
			mInfos = sDownloadInfos;
		} else {
			if (initListerner != null) {
				if (initListerners == null) {
					initListerners = new ArrayList<InitListerner>(2);
				}
				initListerners.add(initListerner);
			}
		}
		return mInfos;
	}

	/**
	 * Uses the same registration rule as getDownloadInfos but returns sUpdateInfos.
	 */
	public List<DownloadInfo> getUpdateInfos(InitListerner initListerner) {
		List<DownloadInfo> mInfos = null;
		if (isInitOk) {
			mInfos = sUpdateInfos;
		} else {
			if (initListerner != null) {
				if (initListerners == null) {
					initListerners = new ArrayList<InitListerner>(2);
				}
				initListerners.add(initListerner);
			}
		}
		return mInfos;
	}


	/**
	 * Same as refreshDownloaderStatus without its null and empty checks.
	 */
	private void updateDownloaderState(int gameId, int state) {
		if (sDownloaders.containsKey(Integer.valueOf(gameId))) {
			sDownloaders.get(Integer.valueOf(gameId)).setDownloadState(state);
		}
	}
	
	/**
	 * Holds start tasks parked by waitToDownload. checkWating moves them back to sTaskQueue one at
	 * a time.
	 */
	private LinkedBlockingQueue<Map<Integer, Integer>> mWatngQueue = new LinkedBlockingQueue<Map<Integer, Integer>>();

	/**
	 * Takes one parked task per call. If its downloader is still in state 4, the task is requeued;
	 * otherwise it is dropped and the next one is tried. For example, waiting [A paused to 3, B
	 * still 4] drops A and requeues B, so one freed slot admits one waiting game.
	 */
	private void checkWating() {

		if (mWatngQueue != null && !mWatngQueue.isEmpty()) {
			Map<Integer, Integer> task = mWatngQueue.poll();
			int gameId = 0;
			if (task.containsKey(1)) {
				gameId = task.get(1);
			} else if (task.containsKey(2)) {
				gameId = task.get(2);
			}
			KalaDownloader downloader = sDownloaders.get(gameId);

			if (downloader != null
					&& downloader.getDownloadState() == 4) {
				sTaskQueue.add(task);
			} else {
				checkWating();
			}
		}
	}

	/**
	 * Deletes every statistics key the DOWNLOAD and PAUSE handlers write for this game, including
	 * all three per-network buckets, so a later download starts its statistics from zero. commit()
	 * writes synchronously.
	 */
	private void removeAllDownloadConfig(final int gameId) {
		if (sSharedPreferences != null) {
			sSharedPreferences.edit().remove("" + gameId).remove("startTime" + gameId)
					.remove("completeSize_" + gameId)
					.remove("completeSize_1_" + gameId)
					.remove("completeSize_2_" + gameId)
					.remove("completeSize_3_" + gameId)
					.remove("completeTime_" + gameId)
					.remove("completeTime_1_" + gameId)
					.remove("completeTime_2_" + gameId)
					.remove("completeTime_3_" + gameId)
					.remove("downloadTimes_" + gameId)
					.remove("netType_" + gameId).commit();
		}
	}

	/**
	 * Each listener receives the same DownloadInfo object, so changes one listener makes are
	 * visible to the next.
	 */
	private void notifyListerners(DownloadInfo info) {
		if (listerners != null && !listerners.isEmpty()) {
			for (KalaDownloader.KalaDownloadListerner listerner : listerners) {
				listerner.onRefresh(info);
			}
		}
	}

	/**
	 * Clearing after the loop means a listener registered before init hears about completion once
	 * and is then forgotten.
	 */
	private void notifyInitListerners() {
		if (initListerners != null && !initListerners.isEmpty()) {
			for (InitListerner listerner : initListerners) {
				listerner.initComplete();
			}
			// 初始化完成的监听只通知一次
			initListerners.clear();
		}
	}

	/**
	 * Shared by the handler, the dispatcher and caller threads without a lock. New downloads are
	 * inserted at the head, restored ones appended in DAO order.
	 */
	private List<DownloadInfo> sDownloadInfos;
	private List<DownloadInfo> sUpdateInfos;

	

	/**
	 * Created in a field initialiser, so it is bound to the looper of the thread that builds the
	 * singleton. Every downloader event and INIT_OK is processed on that thread.
	 */
	private Handler mHandler = new Handler() {
		// Sequence number for reportAction calls, increasing across all report kinds.
		int actionNo = 0;

		public void handleMessage(Message msg) {
			// Every case except MSG_TYPE_INIT_OK expects a DownloadInfo in obj. INIT_OK carries
			// none, which the null check before notifyListerners allows for.
			DownloadInfo info = (DownloadInfo) msg.obj;
			switch (msg.what) {
			case MSG_TYPE_DOWNLOAGING:
				info.currentState = 0;
				refreshComplete(info.gameId, info.completeSize, info.fileSize);
				updateNotification(MSG_TYPE_DOWNLOAGING, info);
				break;
			// Adds this run's time and bytes to the bucket of the network type recorded at start.
			// Example: start stamp 10,000 ms, pause at 70,000 ms and stored total 20,000 ms give a
			// 60,000 ms run and an 80,000 ms total. With 3,000,000 bytes done and 1,000,000 stored
			// before, the bucket gains 2,000,000 and completeSize_ becomes 3,000,000.
			case MSG_TYPE_PAUSE:
				checkWating();
				info.currentState = 2;
				if (sSharedPreferences != null) {
					long puseTime = System.currentTimeMillis();
					long lastTime = sSharedPreferences.getLong("" + info.gameId, 0);
					long lastCompleteTime = sSharedPreferences.getLong("completeTime_"
							+ info.gameId, 0);
					int lastCompleteSize = sSharedPreferences.getInt("completeSize_"
							+ info.gameId, 0);

					long currentCompleteTime = puseTime - lastTime;
					int currentCompleteSize = info.completeSize - lastCompleteSize;

					long completeTime = currentCompleteTime + lastCompleteTime;

					int lastNetType = sSharedPreferences.getInt("netType_" + info.gameId, -1);
					int lastNetTypeSize = sSharedPreferences.getInt("completeSize_"
							+ lastNetType + "_" + info.gameId, 0);
					long lastNetTypeCompleteTime = sSharedPreferences.getLong("completeTime_"
							+ lastNetType + "_" + info.gameId, 0);

					int netSize = currentCompleteSize + lastNetTypeSize;
					long netTime = currentCompleteTime + lastNetTypeCompleteTime;

					sSharedPreferences.edit().putInt("completeSize_" + lastNetType + "_" + info.gameId, netSize)
							.putLong("completeTime_"+lastNetType + "_" + info.gameId, netTime)
							.putLong("completeTime_" + info.gameId, completeTime).putInt("completeSize_" + info.gameId, info.completeSize).commit();
					SystemUtils.println("上次完成的时间为：" + lastCompleteTime + " 总共完成的时间为："
									+ completeTime + "总大小：" + info.completeSize);
					SystemUtils.println("上次网络类型为：" + lastNetType + " 总共完成的时间为："
									+ netTime + " 总共完成的大小为：" + netSize);
				}
				// The record becomes 2 while the downloader becomes 3. pauseDownload(int) tests
				// for 3 to see that a downloader is already paused.
				updateStatu(info.gameId, 2);
				refreshDownloaderStatus(info.gameId, 3);
				int i = (int) (((float) info.completeSize / (float) info.fileSize) * 100);
				cancelNotification(info.gameId, info.gameName);
				if (mDownlaodStatisticListener != null) {
					mDownlaodStatisticListener.downlaodStatistic(2, info);
				}
				break;
			// Adds the last run to the bucket of the network type saved at start, with an unknown
			// type counted as Wi‑Fi, then derives KB/s per bucket as (bytes / 1024) / (ms / 1000).
			// For example, 2,048,000 bytes in 8,000 ms give 2000 KB over 8 s, which is 250 KB/s.
			// The statistics are reported before the record is marked complete.
			case MSG_TYPE_COMPLETE:
				checkWating();
				info.currentState = 3;
				String downlaodNet;
				if (sSharedPreferences != null) {
					long currentTime = System.currentTimeMillis();
					long lastTime = sSharedPreferences.getLong("" + info.gameId, 0);
					long lastCompleteTime = sSharedPreferences.getLong(
							"completeTime_" + info.gameId, 0);
					long statTime = sSharedPreferences.getLong("startTime" + info.gameId,
							System.currentTimeMillis());
					int lastCompleteSize = sSharedPreferences.getInt("completeSize_"
							+ info.gameId, 0);
					int downloadTimes = sSharedPreferences.getInt(
							"downloadTimes_" + info.gameId, 0);
					long currentCompleteTime = currentTime - lastTime;
					// The final run is measured against the full file size, not the last progress
					// value, so all remaining bytes are counted in this run.
					int currentCompleteSize = info.fileSize - lastCompleteSize;

					int lastNetType = sSharedPreferences.getInt("netType_" + info.gameId, -1);
					int lastWifiSize = sSharedPreferences.getInt("completeSize_1_"+ info.gameId, 0);
					long lastWifiCompleteTime = sSharedPreferences.getLong("completeTime_1_"+ info.gameId, 0);

					int last3gSize = sSharedPreferences.getInt("completeSize_2_"+ info.gameId, 0);
					long last3gCompleteTime = sSharedPreferences.getLong("completeTime_2_"+ info.gameId, 0);

					int last2gSize = sSharedPreferences.getInt("completeSize_3_"+ info.gameId, 0);
					long last2gCompleteTime = sSharedPreferences.getLong("completeTime_3_"+ info.gameId, 0);

					switch (lastNetType) {
					case NET_TYPE_WIFI:
						lastWifiSize += currentCompleteSize;
						lastWifiCompleteTime += currentCompleteTime;
						break;
					case NET_TYPE_2G:
						last2gSize += currentCompleteSize;
						last2gCompleteTime += currentCompleteTime;
						break;
					case NET_TYPE_3G:
						last3gSize += currentCompleteSize;
						last3gCompleteTime += currentCompleteTime;
						break;
					default:
						lastWifiSize += currentCompleteSize;
						lastWifiCompleteTime += currentCompleteTime;
						break;
					}

					float speedWifi = 0;
					if (lastWifiSize != 0 && lastWifiCompleteTime != 0) {
						speedWifi = ((float) (lastWifiSize / 1024.0) / ((float) lastWifiCompleteTime / 1000.0f));
					}

					float speed3g = 0;
					if (last3gSize != 0 && last3gCompleteTime != 0) {
						speed3g = ((float) (last3gSize / 1024.0) / ((float) last3gCompleteTime / 1000.0f));
					}

					float speed2g = 0;
					if (last2gSize != 0 && last2gCompleteTime != 0) {
						speed2g = ((float) (last2gSize / 1024.0) / ((float) last2gCompleteTime / 1000.0f));
					}
					info.downlaodTimes = downloadTimes;
					if (statTime > 0) {
						info.logTime = statTime;
					}
					info.completTime = (lastWifiCompleteTime + last3gCompleteTime + last2gCompleteTime) / 1000;
					info.downlaodSpeed[0] = speedWifi;
					info.downlaodSpeed[1] = speed3g;
					info.downlaodSpeed[2] = speed2g;
					// Any Wi‑Fi speed selects "wifi". Otherwise a positive 3G speed is chosen only
					// if it beats the 2G speed, and 2G is only considered when 3G is zero. For
					// example, Wi‑Fi 0, 3G 100 and 2G 150 leave the label empty.
					downlaodNet = "";
					if (speedWifi > 0) {
						downlaodNet = "wifi";
					} else {
						if (speed3g > 0) {
							if (speed3g > speedWifi && speed3g > speed2g) {
								downlaodNet = "3G";
							}
						} else {
							if (speed2g > 0) {
								if (speed2g > speed3g && speed2g > speedWifi) {
									downlaodNet = "2G";
								}
							}
						}
					}
					info.downlaodNet = downlaodNet;
					SystemUtils.println("WifiSize=" + lastWifiSize
							+ " WifiCompleteTime=" + lastWifiCompleteTime
							+ " NetType=" + lastNetType);
					SystemUtils.println("speedWifi=" + (speedWifi)
							+ "kb/s speed3g=" + speed3g + "kb/s speed2g="
							+ speed2g + "kb/s");

					// The report has the form "realUrl#runs" followed by "#net_speedkb/s_secondss"
					// for each network with a non-zero speed.
					StringBuilder sbReport = new StringBuilder();
					sbReport.append(info.realUrl).append("#").append(downloadTimes);
					if(speedWifi != 0){
						sbReport.append("#").append("wifi").append("_").append(speedWifi).append("kb/s").append("_").append(lastWifiCompleteTime/1000f).append("s");
					}
					if(speed3g != 0){
						sbReport.append("#").append("3g").append("_").append(speed3g).append("kb/s").append("_").append(last3gCompleteTime/1000f).append("s");
					}
					if(speed2g != 0){
						sbReport.append("#").append("2g").append("_").append(speed2g).append("kb/s").append("_").append(last2gCompleteTime/1000f).append("s");
					}
					SystemUtils.println("上报数据："+sbReport.toString());
					SystemUtils.reportAction(1, "DownLoadManagerActivity", "downlaod_speed", actionNo++,sbReport.toString());
				}
				// After the statistics, the record and downloader are marked complete, the
				// completion notification replaces the progress one, the server task is sent, the
				// install is started and the statistics keys are cleared.
				refreshCompleteStatus(info.gameId);
				completeNotification(info);
				Task itask = new Task(null,
						"http://game.api.example/app/addMyApp", 53);
				itask.setIntParameter("appId", info.gameId);
				itask.executeTask();
				SystemUtils.instatllApp(context, info.url, info.gameId);
				removeAllDownloadConfig(info.gameId);
				if(mDownlaodStatisticListener != null){
					mDownlaodStatisticListener.downlaodStatistic(1, info);
				}
				break;
			// cancelDownload removes the record from the list, the map and the DAO, and only in
			// that case is the notification cleared. The later refreshDownloaderStatus only has an
			// effect when no record was found and the downloader is still mapped.
			case MSG_TYPE_CANCEL:
				checkWating();
				info.currentState = 6;
				removeAllDownloadConfig(info.gameId);
				if (cancelDownload(info.gameId)) {
					info.downloadState = 6;
					cancelNotification(info.gameId, info.gameName);
				}
				if(mDownlaodStatisticListener != null){
					mDownlaodStatisticListener.downlaodStatistic(3, info);
				}
				refreshDownloaderStatus(info.gameId, 5);
				break;
			// startTime keeps its first value across restarts, while the "" + gameId stamp, the
			// network type and the run counter are rewritten on every start. The PAUSE and
			// COMPLETE handlers measure the run from these values.
			case MSG_TYPE_DOWNLOAD:
				info.currentState = 7;
				info.downloadState = 7;
				updateStatu(info.gameId, 0);
				if (sSharedPreferences != null) {
					long startTimes = sSharedPreferences.getLong("startTime" + info.gameId,
							System.currentTimeMillis());
					int downloadTimes = sSharedPreferences.getInt(
							"downloadTimes_" + info.gameId, 0);
					sSharedPreferences.edit().putLong("" + info.gameId, System.currentTimeMillis()).putLong(
									"startTime" + info.gameId, startTimes)
							.putInt("netType_" + info.gameId, sNetType).putInt(
									"downloadTimes_" + info.gameId,
									(downloadTimes + 1)).commit();
					SystemUtils.println("记录了下载时间和网络类型：" + sNetType);
				}

				// With fileSize 0, the float division makes the percentage 0 when nothing is done
				// (0/0 is NaN and casts to 0) and Integer.MAX_VALUE otherwise.
				createNotification((int) (((float) info.completeSize / (float) info.fileSize) * 100),
						info.gameId, info.gameName, info.gameIcon);
				ToastUtil.showToastCenterShort(context, "开始下载");
				if(info.isFirstDownload){
					if(mDownlaodStatisticListener != null){
						mDownlaodStatisticListener.downlaodStatistic(5, info);
					}
				}
				break;
			// Clearing the statistics on failure means a retry starts its timing and byte counts
			// from zero.
			case MSG_TYPE_FAIL:
				checkWating();
				info.currentState = 4;
				removeAllDownloadConfig(info.gameId);
				updateStatu(info.gameId, 2);
				refreshDownloaderStatus(info.gameId, 3);
				cancelNotification(info.gameId, info.gameName);
				ToastUtil.showToastCenterShort(context, "下载失败");
				if(mDownlaodStatisticListener != null){
					mDownlaodStatisticListener.downlaodStatistic(6, info);
				}
				break;
			case MSG_TYPE_WAITING:
				System.out.println("等待下载……");
				info.currentState = 1;
				updateStatu(info.gameId, 1);
				if(mDownlaodStatisticListener != null){
					mDownlaodStatisticListener.downlaodStatistic(7, info);
				}
				break;
			case MSG_TYPE_INIT_OK:
				notifyInitListerners();
				SystemUtils.println("service 服务初始化完成");
				break;
			// The APK file is deleted after install when MainTaskService's config sets
			// "deleteIntalledFile" to 1, or when the "delete_apk" user preference is true. Either
			// condition alone is enough.
			case MSG_TYPE_APP_INSTALL:
				info.currentState = 5;
				updateStatu(info.gameId, 5);
				cancelNotification(info.gameId, info.gameName);
				Task itask1 = new Task(null,
						"http://game.api.example/app/addMyApp", 53);
				itask1.setIntParameter("appId", info.gameId);
				itask1.executeTask();
				SystemUtils.reportAction(1, "DownLoadManagerActivity","app_install", actionNo++, info.gameId+"_"+info.gameName);
				if(MainTaskService.getBrarozaConfig() != null){
					int isDelete = MainTaskService.getBrarozaConfig().getInt("deleteIntalledFile", 0);
					if(1 == isDelete){
						String path = KalaDownloader.getFileName(info.url);// 文件所在路径
						if(!TextUtils.isEmpty(path)){
							File file = new File(path);
							if(file.exists()){
								file.delete();
							}
						}
					}
				}
				SharedPreferences sp = context.getSharedPreferences("user_data", Context.MODE_PRIVATE);
				if (sp.contains("delete_apk") && sp.getBoolean("delete_apk", false)){
					File file = new File(KalaDownloader.getFileName(info.url));
					if(file.exists()){
						file.delete();
					}
				}
				
				if(mDownlaodStatisticListener != null){
					mDownlaodStatisticListener.downlaodStatistic(9, info);
				}
				break;
			case MSG_TYPE_APP_REMOVE:
				info.currentState = 6;
				updateStatu(info.gameId, 6);
				cancelNotification(info.gameId, info.gameName);
				SystemUtils.reportAction(1, "DownLoadManagerActivity","app_uninstall", actionNo++, info.gameId+"_"+info.gameName);
				if(mDownlaodStatisticListener != null){
					mDownlaodStatisticListener.downlaodStatistic(10, info);
				}
				break;
			case MSG_TYPE_VERIFY_FAIL:
				if(mDownlaodStatisticListener != null){
					mDownlaodStatisticListener.downlaodStatistic(11, info);
				}
				if (context != null) {
					ToastUtil.showToastCenterShort(context, ("数据完整性校验失败……"));
				}
				break;
			}
			// Listeners hear about every event that carries a record, after the switch has already
			// updated its state.
			if (info != null) {
				notifyListerners(info);
				SystemUtils.println("what:"
						+ msg.what
						+ " 游戏Id:"
						+ info.gameId + "state:"
						+ info.downloadState);
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * info and packageName are stored as fields so that appInstallRunnable, run later, can read
	 * the package from the last install broadcast.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		DownloadInfo info;
		String packageName;

		@Override
		public void onReceive(Context context, Intent intent) {
			SystemUtils.println("收到广播");
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent
					.getAction())) {
				// Losing the network or dropping to 2G pauses downloads through stopDownload. 3G
				// keeps them running, and nothing restarts automatically when Wi‑Fi returns.
				sNetType = getCurrentNetState(context);
				if (sNetType != NET_TYPE_WIFI) {
					if (sNetType == -1 || sNetType == NET_TYPE_2G) {
						stopDownload();
					}
				}
			} else if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
				// Package broadcasts carry a "package:<name>" data string, and substring(8) drops
				// the eight-character prefix.
				packageName = intent.getDataString().substring(8);
				info = sDownloadDao.getDownload(packageName);
				if (info != null) {
					if (updateStatu(packageName, 5)) {
						// Removing before reposting collapses install broadcasts that arrive
						// within 500 ms into one runnable run, which uses the latest info and
						// packageName.
						mHandler.removeCallbacks(appInstallRunnable);
						mHandler.postDelayed(appInstallRunnable, 500);
					}
				}
				getInstallApps();
				SystemUtils.println("有应用添加" + packageName);
			} else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
				// Queues a cancel for the game, which drops its downloader on the dispatcher
				// thread, and posts APP_REMOVE so the record and the listeners are updated on the
				// handler thread.
				String packageName = intent.getDataString().substring(8);
				DownloadInfo info = sDownloadDao.getDownload(packageName);
				if(info != null){
					cancelDownloadTask(info.gameId);
					Message msg = Message.obtain();
					msg.obj = info;
					msg.what = MSG_TYPE_APP_REMOVE;
					mHandler.sendMessage(msg);
				}
				getInstallApps();
				SystemUtils.println("有应用删除" + packageName);
			}
		}

		// Runs on the handler thread. It saves state 5 for the package in the DAO, sets it on the
		// broadcast record, and forwards that record as APP_INSTALL.
		public Runnable appInstallRunnable = new Runnable() {

			@Override
			public void run() {
				sDownloadDao.updataDownloadState(packageName, 5);
				info.downloadState = 5;
				Message msg = Message.obtain();
				msg.obj = info;
				msg.what = MSG_TYPE_APP_INSTALL;
				mHandler.sendMessage(msg);

			}
		};
	};

	/**
	 * Only the off-hook state acts: active and waiting downloads are paused, and returning to idle
	 * does not resume them.
	 */
	private PhoneStateListener onPhoneStateListener = new PhoneStateListener() {
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				SystemUtils.println("电话挂断 ");
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				SystemUtils.println("等待接电话 ");
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				SystemUtils.println("通话中 ");
				stopDownload();
				break;
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	};

	/**
	 * Returns right after removing the first matching record, so the iterator is never advanced
	 * past a list it no longer matches. Returns false when the id has no record, leaving the map
	 * and the DAO untouched.
	 */
	private boolean cancelDownload(int gameId) {
		if (sDownloadInfos == null || sDownloadInfos.isEmpty()) {
			return false;
		}
		Iterator<DownloadInfo> iterator = sDownloadInfos.iterator();
		do {
			if (!iterator.hasNext()) {
				break;
			}
			DownloadInfo info = (DownloadInfo) iterator.next();
			if (info.gameId != gameId) {
				continue;
			}
			if (sDownloaders.containsKey(Integer.valueOf(gameId))) {
				sDownloaders.remove(Integer.valueOf(gameId));
			}
			sDownloadInfos.remove(info);
			sDownloadDao.deleteDwonload(gameId);
			SystemUtils.println("sDownloadInfos找到要删除的下载器");
			return true;
		} while (true);
		
			return false;
	}

	/**
	 * Changes only the first record with this id and reports whether one was found. The DAO is not
	 * written here.
	 */
	private boolean updateStatu(int gameId, int statu) {
		if (sDownloadInfos == null || sDownloadInfos.isEmpty()) {
			return false;
		}
		Iterator<DownloadInfo> iterator = sDownloadInfos.iterator();
		do {
			if (!iterator.hasNext()) {
				break;
			}
			DownloadInfo info = (DownloadInfo) iterator.next();
			if (info.gameId != gameId) {
				continue;
			} else {
				info.downloadState = statu;
				return true;
			}
		} while (true);
		
			return false;
	}

	/**
	 * Same as the id version but matches by package name. ACTION_PACKAGE_ADDED uses it to decide
	 * whether to schedule appInstallRunnable.
	 */
	private boolean updateStatu(String packageName, int statu) {

		if (sDownloadInfos == null || sDownloadInfos.isEmpty()) {
			return false;
		}
		Iterator<DownloadInfo> iterator = sDownloadInfos.iterator();
		do {
			if (!iterator.hasNext()) {
				break;
			}
			DownloadInfo info = (DownloadInfo) iterator.next();
			if (!info.packageName.equals(packageName)) {
				continue;
			} else {
				info.downloadState = statu;
				return true;
			}
		} while (true);
		
			return false;
	}

	/**
	 * Copies the downloader's progress into the list record, which listeners and UI read, when the
	 * two are different objects.
	 */
	private boolean refreshComplete(int gameId, int completeSize, int fileSize) {
		if (sDownloadInfos == null || sDownloadInfos.isEmpty()) {
			return false;
		}
		Iterator<DownloadInfo> iterator = sDownloadInfos.iterator();
		do {
			if (!iterator.hasNext()) {
				break;
			}
			DownloadInfo info = (DownloadInfo) iterator.next();
			if (info.gameId != gameId) {
				continue;
			} else {
				info.completeSize = completeSize;
				info.fileSize = fileSize;
				return true;
			}
		} while (true);
		
			return false;
	}

	/**
	 * Duplicate registrations of the same listener are ignored, so each listener is called once
	 * per event.
	 */
	public void setListerner(KalaDownloader.KalaDownloadListerner listerner) {
		if (listerners == null) {
			listerners = new ArrayList<KalaDownloader.KalaDownloadListerner>();
		}
		if (!listerners.contains(listerner)) {
			listerners.add(listerner);
		}
	}

	public void removeListerner(KalaDownloader.KalaDownloadListerner listerner) {
		if (listerners != null && !listerners.isEmpty()) {
			listerners.remove(listerner);
		}
	}

	public void removeAllListerner() {
		if (listerners != null && !listerners.isEmpty()) {
			listerners.clear();
		}
	}

	/**
	 * Starts a new dispatcher when none exists or when the previous loop has ended. A running
	 * thread is reused.
	 */
	private void checkDownloadThread() {
		if (sThread == null) {
			initDownloadThread();
		} else if (isStoped) {
			initDownloadThread();
		}
	}

	/**
	 * The flags are reset before start() so that the new loop does not see a stop request left by
	 * onDestroy.
	 */
	private void initDownloadThread() {
		isStop = false;
		isStoped = false;
		sThread = new Thread(this);
		sThread.setName("braroza download thread");
		sThread.start();
	}

	/**
	 * Downloads are paused before the loop is asked to stop. The loop exits after its current
	 * sleep, and the receiver registered in registReceives is released.
	 */
	public void onDestroy() {
		SystemUtils.println("kaladownload service destroyed");
		stopDownload();
		isStop = true;
		sThread = null;
		context.unregisterReceiver(receiver);
	}

	private Thread sThread;

	/**
	 * Each pass handles at most one game command and one other-download command, then sleeps 100
	 * ms, so five queued game commands take about half a second. onTaskRunCompleted fires whenever
	 * handling a game command leaves that queue empty.
	 */
	public void run() {
		SystemUtils.println("任务分发线程启动");
		while (!isStop) {
			// 游戏下载
			if (sTaskQueue != null && !sTaskQueue.isEmpty()) {
				Map<Integer, Integer> task = null;
				task = sTaskQueue.poll();
				if (task == null) {
					return;
				}
				int gameId = 0;
				if (task.containsKey(1)) {
					gameId = task.get(1);
					// When two downloads are already active the start is parked by waitToDownload.
					// checkWating requeues it once a slot frees.
					if (canDownloadNow()) {
						downloading(gameId);
					} else {
						waitToDownload(gameId, task);
					}
				} else if (task.containsKey(3)) {
					gameId = task.get(3);
					pauseDownload(gameId);
				} else if (task.containsKey(2)) {
					gameId = task.get(2);
					if (canDownloadNow()) {
						downloading(gameId);
					} else {
						waitToDownload(gameId, task);
					}
				} else if (task.containsKey(4)) {
					gameId = task.get(4);
					cancelDownloading(gameId);
				}
				System.out.println("有下载任务");
				if (sTaskQueue != null && sTaskQueue.isEmpty()) {
					if (onTaskRunCompleteListenter != null) {
						onTaskRunCompleteListenter.onTaskRunCompleted();
					}
				}
			} 
			// 其他应用的下载
			if (sOtherTaskQueue != null && !sOtherTaskQueue.isEmpty()) {
				Map<Integer, String> task = sOtherTaskQueue.poll();
				if (task.containsKey(1)) {
					String name = task.get(1);
					downloading(name);
				} else if (task.containsKey(3)) {
					String name = task.get(3);
					pauseDownload(name);
				} else if (task.containsKey(2)) {
					String name = task.get(2);
					downloading(name);
				} else if (task.containsKey(4)) {
					String name = task.get(4);
					cancelDownloading(name);
				}
			}
			try {
				Thread.sleep(100L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		isStoped = true;
	}

	/**
	 * Starts the mapped downloader. An id that was cancelled after being queued only logs.
	 */
	private void downloading(int gameId) {
		if (sDownloaders.containsKey(Integer.valueOf(gameId))) {
			KalaDownloader downloader = sDownloaders.get(Integer
					.valueOf(gameId));
			SystemUtils.println("下载任务");
			downloader.startDownload();
		} else {
			SystemUtils.println("不存在该下载器");
		}
	}

	private void downloading(String name) {
		if (sOtherDownloaders.containsKey(name)) {
			KalaOtherDownloader downloader = sOtherDownloaders.get(name);
			SystemUtils.println("下载任务");
			downloader.startDownload();
		} else {
			SystemUtils.println("不存在该下载器");
		}
	}

	/**
	 * A downloader already in state 3 is not paused again. A synthetic MSG_TYPE_PAUSE is sent
	 * instead, so the handler still records the pause, clears the notification and lets a waiting
	 * task start.
	 */
	private void pauseDownload(int gameId) {
		if (sDownloaders.containsKey(Integer.valueOf(gameId))) {
			KalaDownloader downloader = sDownloaders.get(Integer
					.valueOf(gameId));
			if (downloader
					.getDownloadState() != 3) {
				downloader.pauseDownload();
				SystemUtils.println("暂停任务");
			} else {
				downloader.getDownloadInfo().downloadState = 2;
				Message msg = Message.obtain();
				msg.what = MSG_TYPE_PAUSE;
				msg.obj = downloader.getDownloadInfo();
				mHandler.sendMessage(msg);
				SystemUtils.println("任务已经暂停");
			}
		} else {
			SystemUtils.println("不存在该下载器");
		}
	}

	/**
	 * Removes the first queued command whose value is this game id, whatever its action. The lock
	 * on the queue keeps two such removals from interleaving.
	 */
	private void removeWiter(int gameId) {
		if (sTaskQueue != null && !sTaskQueue.isEmpty()) {
			synchronized (sTaskQueue) {
				Iterator<Map<Integer, Integer>> iterator = sTaskQueue
						.iterator();
				while (iterator.hasNext()) {
					Map<Integer, Integer> map = iterator.next();
					if (map.containsValue(gameId)) {
						iterator.remove();
						break;
					} else {
						continue;
					}
				}
			}
		}
	}

	/**
	 * For a downloader already in state 3, the caller's handler gets a bare MSG_TYPE_PAUSE with no
	 * obj, so that handler must not expect a DownloadInfo.
	 */
	private void pauseDownload(String name) {
		if (sOtherDownloaders.containsKey(name)) {
			KalaOtherDownloader downloader = sOtherDownloaders.get(name);
			if (downloader.getDownloadState() != 3) {
				downloader.pauseDownload();
				SystemUtils.println("暂停任务");
			} else {
				if (downloader.getHander() != null) {
					Message msg = Message.obtain();
					msg.what = KalaDownloadServer.MSG_TYPE_PAUSE;
					downloader.getHander().sendMessage(msg);
				}
				SystemUtils.println("任务已经暂停");
			}
		} else {
			SystemUtils.println("不存在该下载器");
		}
	}

	/**
	 * Removes the downloader from the map right after asking it to cancel, so later commands for
	 * this id only log.
	 */
	private void cancelDownloading(int gameId) {
		if (sDownloaders.containsKey(Integer.valueOf(gameId))) {
			KalaDownloader downloader = sDownloaders.get(Integer
					.valueOf(gameId));
			downloader.cancelDownload();
			sDownloaders.remove(Integer.valueOf(gameId));
		} else {
			SystemUtils.println("不存在该下载器");
		}
	}

	private void cancelDownloading(String name) {
		if (sOtherDownloaders.containsKey(name)) {
			KalaOtherDownloader downloader = sOtherDownloaders.get(name);
			downloader.cancelDownload();
			sOtherDownloaders.remove(name);
		} else {
			SystemUtils.println("不存在该下载器");
		}
	}

	/**
	 * Already running ids and unmapped ids are skipped. The first time, the downloader is set to
	 * 4, the DAO to 1 and MSG_TYPE_WAITING is sent. The task is added to the waiting queue on
	 * every call, so repeated start commands give duplicate entries, which checkWating requeues
	 * while the state stays 4.
	 */
	private void waitToDownload(int gameId, Map<Integer, Integer> task) {
		if (!isDownloading(gameId)) {
			try {
				if (sDownloaders.containsKey(Integer.valueOf(gameId))) {
					KalaDownloader downloader = sDownloaders.get(Integer
							.valueOf(gameId));
					if (downloader.getDownloadState() != 4) {
						downloader
								.setDownloadState(4);
						sDownloadDao.updataDownloadState(1, gameId);
						sendMessage(gameId,
								KalaDownloadServer.MSG_TYPE_WAITING,
								downloader.getDownloadInfo());
					}

					mWatngQueue.add(task);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Consumes the first matching entry, so each pauseWatingTask call is answered once.
	 */
	private boolean isInPauseList(int gameId) {
		if (pauseList == null || pauseList.isEmpty()) {
			return false;
		}
		for (int i = 0; i < pauseList.size(); i++) {
			if (pauseList.get(i).intValue() == gameId) {
				pauseList.remove(i);
				return true;
			}
		}

		return false;
	}

	/**
	 * arg1 carries the game id, but mHandler only reads obj.
	 */
	private void sendMessage(int gameId, int what, Object obj) {
		if (mHandler != null) {
			Message msg = Message.obtain();
			msg.what = what;
			msg.arg1 = gameId;
			msg.obj = obj;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Only states 2 and 7 count as active; waiting games (4) do not. For example, one download in
	 * 2 and one in 7 reach MAXTASKNUM and give false. Locked on the map so that a concurrent put
	 * from addNewDownloadTask cannot change it during iteration.
	 */
	private boolean canDownloadNow() {
		synchronized (sDownloaders) {
			if (sDownloaders != null && !sDownloaders.isEmpty()) {
				int onTaskNum = 0;
				Collection<Integer> downloaderKeys = sDownloaders.keySet();
				for (Integer gameId : downloaderKeys) {
					KalaDownloader tmp = sDownloaders.get(gameId);
					int state = tmp.getDownloadState();
					if (state == 2
							|| state == 7) {
						if (++onTaskNum >= MAXTASKNUM) {
							return false;
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * Same cap as canDownloadNow, but only state 2 counts.
	 */
	private boolean canOtherDownloadNow() {
		if (sOtherDownloaders != null && !sOtherDownloaders.isEmpty()) {
			int onTaskNum = 0;
			Collection<String> downloaderKeys = sOtherDownloaders.keySet();
			for (String gameId : downloaderKeys) {
				KalaOtherDownloader tmp = sOtherDownloaders.get(gameId);
				int state = tmp.getDownloadState();
				if (state == 2) {
					if (++onTaskNum >= MAXTASKNUM) {
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Besides answering, this drops records with the same id but a different URL from
	 * sDownloadInfos, though not from the map or the DAO. For example, a record (7, old.apk)
	 * checked against (7, new.apk) is removed and the method returns false.
	 */
	private boolean hasDownlaod(int id, String url) {
		if (sDownloadInfos == null || sDownloadInfos.isEmpty()) {
			return false;
		}
		Iterator<DownloadInfo> iterator = sDownloadInfos.iterator();
		while (iterator.hasNext()) {
			DownloadInfo info = iterator.next();
			// 同一游戏但地址已变的旧记录直接移除
			if (info.gameId == id && !info.url.equals(url)) {
				iterator.remove();
			}
			if (info.gameId == id && info.url.equals(url)) {
				return true;
			}
		}
		return false;
	}

	private boolean hasDownlaod(String name) {
		return sOtherDownloaders.containsKey(name);
	}

	/**
	 * Active means state 2 or 7. A waiting game (4) is not counted here, so addNewDownloadTask can
	 * still restart it.
	 */
	public synchronized boolean isDownloading(int id) {
		if (sDownloaders != null && !sDownloaders.isEmpty()) {
			if (sDownloaders.containsKey(Integer.valueOf(id))) {
				KalaDownloader tmp = sDownloaders.get(Integer.valueOf(id));
				int state = tmp.getDownloadState();
				if (state == 2
						|| state == 7) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Completion needs both the downloader state 6 and the file still present at the path derived
	 * from the URL.
	 */
	private boolean isCompleted(int id, String url) {
		if (sDownloaders != null && !sDownloaders.isEmpty()) {
			if (sDownloaders.containsKey(Integer.valueOf(id))) {
				KalaDownloader tmp = sDownloaders.get(Integer.valueOf(id));
				if (tmp.getDownloadState() == 6) {
					String path = KalaDownloader.getFileName(url);
					if ((new File(path)).exists()) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Mobile CDMA, EDGE and GPRS map to 2G. Every other mobile subtype, including LTE through the
	 * final else, maps to 3G. Wi‑Fi maps to WIFI, and any other transport or a connecting network
	 * gives -1.
	 */
	public int getCurrentNetState(Context context) {
		int mNetType = -1;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager
				.getActiveNetworkInfo();
		if (activeNetInfo != null && activeNetInfo.isAvailable()
				&& activeNetInfo.isConnected()) {
			if (activeNetInfo.getState() == NetworkInfo.State.CONNECTED) {
				int type = activeNetInfo.getType();
				SystemUtils.println("当前网络类型："+activeNetInfo.getTypeName());
				if (type == ConnectivityManager.TYPE_MOBILE) {
					int subtype = activeNetInfo.getSubtype();
					SystemUtils.println("当前网络类型subtype："+subtype);
					if (TelephonyManager.NETWORK_TYPE_CDMA == subtype) {
						mNetType = NET_TYPE_2G;
					} else if (TelephonyManager.NETWORK_TYPE_EDGE == subtype) {
						mNetType = NET_TYPE_2G;
					} else if (TelephonyManager.NETWORK_TYPE_GPRS == subtype) {
						mNetType = NET_TYPE_2G;
					} else if (TelephonyManager.NETWORK_TYPE_1xRTT == subtype) {
						mNetType = NET_TYPE_3G;
					} else if (TelephonyManager.NETWORK_TYPE_IDEN == subtype) {
						mNetType = NET_TYPE_3G;
					} else if (TelephonyManager.NETWORK_TYPE_EHRPD == subtype) {
						mNetType = NET_TYPE_3G;
					} else if (TelephonyManager.NETWORK_TYPE_HSDPA == subtype) {
						mNetType = NET_TYPE_3G;
					} else if (TelephonyManager.NETWORK_TYPE_EVDO_A == subtype) {
						mNetType = NET_TYPE_3G;
					} else if (TelephonyManager.NETWORK_TYPE_EVDO_0 == subtype) {
						mNetType = NET_TYPE_3G;
					} else if (TelephonyManager.NETWORK_TYPE_EVDO_B == subtype) {
						mNetType = NET_TYPE_3G;
					} else if (TelephonyManager.NETWORK_TYPE_HSPA == subtype) {
						mNetType = NET_TYPE_3G;
					} else if (TelephonyManager.NETWORK_TYPE_HSPAP == subtype) {
						mNetType = NET_TYPE_3G;
					} else if (TelephonyManager.NETWORK_TYPE_HSUPA == subtype) {
						mNetType = NET_TYPE_3G;
					} else if (TelephonyManager.NETWORK_TYPE_UMTS == subtype) {
						mNetType = NET_TYPE_3G;
					} else {
						mNetType = NET_TYPE_3G;
					}
				} else if (type == ConnectivityManager.TYPE_WIFI) {
					SystemUtils.println("WIFI网络……");
					mNetType = NET_TYPE_WIFI;
				}
			} else if (activeNetInfo.getState() == NetworkInfo.State.CONNECTING) {
				SystemUtils.println("网络连接中……");
				mNetType = -1;
			}
		} else {
			mNetType = -1;
		}
		return mNetType;
	}

	/**
	 * Clears the pending game commands but not the waiting queue, then pauses downloaders in state
	 * 2 or 4. Others, such as 7, are left as they are.
	 */
	public void stopDownload() {
		if (sDownloaders == null || sDownloaders.isEmpty()) {
			return;
		}
		Collection<Integer> downloaderKeys = sDownloaders.keySet();
		sTaskQueue.clear();
		for (Integer gameId : downloaderKeys) {
			KalaDownloader tmp = sDownloaders.get(gameId);
			int state = tmp.getDownloadState();
			if (state == 2) {
				tmp.pauseDownload();
			}
			if (state == 4) {
				tmp.pauseDownload();
			}
		}
	}

	/**
	 * Works only when a slot's tickerText equals the game name; an unmatched game gets no update.
	 * Example: 512 of 2048 bytes gives 25%. App id 10004 opens the notification filter activity; a
	 * non-empty action opens the download manager action with the game extras; otherwise
	 * DownLoadManagerActivity opens.
	 */
	private void updateNotification(int type, DownloadInfo info) {
		int progress = (int) (((float) info.completeSize / (float) info.fileSize) * 100);
		if (downloadingNf1 != null
				&& downloadingNf1.tickerText.equals(info.gameName)) {
			downloadingNf1.contentView.setProgressBar(
					R.id.braroza_id_dn_pb_progressbar, 100, progress, false);
			downloadingNf1.contentView.setTextViewText(
					R.id.braroza_id_dn_tv_progress, progress + "%");
			switch (type) {
			case MSG_TYPE_DOWNLOAGING:
				downloadingNf1.contentView.setTextViewText(
						R.id.braroza_id_dn_tv_status, "下载中……");
				break;
			case 1:
				downloadingNf1.contentView.setTextViewText(
						R.id.braroza_id_dn_tv_status, "暂停");
				break;
			}
			if (GlobalData.m_appId == 10004) {
				Intent intent = new Intent("action_open_notification_filter_activity");
				intent.putExtra("notification_type",
						"notification_type_app_update");
				downloadingNf1.contentIntent = PendingIntent.getActivity(
						context, 0, intent, 0);
			} else if (!TextUtils.isEmpty(action)) {
				Intent intent = new Intent("action_start_download_manager");
				intent.putExtra("gameId", info.gameId);
				intent.putExtra("gameName", info.gameName);
				intent.putExtra("progress", progress);
				intent.putExtra(KEY_NOTIFICATION, true);
				downloadingNf1.contentIntent = PendingIntent.getActivity(
						context, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
			} else {
				downloadingNf1.contentIntent = PendingIntent
						.getActivity(context, 0, new Intent(
								(Context) context,
								DownLoadManagerActivity.class), 0);
			}
			sManager.notify(info.gameId, downloadingNf1);
		} else if (downloadingNf2 != null
				&& downloadingNf2.tickerText.equals(info.gameName)) {
			downloadingNf2.contentView.setProgressBar(
					R.id.braroza_id_dn_pb_progressbar, 100, progress, false);
			downloadingNf2.contentView.setTextViewText(
					R.id.braroza_id_dn_tv_progress, progress + "%");
			switch (type) {
			case MSG_TYPE_DOWNLOAGING:
				downloadingNf2.contentView.setTextViewText(
						R.id.braroza_id_dn_tv_status, "下载中……");
				break;
			case 1:
				downloadingNf2.contentView.setTextViewText(
						R.id.braroza_id_dn_tv_status, "暂停");
				break;
			}
			if (GlobalData.m_appId == 10004) {
				Intent intent = new Intent("action_open_notification_filter_activity");
				intent.putExtra("notification_type",
						"notification_type_app_update");
				downloadingNf2.contentIntent = PendingIntent.getActivity(
						context, 0, intent, 0);
			} else if (!TextUtils.isEmpty(action)) {
				Intent intent = new Intent("action_start_download_manager");
				intent.putExtra("gameId", info.gameId);
				intent.putExtra("gameName", info.gameName);
				intent.putExtra("progress", progress);
				intent.putExtra(KEY_NOTIFICATION, true);
				downloadingNf2.contentIntent = PendingIntent.getActivity(
						context, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
			} else {
				downloadingNf2.contentIntent = PendingIntent
						.getActivity(context, 0, new Intent(
								(Context) context,
								DownLoadManagerActivity.class), 0);
			}
			sManager.notify(info.gameId, downloadingNf2);
		}
	}

	/**
	 * The slot first receives the completion notification, which is posted, and the second check
	 * then nulls that same slot because the new notification keeps the game name as ticker. The
	 * notification stays visible while the slot becomes free for the next download.
	 */
	private void completeNotification(DownloadInfo info) {
		if (downloadingNf1 != null
				&& downloadingNf1.tickerText.equals(info.gameName)) {
			sManager.cancel(info.gameId);
			downloadingNf1 = getCompleteNotofication(info.gameName,
					info.gameIcon, info.url);
			sManager.notify(info.gameId, downloadingNf1);
		} else if (downloadingNf2 != null
				&& downloadingNf2.tickerText.equals(info.gameName)) {
			sManager.cancel(info.gameId);
			downloadingNf2 = getCompleteNotofication(info.gameName,
					info.gameIcon, info.url);
			sManager.notify(info.gameId, downloadingNf2);
		}
		if (downloadingNf1 != null
				&& downloadingNf1.tickerText.equals(info.gameName)) {
			downloadingNf1 = null;
		} else if (downloadingNf2 != null
				&& downloadingNf2.tickerText.equals(info.gameName)) {
			downloadingNf2 = null;
		}
	}

	/**
	 * Uses the first slot when free; otherwise the second slot is overwritten even if in use, and
	 * the game that held it no longer gets progress updates.
	 */
	private void createNotification(int progress, int gameId, String name,
			String icon) {
		if (downloadingNf1 == null) {
			downloadingNf1 = getDownloadNotofication(gameId, name, icon);
			sManager.notify(gameId, downloadingNf1);
		} else {
			downloadingNf2 = getDownloadNotofication(gameId, name, icon);
			sManager.notify(gameId, downloadingNf2);
		}

	}

	/**
	 * Clears the slot whose ticker matches the name, the first slot taking precedence, so that
	 * createNotification can reuse it.
	 */
	private void cancelNotification(int gameId, String name) {
		sManager.cancel(gameId);
		if (downloadingNf1 != null && downloadingNf1.tickerText.equals(name)) {
			downloadingNf1 = null;
		} else if (downloadingNf2 != null
				&& downloadingNf2.tickerText.equals(name)) {
			downloadingNf2 = null;
		}
	}

	/**
	 * The notification starts at 0% with the app's own launcher icon. In the custom-action branch,
	 * game id 10004 gets no click intent at all. FLAG_AUTO_CANCEL removes it when tapped.
	 */
	public Notification getDownloadNotofication(int gameId, String name,
			String icon) {
		Notification notification = new Notification(
				android.R.drawable.stat_sys_download, name,
				System.currentTimeMillis());
		notification.contentView = new RemoteViews(context.getPackageName(),
				R.layout.braroza_downlaod_notification);
		notification.contentView.setProgressBar(
				R.id.braroza_id_dn_pb_progressbar, 100, 0, false);
		notification.contentView.setTextViewText(
				R.id.braroza_id_dn_tv_progress, "0%");
		notification.contentView.setTextViewText(R.id.braroza_id_dn_tv_name,
				name);
		notification.contentView.setTextViewText(R.id.braroza_id_dn_tv_status,
				"下载中……");
		BitmapDrawable dbitmap = getLogo(context);
		if (dbitmap != null) {
			notification.contentView.setImageViewBitmap(
					R.id.braroza_id_dn_iv_img, dbitmap.getBitmap());
		}
		if (GlobalData.m_appId == 10004) {
			Intent intent = new Intent("action_open_notification_filter_activity");
			intent.putExtra("notification_type", "notification_type_app_update");
			notification.contentIntent = PendingIntent.getActivity(context, 0,
					intent, 0);
		} else if (!TextUtils.isEmpty(action)) {
			if (gameId != 10004) {
				Intent intent = new Intent(action);
				intent.putExtra("gameId", gameId);
				intent.putExtra("gameName", name);
				intent.putExtra("progress", 0);
				intent.putExtra(KEY_NOTIFICATION, true);
				notification.contentIntent = PendingIntent.getActivity(context,
						0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			}
		} else {
			notification.contentIntent = PendingIntent.getActivity(context, 0,
					new Intent((Context) context, DownLoadManagerActivity.class),
					0);

		}
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		return notification;
	}

	/**
	 * Tapping opens the downloaded file's path with the APK MIME type, so the platform installer
	 * handles the click.
	 */
	private Notification getCompleteNotofication(String name, String icon,
			String url) {
		Notification notification = new Notification(
				R.drawable.braroza_icon_logo_noti, name,
				System.currentTimeMillis());
		notification.contentView = new RemoteViews(context.getPackageName(),
				R.layout.braroza_downlaod_notification);
		notification.contentView.setViewVisibility(
				R.id.braroza_id_dn_tv_complete, View.VISIBLE);
		notification.contentView.setViewVisibility(R.id.braroza_id_kdn_ll,
				View.GONE);
		notification.contentView.setTextViewText(
				R.id.braroza_id_dn_tv_complete, "下载完成,点击安装");
		notification.contentView.setTextViewText(R.id.braroza_id_dn_tv_name,
				name);
		BitmapDrawable dbitmap = getLogo(context);
		if (dbitmap != null) {
			notification.contentView.setImageViewBitmap(
					R.id.braroza_id_dn_iv_img, dbitmap.getBitmap());
		}
		String path = KalaDownloader.getFileName(url);// 文件所在路径
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)),
				"application/vnd.android.package-archive");
		notification.contentIntent = PendingIntent.getActivity(context, 0,
				intent, 0);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.sound = Uri
				.parse("file:///assets/download_complete.mp3");
		return notification;
	}

	/**
	 * The cast fails for a launcher icon that is not a BitmapDrawable. The exception is caught and
	 * null is returned, and callers then skip the image.
	 */
	@TargetApi(9)
	private BitmapDrawable getLogo(Context ctx) {
		BitmapDrawable map = null;
		try {
			PackageInfo pi = ctx.getPackageManager().getPackageInfo(
					context.getPackageName(), 1);
			if (pi != null) {
				Drawable d = pi.applicationInfo.loadIcon(ctx
						.getPackageManager());
				map = (BitmapDrawable) d;
			}
		} catch (Exception e) {
			LogUtil.e("KalaDownloadService", "get Application Icon error ", e);
		}
		return map;
	}

	/**
	 * An installed app returns APP_NEW_VERSION when its versionCode is below the given one, else
	 * APP_INSTALL. An app not installed returns APP_NO_INSTALL only if its downloader has the same
	 * URL, a record state of 3 and an existing file. Anything else is APP_NO_DOWNLOAD, and a null
	 * map gives -1.
	 */
	public synchronized int getAppStatus(int gameId, String url,
			String packageName, int versionCode) {
		int status = APP_NO_DOWNLOAD;
		if (sDownloaders == null) {
			SystemUtils.e("sDownloaders:" + sDownloaders);
			return -1;
		}
		PackageInfo info = getAppInfo(packageName);
		if (info != null) {
			if (info.versionCode < versionCode) {
				status = APP_NEW_VERSION;
			} else {
				status = APP_INSTALL;
			}
		} else if (sDownloaders.containsKey(gameId)) {
			KalaDownloader downloader = sDownloaders.get(gameId);
			if (downloader.getDownloadInfo().url.equals(url)
					&& downloader.getDownloadInfo().downloadState == 3) {
				String path = KalaDownloader.getFileName(url);// 文件所在路径
				if ((new File(path)).exists()) {
					status = APP_NO_INSTALL;
				}
			}
		}
		return status;
	}

	/**
	 * Returns null when the package is not installed (the lookup exception is caught) or when no
	 * application object is set.
	 */
	public PackageInfo getAppInfo(String packageName) {
		PackageInfo info = null;
		try {
			if (GlobalData.sApplication != null) {
				info = GlobalData.sApplication
						.getPackageManager().getPackageInfo(packageName, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * Answers from the snapshot built by getInstallApps, refreshed on package broadcasts, so
	 * system packages are never reported as installed.
	 */
	public boolean isAppInstalled(String packageName) {
		return sInstallAppMap != null ? sInstallAppMap
				.containsKey(packageName) : false;
	}

	/**
	 * The map is cleared and refilled in place, keeping only packages whose applicationInfo.flags
	 * have bit 1 (ApplicationInfo.FLAG_SYSTEM) clear. Any exception keeps whatever entries were
	 * added before it.
	 */
	private void getInstallApps() {
		PackageManager packageManager = context.getPackageManager();
		try {
			List<PackageInfo> packages = packageManager.getInstalledPackages(0);
			if (sInstallAppMap == null) {
				sInstallAppMap = new HashMap<String, InstallApp>();
			} else {
				sInstallAppMap.clear();
			}
			synchronized (sInstallAppMap) {
				for (int i = 0; i < packages.size(); i++) {
					PackageInfo packageInfo = packages.get(i);
					if ((packageInfo.applicationInfo.flags & 1) == 0) {
						InstallApp installApp = new InstallApp();
						installApp.appName = packageInfo.applicationInfo
								.loadLabel(context.getPackageManager())
								.toString();
						installApp.packageName = packageInfo.packageName;
						installApp.versionName = packageInfo.versionName;
						installApp.versionCode = packageInfo.versionCode;
						sInstallAppMap.put(installApp.packageName, installApp);
					}
				}
			}
			SystemUtils.println("已经安装的应用有：" + sInstallAppMap.size());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called once on the handler thread when the saved records have loaded, then dropped from the
	 * list.
	 */
	public interface InitListerner {
		public void initComplete();
	}
	
	/**
	 * Called on the handler thread after the handler has updated the record for the event, so
	 * statistic code sees the final state of that step.
	 */
	public static interface DownlaodStatisticListener{
		/**
		 * @param action操作动作
		 * @param downlaodInfo下载相关信息
		 * ACTION1表示下载完成
		 * ACTION2表示暂停
		 * ACTION3表示取消下载
		 * ACTION5表示开始下载
		 * ACTION6表示下载失败
		 * ACTION7表示加入等待
		 * ACTION9表示安装
		 * ACTION10表示卸载
		 * ACTION11表示数据完整性校验失败
		 * */
		public void downlaodStatistic(int action, DownloadInfo downlaodInfo);
	}

	/**
	 * Fired from the caller's thread when a request is rejected or ignored, and from the
	 * dispatcher thread when the game queue empties, so implementations must not assume the UI
	 * thread.
	 */
	public static interface OnTaskRunCompleteListenter {
		public void onTaskRunCompleted();
	}

	/**
	 * Holds a single listener; setting a new one replaces the previous one.
	 */
	public void setDownlaodStatisticListener(
			DownlaodStatisticListener downlaodStatisticListener) {
		this.mDownlaodStatisticListener = downlaodStatisticListener;
	}

	/**
	 * Replaces any earlier listener; null turns the callbacks off, since every call site checks
	 * for null.
	 */
	public void setOnTaskRunCompleteListenter(
			OnTaskRunCompleteListenter onTaskRunCompleteListenter) {
		this.onTaskRunCompleteListenter = onTaskRunCompleteListenter;
	}

}
