/*
 * Runs app package downloads as a started Android service. Each start intent carries a file name,
 * URL, save directory and app id. When that file is already on disk it is opened for install;
 * otherwise a DownloadTask is handed to the DownloadHelper, which calls back into this class as
 * its DownloadListener. Begin, progress, pause and completion each update one custom notification
 * per task, cached in a static SparseArray keyed by the task id's hashCode and shown through
 * startForeground. On success the service broadcasts ACTION_DOWNLOAD_DONE, reports the action
 * through BraroZaApi and, when notifications are on, opens the stored file with the package
 * installer.
 */
package com.braroza.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.webkit.URLUtil;

import com.braroza.GlobalData;
import com.braroza.guide.DownloadReceiver;
import com.braroza.guide.R;
import com.braroza.guide.utils.DownloadHelper;
import com.braroza.guide.utils.DownloadInfo;
import com.braroza.guide.utils.DownloadTask;
import com.braroza.openapi.BraroZaApi;
import com.braroza.universal.utils.LogUtil;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.HashMap;

public class DownloadService extends Service implements DownloadHelper.DownloadListener {

	public static final String ACTION_DOWNLOAD_START = "com.braroza.guide.ACTION_DOWNLOAD_START";
	public static final String ACTION_DOWNLOAD_DONE = "com.braroza.guide.ACTION_DOWNLOAD_DONE";

	public final static String TAG = DownloadService.class.getSimpleName();

	public static final String EXTRA_DOWNLOAD_FILE_NAME = "download_file_name";
	public static final String EXTRA_DOWNLOAD_URL = "download_file_url";
	public static final String EXTRA_DOWNLOAD_LOCAL_PATH = "download_local_file_path";
	public static final String EXTRA_APP_ID = "app_id";
	public static final String EXTRA_SHOW_NOIFICATION = "show_notification";

	private DownloadHelper mDownloadHelper;
	private boolean isShowNotification;
	/**
	 * Maps each download URL to its target File. buildDownloadTask fills it, and a successful
	 * download reads and removes the entry so the installer gets the path that was requested.
	 */
	private HashMap<String, File> downloadInfo = new HashMap<String, File>();
	/**
	 * Static, so it is shared by every instance of this service in the process. createNotification
	 * adds entries; the cancel and done paths drop them.
	 */
	private static SparseArray<Notification> notificationCache = new SparseArray<Notification>();

	/**
	 * Uses reflection on DownloadHelper's declared Context constructor, with setAccessible so a
	 * non-public constructor can be called with the Application context. Any failure is logged and
	 * null is returned.
	 */
	private DownloadHelper createDownloadHelper() {
		DownloadHelper downloadHelper = null;
		try {
			Class<DownloadHelper> clazz = DownloadHelper.class;
			Constructor<DownloadHelper> c = clazz.getDeclaredConstructor(Context.class);
			c.setAccessible(true);
			downloadHelper = c.newInstance(getApplication());
		} catch (Exception e) {
			LogUtil.d(TAG, "create downloadHelper error", e);
		}
		return downloadHelper;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mDownloadHelper = createDownloadHelper();
	}

	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handleCommand(intent);
		// START_REDELIVER_INTENT makes the system restart the service with the last delivered
		// intent if the process dies before stopSelf.
		return Service.START_REDELIVER_INTENT;
	}

	private void handleCommand(Intent intent) {
		setIsShowNotification(intent.getBooleanExtra(EXTRA_SHOW_NOIFICATION, false));
		handleAction(intent);
	}

	/**
	 * Notification display is sticky: once any intent asks for it, a later intent carrying false
	 * does not turn it off for this service instance.
	 */
	private void setIsShowNotification(boolean isShow) {
		if (!isShowNotification)
			isShowNotification = isShow;
	}

	private void handleAction(Intent intent) {
		String action = intent.getAction();
		String appId = intent.getStringExtra(EXTRA_APP_ID);
		// Intents without an app id are dropped before the action is even compared.
		if (TextUtils.isEmpty(appId)) {
			LogUtil.e(TAG, " Illegal appId ");
			return;
		}
		if (ACTION_DOWNLOAD_START.equals(action)) {
			handleStart(intent);
		}
	}

	private void handleStart(Intent intent) {

		boolean verify = verifyParam(intent);
		if (verify) {
			String path = intent.getStringExtra(EXTRA_DOWNLOAD_LOCAL_PATH);
			String fileName = intent.getStringExtra(EXTRA_DOWNLOAD_FILE_NAME);
			String appId = intent.getStringExtra(EXTRA_APP_ID);
			// A repeated start for an app id that is already downloading does nothing, so the
			// running task keeps its notification.
			boolean isDownloading = mDownloadHelper.isDownloading(appId);
			if (!isDownloading) {
				boolean exists = fileExists(path, fileName);
				if (exists) {
					// An existing file is only offered for install when notifications are on.
					// Either way the service stops, since there is nothing to download.
					if (isShowNotification) {
						installApk(new File(path, fileName));
					}
					stopSelf();
				} else {
					DownloadTask task = buildDownloadTask(intent);
					mDownloadHelper.download(task);
					// The notification id is the task id's hashCode, the same key the progress,
					// cancel and done paths use.
					beginNotification(task.getId().hashCode());
				}

			}

		}
	}

	/**
	 * Gates handleStart. The URL extra must pass URLUtil.isValidUrl, so a null or malformed URL
	 * stops the request.
	 */
	private boolean verifyParam(Intent intent) {
		boolean result = true;
		String name = intent.getStringExtra(EXTRA_DOWNLOAD_FILE_NAME);
		String url = intent.getStringExtra(EXTRA_DOWNLOAD_URL);
		String path = intent.getStringExtra(EXTRA_DOWNLOAD_LOCAL_PATH);
		String appId = intent.getStringExtra(EXTRA_APP_ID);
		boolean verify = !(TextUtils.isEmpty(name) && TextUtils.isEmpty(url) && TextUtils.isEmpty(path) && TextUtils.isEmpty(appId));
		boolean validUrl = URLUtil.isValidUrl(url);
		if (verify && validUrl) {
			return result;
		} else {
			return false;
		}

	}

	/**
	 * The File is built as directory plus name. It reports false both when the file is missing and
	 * when the directory does not exist.
	 */
	private boolean fileExists(String path, String name) {
		File file = new File(path, name);
		return file.exists();
	}

	private DownloadTask buildDownloadTask(Intent intent) {
		String name = intent.getStringExtra(EXTRA_DOWNLOAD_FILE_NAME);
		String url = intent.getStringExtra(EXTRA_DOWNLOAD_URL);
		String path = intent.getStringExtra(EXTRA_DOWNLOAD_LOCAL_PATH);
		String appId = intent.getStringExtra(EXTRA_APP_ID);
		// The DownloadInfo's listener is this service, so beginDownload, publishProgress and
		// onDownloadStateChange below receive the task's events.
		DownloadTask task = new DownloadTask(appId, getApplication());
		DownloadInfo info = new DownloadInfo();
		info.fileName = name;
		info.savePath = path;
		info.url = url;
		info.listener = this;
		task.addDownload(url, info);
		downloadInfo.put(url, new File(path, name));
		return task;
	}

	/**
	 * Synchronized together with cancelNotifycation and doneNotification, so cache lookups and
	 * view edits on the same Notification object do not interleave.
	 */
	private synchronized Notification updateNotification(DownloadTask task, long totalSize, long completeSize) {
		int id = task.getId().hashCode();

		Notification n = notificationCache.get(id);
		if (n == null) {
			n = createNotification(id);
		}
		// Percent complete: 512 of 2048 bytes gives 0.25 * 100 = 25. With totalSize 0 the float
		// division yields NaN or Infinity, which the int cast turns into 0 or Integer.MAX_VALUE.
		int progress = (int) (((float) completeSize / (float) totalSize) * 100);
		n.contentView.setProgressBar(R.id.braroza_id_dn_pb_progressbar, 100, progress, false);
		n.contentView.setTextViewText(R.id.braroza_id_dn_tv_progress, progress + "%");
		// Each stage attaches a differently named action to the DownloadReceiver PendingIntent, so
		// the receiver can tell which stage a tap came from.
		n.contentIntent = getPedIntent("com.braroza.guide.ACTION_DOWNLOAD_PROGRESS");
		n.contentView.setTextViewText(R.id.braroza_id_dn_tv_status, "下载中.....");
		return n;
	}

	private synchronized Notification cancelNotifycation(DownloadTask task) {
		int id = task.getId().hashCode();
		Notification n = notificationCache.get(id);
		if (n == null) {
			n = createNotification(id);
		}
		// Removing the entry means any later progress for this id rebuilds a fresh notification
		// through createNotification.
		notificationCache.remove(id);
		n.contentView.setTextViewText(R.id.braroza_id_dn_tv_status, "暂停下载");
		n.icon = android.R.drawable.stat_sys_download_done;
		n.contentIntent = getPedIntent("com.braroza.guide.ACTION_DOWNLOAD_CANCEL");
		return n;
	}

	private synchronized Notification doneNotification(int id) {
		Notification n = notificationCache.get(id);
		if (n == null) {
			n = createNotification(id);
		}
		String tickerText = "我打完整版下载完成";
		n.contentIntent = getPedIntent(ACTION_DOWNLOAD_DONE);
		n.contentView.setTextViewText(R.id.braroza_id_dn_tv_status, "下载完成");
		n.icon = android.R.drawable.stat_sys_download_done;
		n.tickerText = tickerText;
		n.contentView.setTextViewText(R.id.braroza_id_dn_tv_name, tickerText);
		n.contentView.setViewVisibility(R.id.braroza_id_dn_pb_progressbar, View.GONE);
		n.contentView.setViewVisibility(R.id.braroza_id_dn_tv_progress, View.GONE);
		notificationCache.remove(id);
		return n;
	}

	/**
	 * Reuses the cached notification or asks the helper to build one, then always stores it. The
	 * first call for an id therefore fixes the instance that later updates mutate.
	 */
	private Notification createNotification(int id) {

		Notification n = notificationCache.get(id);
		if (n == null) {
			n = mDownloadHelper.buildNotification(id, "下载我打完整版", "");
		}
		notificationCache.put(id, n);
		return n;
	}

	@Override
	public void beginDownload(DownloadTask task, String url) {
		BraroZaApi.getInstance().reportAction((float) 1.0, "DownloadService", "ACTION_DOWNLOAD_UPDATE_PACKAGE_BEGIN", 0, "" + GlobalData.m_appId);
	}

	@Override
	public void publishProgress(DownloadTask task, long progress, long totalSize) {
		// startForeground is called on every progress tick. It keeps the service in the foreground
		// and reposts the updated notification under the same id.
		if (isShowNotification) {
			Notification n = updateNotification(task, totalSize, progress);
			startForeground(task.getId().hashCode(), n);
		}
	}

	@Override
	public void onDownloadStateChange(DownloadTask task, String url, DownloadHelper.DownloadListener.State state) {
		if (state == DownloadHelper.DownloadListener.State.SUCCESS) {
			Intent i = new Intent(ACTION_DOWNLOAD_DONE);
			sendBroadcast(i);
			BraroZaApi.getInstance().reportAction((float) 1.0, "DownloadService", "ACTION_DOWNLOAD_UPDATE_PACKAGE_COMPLETE", 0, "" + GlobalData.m_appId);
		}
		if (isShowNotification) {
			int id = task.getId().hashCode();
			Notification n;
			if (state == DownloadHelper.DownloadListener.State.SUCCESS) {
				n = doneNotification(id);
				// After stopSelf, the done notification is posted directly through
				// NotificationManager under the same id, replacing the progress one.
				stopSelf();
				NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				nm.notify(id, n);

				File file = downloadInfo.get(url);
				downloadInfo.remove(url);
				installApk(file);
			} else {
				// Any state other than SUCCESS shows the paused notification and keeps the service
				// in the foreground.
				n = cancelNotifycation(task);
				startForeground(id, n);
			}
		}

	}

	private void installApk(DownloadInfo info) {
		if (info != null) {
			File file = new File(info.savePath, info.fileName);
			installApk(file);
		}
	}

	private void installApk(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.parse("file://" + file.getAbsolutePath()), "application/vnd.android.package-archive");
		startActivity(intent);
	}

	private PendingIntent getPedIntent(String action) {
		Intent i = new Intent(this, DownloadReceiver.class);
		i.setAction(action);
		// Request code 0 is shared, but the actions differ, so each stage gets its own
		// PendingIntent. FLAG_UPDATE_CURRENT refreshes one that already exists.
		return PendingIntent.getBroadcast(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mDownloadHelper.shutDown();
	}

	/**
	 * Shows the "preparing" state and enters the foreground before the first progress callback
	 * arrives.
	 */
	private void beginNotification(int id) {
		if (isShowNotification) {
			Notification n = createNotification(id);
			n.contentIntent = getPedIntent("com.braroza.guide.ACTION_DOWNLOAD_BEGIN");
			n.contentView.setTextViewText(R.id.braroza_id_dn_tv_status, "准备下载");
			startForeground(id, n);
		}
	}

}
