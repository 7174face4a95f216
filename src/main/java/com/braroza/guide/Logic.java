package com.braroza.guide;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.braroza.GlobalData;

/**
 * App-wide actions of the guide: one-time flags, leaving the app, opening other apps and the
 * system settings.
 */
public class Logic {

	private static final String SP_NAME = "guide_logic";
	private static final String KEY_MIUI_SETTING = "miui_setting_opened";

	private static SharedPreferences sp() {
		return GlobalData.sApplication.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * True the first time it is asked for a key (and after removeSpKey); every later call gives
	 * false.
	 */
	public static boolean isFirst(String key) {
		SharedPreferences sp = sp();
		boolean first = sp.getBoolean(key, true);
		if (first) {
			sp.edit().putBoolean(key, false).commit();
		}
		return first;
	}

	public static void removeSpKey(String key) {
		sp().edit().remove(key).commit();
	}

	public static void exitApp(Activity ac) {
		ac.moveTaskToBack(true);
		ac.finish();
	}

	/** Opens the game's page in the market app, so the user can download it. */
	public static void downApk(Context ctx, String packageName) {
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			ctx.startActivity(i);
		} catch (Exception e) {
			Toast.makeText(ctx, R.string.no_market, Toast.LENGTH_SHORT).show();
		}
	}

	public static boolean isMIUI() {
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			String v = (String) c.getMethod("get", String.class).invoke(null, "ro.miui.ui.version.name");
			return !TextUtils.isEmpty(v);
		} catch (Exception e) {
			return false;
		}
	}

	/** On MIUI the floating window has to be allowed in the app's settings, until the user went there. */
	public static boolean isNeedGotoMIUISetting() {
		return isMIUI() && !sp().getBoolean(KEY_MIUI_SETTING, false);
	}

	public static void openSelfSetting(Context ctx) {
		Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.parse("package:" + ctx.getPackageName()));
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(i);
		sp().edit().putBoolean(KEY_MIUI_SETTING, true).commit();
	}

	public static void openSharedFragment(Context ctx, String title, String content) {
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_SUBJECT, title);
		i.putExtra(Intent.EXTRA_TEXT, content);
		Intent chooser = Intent.createChooser(i, title);
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(chooser);
	}

	/** Copies the WeChat account to follow and opens WeChat. */
	public static void markWoDaWX(Context ctx) {
		mark(ctx, R.string.woda_wx_account, "com.tencent.mm");
	}

	/** Copies the QQ group to join and opens QQ. */
	public static void markWoDaQQ(Context ctx) {
		mark(ctx, R.string.woda_qq_account, "com.tencent.mobileqq");
	}

	private static void mark(Context ctx, int accountRes, String packageName) {
		String account = ctx.getString(accountRes);
		ClipboardManager cm = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setText(account);
		Intent i = ctx.getPackageManager().getLaunchIntentForPackage(packageName);
		if (i == null) {
			Toast.makeText(ctx, ctx.getString(R.string.account_copied, account), Toast.LENGTH_LONG).show();
			return;
		}
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(i);
	}
}
