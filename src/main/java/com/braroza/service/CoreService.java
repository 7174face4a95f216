/*
 * Holds the logic of an Android Service that forwards its lifecycle calls here. Start intents with
 * the scan or notify action map to ServiceTask objects (GameProcessMonitorTask or CheckTask),
 * created on first use and kept in a static map keyed by start action; stop actions are turned
 * into the matching start key. When a single-version build finds another core service running, it
 * schedules stopSelf on a background handler thread after 10 seconds instead of running tasks. In
 * a non-single build, onCreate broadcasts SHUT_DOWN to the other related packages.
 */
package com.braroza.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.braroza.GlobalData;
import com.braroza.guide.utils.ScanHelper;
import com.braroza.guide.utils.SingleVersionHelper;
import com.braroza.universal.utils.LogUtil;

import java.util.HashMap;
import java.util.List;

public class CoreService {
	public static final String ACTION_SCAN_START = "com.braroza.guide.action.SCAN_TASK_START2";
	public static final String ACTION_SCAN_STOP = "com.braroza.guide.action.SCAN_TASK_STOP2";
	/**
	 * Only the two start actions are used as map keys; the stop actions are translated to them.
	 */
	public static final String ACTION_NOTIFY_START = "com.braroza.guide.action.NOTIFY_START2";
	public static final String ACTION_NOTIFY_STOP = "com.braroza.guide.action.NOTIFY_STOP2";
	private static final int STOP_SERVICE = 1;
	private static final String TAG = CoreService.class.getSimpleName();

	/**
	 * Static, so tasks outlive a single CoreService object within the process.
	 */
	private static final HashMap<String, ServiceTask<String>> sTasks = new HashMap<String, CoreService.ServiceTask<String>>();

	public static interface ServiceTask<Param> {
		void onStart(Param param);
		void onStop(Param param);
	}

	/**
	 * The wrapped service; stopSelf, broadcasts and package lookups all go through it.
	 */
	private Service context;

	public CoreService(Service context) {
		this.context = context;
	}

	/**
	 * Set in onCreate and used by handleSameService and onDestroy, so onCreate must run before
	 * them.
	 */
	private volatile ServiceHandler mServiceHandler;
	private volatile Looper mServiceLooper;

	public void onCreate() {

		HandlerThread thread = new HandlerThread(
				"CoreService : " + context.getPackageName());
		thread.start();

		mServiceLooper = thread.getLooper();
		mServiceHandler = new ServiceHandler(mServiceLooper);

		ScanHelper helper = ScanHelper.getInstance(context
				.getApplicationContext());
		boolean started = helper.hasWodaCoreServiceStarted();

		boolean single = SingleVersionHelper.isSingleVersion(context);

		// The early return skips checkProgress; the delayed message makes ServiceHandler call
		// stopSelf.
		if (started && single) {
			mServiceHandler.sendEmptyMessageDelayed(STOP_SERVICE, 10 * 1000);
			LogUtil.d(TAG,
					"on crate detected other woda core service running . stop self ...");
			return;
		}

		LogUtil.d(TAG, "################ Core service on Create ############## ===> " + sTasks.hashCode());

		checkProgress();

	}
	
	/**
	 * Sends SHUT_DOWN to every related package except this app's own.
	 */
	private void checkProgress() {
		boolean single = SingleVersionHelper.isSingleVersion(context);
		if (!single) {
			List<String> packages = ScanHelper.getInstance(context).getWodaPackageNames();
			for (String packageName : packages) {
				if (!context.getPackageName().equals(packageName)) {
					LogUtil.d(TAG, "### send shutdown broadcast target : " + packageName + "###");
					Intent i = new Intent("com.braroza.guide.SHUT_DOWN");
					i.setPackage(packageName);
					context.sendBroadcast(i);
				}
			}
		}
	}

	/**
	 * Returns START_NOT_STICKY when another service is running, else START_REDELIVER_INTENT so the
	 * system redelivers the last intent if it restarts the service.
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {

		boolean allowContinue = handleSameService();

		if (!allowContinue) {
			return android.app.Service.START_NOT_STICKY;
		}
	
		handleCommand(intent);
		return android.app.Service.START_REDELIVER_INTENT;

	}

	private boolean handleSameService() {
		ScanHelper helper = ScanHelper.getInstance(context
				.getApplicationContext());
		boolean started = helper.hasWodaCoreServiceStarted();
		boolean single = SingleVersionHelper.isSingleVersion(context);

		boolean isStarted = true;

		if (started && single) {
			// Removing first resets the 10-second timer instead of queuing a second stop.
			mServiceHandler.removeMessages(STOP_SERVICE);
			mServiceHandler.sendEmptyMessageDelayed(STOP_SERVICE, 10 * 1000);
			LogUtil.d(TAG,
					"handle command detected other woda core service running . stop self ...");
			isStarted = false;
		}
		LogUtil.d(TAG, "########## handle command other service started ? " + (!isStarted) + " ###########");
		return isStarted;

	}

	/**
	 * Order: the handler looper quits, tasks are stopped, then the process is killed.
	 */
	public void onDestroy() {
		
		mServiceLooper.quit();

		stopTasks();

		LogUtil.d(TAG, "prepare kill process package = " + context.getPackageName());

		android.os.Process.killProcess(android.os.Process.myPid());

		LogUtil.d(TAG,
				"############### core service stop... ################");

		try {
			ScanHelper.getInstance(context.getApplicationContext())
					.unRegisterReceiver();
		} catch (Exception e) {
			LogUtil.d(TAG, "unregister receiver error", e);
		}

	}

	private final class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			LogUtil.d(TAG, "receive stop self message");
			context.stopSelf();
		}
	}

	/**
	 * Passes the start actions as params, the same keys CheckTask uses to find its checker.
	 */
	private void stopTasks() {
		LogUtil.d(TAG, "prepare stop all task : " + sTasks.size() + " hash : " + sTasks.hashCode());
		ServiceTask<String> notifyTask = sTasks.get(ACTION_NOTIFY_START);
		ServiceTask<String> scanTask = sTasks.get(ACTION_SCAN_START);

		if (notifyTask != null) {
			LogUtil.d(TAG, "prepare stop notify task ...");
			notifyTask.onStop(ACTION_NOTIFY_START);
		}
		if (scanTask != null) {
			LogUtil.d(TAG, "prepare stop scanTask ...");
			scanTask.onStop(ACTION_SCAN_START);
		}
	}

	private void handleCommand(Intent intent) {

		// Actions other than the four constants are ignored.
		final String action = intent.getAction();

		if (ACTION_SCAN_START.equals(action)) {
			handleStart(action);
		} else if (ACTION_NOTIFY_START.equals(action)) {
			handleStart(action);
		} else if (ACTION_SCAN_STOP.equals(action)) {
			handleStop(ACTION_SCAN_START);
		} else if (ACTION_NOTIFY_STOP.equals(action)) {
			handleStop(ACTION_NOTIFY_START);
		}

	}

	private void handleStart(String action) {
		ServiceTask<String> task = sTasks.get(action);

		if (task == null) {
			// obtainTask returns null for other actions, but only the two start actions reach
			// here.
			task = obtainTask(action);
			sTasks.put(action, task);
		}

		task.onStart(action);

	}

	private ServiceTask<String> obtainTask(String action) {

		if (ACTION_NOTIFY_START.equals(action)) {
			return new CheckTask(context.getApplicationContext());
		}

		if (ACTION_SCAN_START.equals(action)) {
			return new GameProcessMonitorTask(context.getApplicationContext());
		}

		return null;
	}

	private void handleStop(String action) {
		ServiceTask<String> task = sTasks.get(action);
		if (task != null) {
			task.onStop(action);
		}
	}

	/**
	 * Single and not started: start. Not single: always start. Single and already started: only
	 * log.
	 */
	public static void startCoreService(Context ctx) {

		boolean isSingle = SingleVersionHelper.isSingleVersion(ctx);

		ScanHelper helper = ScanHelper.getInstance(ctx.getApplicationContext());
		boolean started = helper.hasWodaCoreServiceStarted();

		if (isSingle && !started) {
			startCoreProcess(ctx);
		} else if (!isSingle) {
			LogUtil.d(TAG,
					"################ this is Full version prepare start core service ################");
			startCoreProcess(ctx);
		} else {
			LogUtil.d(TAG,
					"################ this is single version service other service started...################");
		}

	}
	
	/**
	 * Stops the service through each intent, both addressed to this app's own package.
	 */
	public static void stopCoreProcess(Context ctx) {
		LogUtil.d(TAG,
		"############### core service started... ################");

		Intent i1 = new Intent(ACTION_NOTIFY_START);
		Intent i2 = new Intent(ACTION_SCAN_START);

		i1.setPackage(GlobalData.sApplication.getPackageName());
		i2.setPackage(GlobalData.sApplication.getPackageName());
		
		ctx.stopService(i1);
		ctx.stopService(i2);
	}

	private static void startCoreProcess(Context ctx) {

		LogUtil.d(TAG,
				"############### core service started... ################");

		Intent i1 = new Intent(ACTION_NOTIFY_START);
		Intent i2 = new Intent(ACTION_SCAN_START);

		// Both intents are limited to this app's package, so they do not reach other installed
		// copies.
		i1.setPackage(GlobalData.sApplication.getPackageName());
		i2.setPackage(GlobalData.sApplication.getPackageName());
		
		ctx.startService(i1);
		ctx.startService(i2);

	}
}
