/*
 * Stores the Application instance in a static field during onCreate, so getContext returns it
 * anywhere afterwards and returns null before then.
 */
package com.braroza;

import android.app.Application;
import android.content.Context;

import com.braroza.universal.utils.LogUtil;

public class App extends Application {
	private static Context sContext;

	@Override
	public void onCreate() {
		super.onCreate();
		sContext = this;
		LogUtil.d("App", "app on create ....>>>>>>");
	}

	public static Context getContext() {
		return sContext;
	}

}
