/*
 * Keeps an in-memory table of installed packages, filled once from PackageManager when the single
 * instance is built and then kept current by a receiver for package added and removed broadcasts.
 * Package names matching WODA_PACKAGE are also kept in a separate list. Lookups ask PackageManager
 * for packages missing from the table, and a separate check walks the running services looking for
 * a matching ":core" process that belongs to another package.
 */
package com.braroza.guide.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ScanHelper {

	private static final String TAG = ScanHelper.class.getSimpleName();

	/**
	 * String.matches needs the whole name to match, e.g. "com.braroza.guide.croc:core".
	 */
	private static final String WODA_CORE_SERVICE_PROCESS = "com.braroza.guide[.]?\\w*:core";

	/**
	 * Matches whole names such as "com.braroza.guide" or "com.braroza.guide.croc";
	 * "com.braroza.guide.a.b" fails because \w excludes the second dot.
	 */
	private static final String WODA_PACKAGE = "com.braroza.guide[.]?\\w*$";

	private static ScanHelper S_CANHELPER;

	private Context mContext;

	private ActivityManager mActivityManager;

	private HashMap<String, PackageInfo> mApps = new HashMap<String, PackageInfo>();

	private List<String> wodaPackages = new ArrayList<String>();

	private ApplicationStateReceiver mReceiver = new ApplicationStateReceiver();

	/**
	 * An Activity is swapped for its application context, since the singleton and its registered
	 * receiver outlive any one Activity.
	 */
	private ScanHelper(Context context) {

		if (context instanceof Activity) {
			mContext = context.getApplicationContext();
		} else {
			mContext = context;
		}

		mActivityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		scanInstallApps();
		// Registration keeps mApps and wodaPackages in step with later installs and removals until
		// unRegisterReceiver is called.
		registerReceiver();
	}

	public static ScanHelper getInstance(Context context) {
		if (S_CANHELPER == null) {
			synchronized (ScanHelper.class) {
				S_CANHELPER = new ScanHelper(context);
			}
		}
		return S_CANHELPER;
	}

	/**
	 * GET_PERMISSIONS makes each stored PackageInfo include the package's requested permissions.
	 */
	private void scanInstallApps() {
		List<PackageInfo> appList = mContext.getPackageManager()
				.getInstalledPackages(PackageManager.GET_PERMISSIONS);
		for (PackageInfo pi : appList) {
			String packageName = pi.packageName;
			mApps.put(packageName, pi);
			if (packageName.matches(WODA_PACKAGE)) {
				wodaPackages.add(packageName);
			}
		}
	}

	/**
	 * 通过包名获取应用程序信息，如果本地不存在则在系统总扫描
	 */
	public PackageInfo getPackageInfo(String packageName) {
		// A miss in the table is looked up in PackageManager; the result is returned but not
		// stored, and null comes back when the package is unknown or the lookup throws.
		PackageInfo pi = mApps.get(packageName);
		if (pi == null) {
			pi = ScanHelper.getPcakageInfoFromPackage(mContext, packageName);
		}
		return pi;
	}

	/**
	 * 获取已安装到设备上的woda包，默认只认包名为com.braroza.guide + 零个或一个'.'
	 * + 零个或多个数字，字母或下划线的为woda包
	 */
	public List<String> getWodaPackageNames() {
		// Returns the live list itself, which the receiver changes on installs and removals.
		return wodaPackages;
	}

	public boolean hasWodaCoreServiceStarted() {
		return hasServiceStarted(WODA_CORE_SERVICE_PROCESS);
	}

	/**
	 * 判断所有渠道包的包名+":core"是否已经运行
	 */
	public boolean hasServiceStarted(String service) {
		// Only the first 100 running services reported by the system are checked.
		List<ActivityManager.RunningServiceInfo> appProcessList = mActivityManager
				.getRunningServices(100);

		for (ActivityManager.RunningServiceInfo runningAppProcessInfo : appProcessList) {
			// 跳过本应用自身的core进程
			if (runningAppProcessInfo.process
					.equals(mContext.getPackageName() + ":core"))
				continue;
			// A service counts only if its process name matches the pattern, it is not restarting,
			// it has been started and it has a process id.
			if (runningAppProcessInfo.process.matches(service)
					&& runningAppProcessInfo.restarting == 0
					&& runningAppProcessInfo.started
					&& runningAppProcessInfo.pid != 0) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 检测目标包名是否已安装
	 */
	public boolean isInstalled(String packageName) {
		// Answers from the table alone, without asking PackageManager.
		return mApps.containsKey(packageName);
	}

	private void registerReceiver() {
		IntentFilter mfilter = new IntentFilter();
		mfilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		mfilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry a "package:" data URI, so without this scheme the filter would
		// match none of them.
		mfilter.addDataScheme("package");
		mContext.registerReceiver(mReceiver, mfilter);
	}

	public void unRegisterReceiver() {
		if (mReceiver != null) {
			mContext.unregisterReceiver(mReceiver);
		}
	}

	private class ApplicationStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			// The new package's PackageInfo is fetched fresh and stored only if the lookup
			// succeeds.
			if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
				Log.d(TAG, "application installed ...");
				Uri uri = intent.getData();
				String packageName = uri.getSchemeSpecificPart();// eg:
																	// com.braroza.guide.croc
				PackageInfo pi = ScanHelper.getPcakageInfoFromPackage(context,
						packageName);
				if (pi != null) {
					mApps.put(packageName, pi);
					if (packageName.matches(WODA_PACKAGE)) {
						wodaPackages.add(packageName);
					}
				}
			} else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
				Log.d(TAG, "application uninstalled ...");
				Uri uri = intent.getData();
				String packageName = uri.getSchemeSpecificPart();// eg:
																	// com.braroza.guide.croc
				mApps.remove(packageName);
				if (packageName.matches(WODA_PACKAGE)) {
					wodaPackages.remove(packageName);
				}
			}
		}
	}

	/**
	 * Returns null for a null context or when PackageManager throws, for example
	 * NameNotFoundException for an unknown package.
	 */
	private static PackageInfo getPcakageInfoFromPackage(Context ctx,
			String packageName) {
		PackageInfo pi = null;
		if (ctx == null) {
			return pi;
		}

		try {
			pi = ctx.getPackageManager().getPackageInfo(packageName,
					PackageManager.GET_PERMISSIONS);
		} catch (Exception e) {
		}
		return pi;
	}

}
