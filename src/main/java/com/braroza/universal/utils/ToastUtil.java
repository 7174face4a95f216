/*
 * Shows a short message in a custom toast layout, but only while this app's package owns the top
 * activity of the most recent running task. Every public helper funnels into one synchronized
 * method and differs only in gravity and duration. The int overload resolves a string resource
 * first. A single static Toast is created on first use and then reused, with a freshly inflated
 * view set on it for each message.
 */
package com.braroza.universal.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.braroza.R;

import java.util.List;

public class ToastUtil {

	public ToastUtil() {

	}

	private static Toast toast = null;

	/**
	 * Static synchronized, so calls run one at a time and cannot both see a null toast and each
	 * create one.
	 */
	private static synchronized void showToast(Context context, String msg, int gravity, int time) {
		if(isRunning(context)) {
			// A new layout is inflated with no parent on every call and replaces the toast's
			// previous view, so the reused Toast never shows stale text.
			View layout = LayoutInflater.from(context).inflate(R.layout.braroza_toast_layout, null);

			TextView text = (TextView) layout.findViewById(R.id.text);

			text.setText(msg);
			// Created lazily from the first caller's context; all later calls reuse that instance,
			// whatever context they pass.
			if(toast == null) {
				toast = new Toast(context);

			}
			// The 100-pixel y offset moves the toast away from the gravity edge.
			toast.setGravity(gravity, 0, 100);
			toast.setDuration(time);
			toast.setView(layout);
			toast.show();	
		}
		
	}

	public static void showToastBottomShort(Context context, String msg) {
		// Gives centred gravity and passes the raw value 300 as the duration instead of a Toast
		// length constant.
		showToast(context, msg, Gravity.CENTER, 300);
	}

	public static void showToastBottomLong(Context context, String msg) {
		showToast(context, msg, Gravity.BOTTOM, Toast.LENGTH_LONG);
	}
	public static void showToastCenterShort(Context context, String msg) {
		showToast(context, msg, Gravity.CENTER, Toast.LENGTH_SHORT);
	}
	public static void showToastCenterShort(Context context, int resId) {
		String msg = context.getResources().getString(resId);
		showToast(context, msg, Gravity.CENTER, Toast.LENGTH_SHORT);
	}
	public static void showToastCenterLong(Context context, String msg) {
		showToast(context, msg, Gravity.CENTER, Toast.LENGTH_LONG);
	}
	public static void showToastTopShort(Context context, String msg) {
		showToast(context, msg, Gravity.TOP, Toast.LENGTH_SHORT);
	}
	public static void showToastTopLong(Context context, String msg) {
		showToast(context, msg, Gravity.TOP, Toast.LENGTH_LONG);
	}

	//如果当前应用程序不在前端，不显示提示
	private static boolean isRunning(Context ctx) {
		  ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		  // Requesting at most one task returns only the most recent task, whose top activity is
		  // checked.
		  List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
		  // An empty list counts as not in the foreground, so no toast is shown.
		  if (list.size() > 0) {
			  return ctx.getPackageName().equals(list.get(0).topActivity.getPackageName());
		  }
		   return false;
		}

}
