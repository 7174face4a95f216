package com.braroza.wan.remote.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.braroza.service.CoreService;
import com.braroza.universal.utils.LogUtil;

/**
 * The background service of the ":core" process. It hosts CoreService (game scan and message
 * checks, started by CoreService's actions) and, on the app's commands in the "cmd" extra, keeps
 * the signed-in account and runs the upload configuration and motion checks.
 */
public class ScannerRemoteService extends Service {

	private static final String TAG = "ScannerRemoteService";

	public static final String ACTION_START = "com.braroza.start.guide.remote.service.wan";

	/** cmd 1: the app signed in, extras uid and token. */
	public static final int CMD_LOGIN = 1;

	/** cmd 6: the app was opened. */
	public static final int CMD_APP_START = 6;

	private static final String SP_NAME = "remote_service";

	private CoreService mCoreService;

	private SensorChecker mSensorChecker;

	public static void println(String msg) {
		LogUtil.d(TAG, msg);
	}

	public static String getUid(Context context) {
		return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString("uid", "");
	}

	public static String getToken_2(Context context) {
		return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString("token", "");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mCoreService = new CoreService(this);
		mCoreService.onCreate();
		mSensorChecker = new SensorChecker(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null) {
			return START_STICKY;
		}
		String action = intent.getAction();
		if (CoreService.ACTION_SCAN_START.equals(action) || CoreService.ACTION_SCAN_STOP.equals(action)
				|| CoreService.ACTION_NOTIFY_START.equals(action) || CoreService.ACTION_NOTIFY_STOP.equals(action)) {
			return mCoreService.onStartCommand(intent, flags, startId);
		}
		switch (intent.getIntExtra("cmd", 0)) {
		case CMD_LOGIN:
			getSharedPreferences(SP_NAME, MODE_PRIVATE).edit()
					.putString("uid", intent.getStringExtra("uid"))
					.putString("token", intent.getStringExtra("token")).commit();
			println("login uid " + intent.getStringExtra("uid"));
			UploadConfig.getInstance().checkConfig(this);
			break;
		case CMD_APP_START:
			UploadConfig.getInstance().checkConfig(this);
			mSensorChecker.registerChecker();
			break;
		default:
			break;
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		mSensorChecker.unRegisterChecker();
		mCoreService.onDestroy();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
