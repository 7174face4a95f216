package com.braroza.wan.remote.service;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;

/**
 * 存取白名单数据
 */
public class WhiteListUtils {

	public static final String WHITELIST = "w_";

	public static final String WHITE_LIST_DATA = "white_list_data";

	public WhiteListUtils(Context context) {
		mGameUpdateList = context.getSharedPreferences(WHITE_LIST_DATA,
				Context.MODE_PRIVATE);
	}

	public WhiteListUtils(Context context, JSONArray gamesArray) {
		mGameUpdateList = context.getSharedPreferences(WHITE_LIST_DATA,
				Context.MODE_PRIVATE);
		if (gamesArray == null || gamesArray.toString().equals("[]")) {
			return;
		}
		for (int i = 0; i < gamesArray.length(); i++) {
			if (gamesArray.optString(i) != null) {
				setWhiteList(gamesArray.optString(i), true);
			}
		}
	}

	private SharedPreferences mGameUpdateList;

	/**
	 * 保存数据
	 */
	public void setWhiteList(String packageName, boolean isUpdate) {
		mGameUpdateList.edit().putBoolean(packageName, isUpdate).commit();
	}

	/**
	 * 取得白名单配置表
	 */
	public static boolean getWhiteList(Context context, String packageName) {
		SharedPreferences mGameUpdateList = context.getSharedPreferences(
				WHITE_LIST_DATA, Context.MODE_PRIVATE);
		return mGameUpdateList.getBoolean(packageName, false);
	}

}
