package com.braroza.universal.utils;

import java.lang.Thread.UncaughtExceptionHandler;

import android.content.Context;

/**
 * The app's uncaught-exception handler: logs the crash, then hands it on to the handler that
 * was installed before (the platform's, which ends the process).
 */
public class CrashHandler implements UncaughtExceptionHandler {

	private static CrashHandler sInstance;
	private UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (sInstance == null) {
			sInstance = new CrashHandler();
		}
		return sInstance;
	}

	public void init(Context context) {
		mContext = context;
		UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		LogUtil.e("CrashHandler", "uncaught in " + thread.getName() + " of "
				+ (mContext == null ? "" : mContext.getPackageName()), ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
