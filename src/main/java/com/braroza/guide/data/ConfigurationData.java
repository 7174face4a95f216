/*
 * Fetches configuration from a remote endpoint and hands the JSON reply to a caller-supplied
 * callback. The static config entry creates an instance and stores the callback. It then posts a
 * request tagged with the channel, game version and SDK version from GlobalData. The callback must
 * be set before updateConfiguration, because the response listener reads the field only when the
 * reply arrives.
 */
package com.braroza.guide.data;

import com.braroza.GlobalData;
import com.braroza.utils.net.AbsResponseListener;
import com.braroza.utils.net.CacheType;
import com.braroza.utils.net.HttpRequestExt;

import org.json.JSONObject;

public class ConfigurationData {

	/**
	 * 获取We达配置信息
	 */
	private final static String URL_WODA_CONFIGURATION = "http://api.sample.example/strategy/getWodaConfig";

	public ConfigurationCallback config;

	public static interface ConfigurationCallback {
		public void onConfigUpdate(JSONObject result);
	}

	public static void config(ConfigurationCallback callback) {
		ConfigurationData config = new ConfigurationData();
		config.setOnConfigurationUpdate(callback);
		config.updateConfiguration();
	}

	/**
	 * 设置配置更新回调.
	 * 
	 * @param callback
	 *            回调
	 */
	private void setOnConfigurationUpdate(ConfigurationCallback callback) {
		this.config = callback;
	}

	/**
	 * 生成请求对象.
	 * 
	 * @return A HttpRequestExt request and you can add more params before invoke
	 *         request's #post
	 */
	private HttpRequestExt getReq() {
		return new HttpRequestExt(URL_WODA_CONFIGURATION);
	}

	/**
	 * 获取配置.
	 */
	public void updateConfiguration() {
		HttpRequestExt request = getReq();
		request.setCacheType(CacheType.EVERY_REQUEST);
		request.setParam("channel", GlobalData.channel);
		request.setParam("gameVersion", GlobalData.gameVersion);
		request.setParam("sdkVersion", GlobalData.sdkVersion);
		request.setDoubleCache(true);
		request.post(new AbsResponseListener() {

			@Override
			public void onSuccess(int requestId, JSONObject objResult) {
				// The callback is invoked only from onSuccess and only with a non-null result; a
				// null callback silently drops the reply.
				if (config != null && objResult != null) {
					config.onConfigUpdate(objResult);
				}
			}
		});
	}

	/**
	 * 获取全版的包.
	 * 
	 * @return package name
	 */
	public static String getFullVersionPackageName() {
		// Returned as a constant with no lookup; it equals this code's own base package.
		return "com.braroza.guide";
	}

}
