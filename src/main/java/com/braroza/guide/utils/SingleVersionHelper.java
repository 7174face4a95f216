package com.braroza.guide.utils;

import android.content.Context;

import com.braroza.guide.data.ConfigurationData;

/**
 * The single version is a build of the guide for one game, under a package of its own; the full
 * version is the one under ConfigurationData's package name.
 */
public class SingleVersionHelper {

	public static boolean isSingleVersion(Context context) {
		return !ConfigurationData.getFullVersionPackageName().equals(context.getPackageName());
	}

	/** Where the full version's apk is downloaded from. */
	public static String getDownloadUrl() {
		return "http://downloads.example/apk/" + ConfigurationData.getFullVersionPackageName() + ".apk";
	}
}
