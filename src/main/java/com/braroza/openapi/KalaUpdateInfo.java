/*
 * Parses one update-check reply into read-only fields. Built-in defaults cover the app id, name,
 * icon and package name when the reply omits them.
 */
package com.braroza.openapi;

import org.json.JSONException;
import org.json.JSONObject;

public class KalaUpdateInfo {

	private int appId = 10000;
	private String name="考拉游戏世界";
	private String icon="braroza";
	private String packageName = "com.braroza.client";
	private boolean isMustUpdate;
	private String apkUrl;
	private int apkSize = 0;
	private String updateContent;
	private String latestVersion;
	private boolean haveNewVersion = false;
	private String versionName = "";
	private int versionCode = 0;
	

	/**
	 * mustUpdate is true for any non-zero value, but haveNewVersion is true only for exactly 1, so
	 * a reply with 2 in both sets the forced flag without a new version. A missing versionName,
	 * apkUrl or text field becomes an empty string, and a missing version becomes 0.
	 */
	public KalaUpdateInfo(JSONObject json) {
		appId = json.optInt("appId", appId);
		name = json.optString("appName", name);
		versionName = json.optString("versionName");
		versionCode = json.optInt("version");
		isMustUpdate = json.optInt("mustUpdate", 0) == 0 ? false : true;
		apkUrl = json.optString("apkUrl");
		updateContent = json.optString("updateContent");
		latestVersion = json.optString("latestVersion");
		apkSize = json.optInt("apkSize", 0);
		haveNewVersion = json.optInt("haveNewVersion", 0) == 1 ? true : false;
		
		icon = json.optString("icon",icon);
		packageName = json.optString("packageName", packageName);
	}
	
	public String getPackageName(){
		return packageName;
	}
	
	public String getName(){
		return name;
	}
	
	public String getIcon(){
		return icon;
	}

	public int getAppId() {
		return appId;
	}

	public boolean isMustUpdate() {
		return isMustUpdate;
	}

	public String getApkUrl() {
		return apkUrl;
	}

	public int getApkSize() {
		return apkSize;
	}

	public String getUpdateContent() {
		return updateContent;
	}

	public String getLatestVersion() {
		return latestVersion;
	}
	
	public boolean haveNewVersion() {
		return haveNewVersion;
	}
	
	public String getVersionName(){
		return versionName;
	}
	
	public int getVersionCode(){
		return versionCode;
	}

	/**
	 * Throws JSONException when the text is not a JSON object.
	 */
	public KalaUpdateInfo(String jsonText) throws JSONException {
		this(new JSONObject(jsonText));
	}
}
