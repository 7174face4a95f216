package com.braroza.universal.utils;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.braroza.GlobalData;
import com.braroza.download.KalaDownloader;
import com.braroza.openapi.BraroZaApi;

/**
 * Logging under the app's tag, network state, dates and sizes for display, and starting other
 * screens and apps.
 */
public class SystemUtils {

	private static final String TAG = GlobalData.TAG;
	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	public static void println(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void debug(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void d(String tag, String format, Object... args) {
		Log.d(tag, format(format, args));
	}

	public static void d(String format, Object... args) {
		Log.d(TAG, format(format, args));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void e(String tag, String format, Object... args) {
		Log.e(tag, format(format, args));
	}

	public static void i(String tag, String format, Object... args) {
		Log.i(tag, format(format, args));
	}

	public static void v(String tag, String format, Object... args) {
		Log.v(tag, format(format, args));
	}

	private static String format(String format, Object... args) {
		return args == null || args.length == 0 ? String.valueOf(format) : String.format(format, args);
	}

	private static NetworkInfo getActiveNetwork() {
		if (GlobalData.sApplication == null) {
			return null;
		}
		ConnectivityManager cm = (ConnectivityManager) GlobalData.sApplication
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean networkAvailable() {
		NetworkInfo info = getActiveNetwork();
		return info != null && info.isConnected();
	}

	/**
	 * "wifi", "2g" (GPRS, EDGE, CDMA), "3g" (other mobile subtypes), or "" without a connection.
	 */
	public static String getNetworkSubType() {
		NetworkInfo info = getActiveNetwork();
		if (info == null || !info.isConnected()) {
			return "";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		int sub = info.getSubtype();
		if (sub == TelephonyManager.NETWORK_TYPE_GPRS || sub == TelephonyManager.NETWORK_TYPE_EDGE
				|| sub == TelephonyManager.NETWORK_TYPE_CDMA) {
			return "2g";
		}
		return "3g";
	}

	/** Free space of the external storage in MB. */
	public static long getSDCardFreeSize() {
		StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return sf.getAvailableBytes() / 1024 / 1024;
	}

	/** Size in MB with two decimals, e.g. 1.5f gives "1.50". */
	public static String formatNum(float num) {
		return new DecimalFormat("0.00").format(num);
	}

	/**
	 * A message time (ms) for display against the server's time ("yyyy-MM-dd HH:mm:ss", or now
	 * when absent): "HH:mm" on the same day, "MM-dd HH:mm" in the same year, else the date.
	 */
	public static String DatetoString(long time, String serverTime) {
		return DatetoString(new SimpleDateFormat(TIME_FORMAT, Locale.getDefault()).format(new Date(time)),
				serverTime);
	}

	public static String DatetoString(String time, String serverTime) {
		SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMAT, Locale.getDefault());
		try {
			Calendar t = Calendar.getInstance();
			t.setTime(sdf.parse(time));
			Calendar now = Calendar.getInstance();
			if (!TextUtils.isEmpty(serverTime)) {
				now.setTime(sdf.parse(serverTime));
			}
			String pattern = "yyyy-MM-dd";
			if (t.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
				pattern = t.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR) ? "HH:mm"
						: "MM-dd HH:mm";
			}
			return new SimpleDateFormat(pattern, Locale.getDefault()).format(t.getTime());
		} catch (Exception e) {
			return time;
		}
	}

	/**
	 * The intent for a screen named by its class; params is a JSON object whose keys become
	 * extras (an array of strings, an int, or else a string), or any other text, which goes in
	 * the "param" extra. Null for an unknown class or none
	 * (a message without a page).
	 */
	public static Intent getTargetIntent(Context ctx, String className, String params) {
		if (TextUtils.isEmpty(className)) {
			return null;
		}
		Intent intent;
		try {
			intent = new Intent(ctx, Class.forName(className));
		} catch (ClassNotFoundException e) {
			LogUtil.w(TAG, "no such screen: " + className);
			return null;
		}
		if (!TextUtils.isEmpty(params)) {
			try {
				JSONObject json = new JSONObject(params);
				for (Iterator<String> it = json.keys(); it.hasNext();) {
					String key = it.next();
					Object value = json.get(key);
					if (value instanceof JSONArray) {
						String[] values = new String[((JSONArray) value).length()];
						for (int i = 0; i < values.length; i++) {
							values[i] = ((JSONArray) value).getString(i);
						}
						intent.putExtra(key, values);
					} else if (value instanceof Integer) {
						intent.putExtra(key, (Integer) value);
					} else {
						intent.putExtra(key, String.valueOf(value));
					}
				}
			} catch (Exception e) {
				intent.putExtra("param", params);
			}
		}
		if (!(ctx instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		return intent;
	}

	/** Starts an installed app by its launcher intent; false when it isn't installed. */
	public static boolean openApp(Context ctx, String packageName) {
		Intent intent = TextUtils.isEmpty(packageName) ? null : ctx.getPackageManager()
				.getLaunchIntentForPackage(packageName);
		if (intent == null) {
			return false;
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
		return true;
	}

	public static void openGameApp(Context ctx, String packageName, int gameId) {
		if (!openApp(ctx, packageName)) {
			ToastUtil.showToastCenterShort(ctx, "游戏未安装");
		}
	}

	/** Shows the icon at url in a list row's image view. */
	public static void setListPortrait(View parent, ImageView view, int position, String url) {
		ImageLoaderFactory.getInstance().createImageLoader(view.getContext()).displayImage(url, view);
	}

	public static void reportAction(float rate, String page, String action, int actionNo, String param) {
		BraroZaApi.getInstance().reportAction(rate, page, action, actionNo, param);
	}

	/** Hands the apk downloaded from url to the package installer. */
	public static void instatllApp(Context ctx, String url, int gameId) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(KalaDownloader.getFileName(url))),
				"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}

	/**
	 * Installs the apk downloaded from url silently with root ("pm install -r"), waiting at most
	 * timeout ms; without root, or when that fails, the package installer takes it.
	 */
	public static void execRootInstallCommand(Context ctx, String url, int timeout) {
		try {
			Process p = Runtime.getRuntime().exec(new String[] { "su", "-c",
					"pm install -r " + KalaDownloader.getFileName(url) });
			if (p.waitFor(timeout, java.util.concurrent.TimeUnit.MILLISECONDS) && p.exitValue() == 0) {
				return;
			}
			p.destroy();
		} catch (Exception e) {
			LogUtil.w(TAG, "root install failed: " + e);
		}
		instatllApp(ctx, url, 0);
	}

	/** Shows the message of a server's error reply ("msg"). */
	public static void HandlerBrarozaError(Context ctx, JSONObject json, String defaultMsg, boolean isLong) {
		String msg = json == null ? defaultMsg : json.optString("msg", defaultMsg);
		if (!TextUtils.isEmpty(msg)) {
			if (isLong) {
				ToastUtil.showToastCenterLong(ctx, msg);
			} else {
				ToastUtil.showToastCenterShort(ctx, msg);
			}
		}
	}
}
