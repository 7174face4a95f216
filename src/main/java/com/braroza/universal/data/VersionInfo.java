/*
 * Holds the reply of a version check. parse fills every field from a JSON object and returns this
 * same instance, cast to the type the caller asks for.
 */
package com.braroza.universal.data;

import com.braroza.utils.net.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionInfo implements JsonParser
{

	/**
	 * 是否有新版本
	 */
	public boolean haveNewVersion;

	/**
	 * 是否强制更新
	 */
	public boolean mustUpdate;

	/**
	 * 资源文件压缩包下载路径
	 */
	public String zipUrl;

	/**
	 * 资源文件压缩包大小
	 */
	public int zipSize;

	/**
	 * 新版APK下载路径
	 */
	public String apkUrl;

	/**
	 * APK大小
	 */
	public int apkSize;

	/**
	 * 版本号
	 */
	public int version;

	/**
	 * 更新内容描述
	 */
	public String updateContent;

	/**
	 * 更新时间
	 */
	public String updateTime;

	/**
	 * 解析版本更新详情信息
	 * 
	 * @param jo
	 *            JSON数据
	 * @return 版本更新信息
	 * @throws JSONException
	 */
	@Override
	public <T extends JsonParser> T parse(JSONObject jo) throws JSONException
	{
		// The two flags are true only when the value is 1; any other value, or a missing key,
		// gives false.
		haveNewVersion = jo.optInt("haveNewVersion", 0) == 1;
		mustUpdate = jo.optInt("mustUpdate", 0) == 1;
		zipUrl = jo.optString("zipUrl", "");
		zipSize = jo.optInt("zipSize", 0);
		apkUrl = jo.optString("apkUrl", "");
		apkSize = jo.optInt("apkSize", 0);
		version = jo.optInt("version", 0);
		updateContent = jo.optString("updateContent", "");
		updateTime = jo.optString("updateTime", "");
		// The cast is unchecked: if the caller's T is not VersionInfo, the ClassCastException
		// appears at the call site.
		return (T) this;
	}
}
