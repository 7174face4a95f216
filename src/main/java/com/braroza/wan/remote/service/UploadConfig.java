package com.braroza.wan.remote.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import com.braroza.utils.net.AbsResponseListener;
import com.braroza.utils.net.AbstShortConnect;
import com.braroza.utils.net.HttpRequestExt;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 数据上传设置
 * 
 */
public class UploadConfig {

	/**
	 * 只在wifi下
	 */
	public static final int WAY_ONLY_WIFI = 1;

	/**
	 * 无限制
	 */
	public static final int WAY_NO_LIMIT = 0;

	/**
	 * 上传数据的网络类型 key值
	 */
	public static final String UPLOAD_NET_WAY = "upload_net_way";

	public static final String UPLOAD_WAY = "upload_way";

	/**
	 * 上传数据保存时间 key值
	 */
	public static final String UPLOAD_DATA_SAVE = "upload_data_save";
	/**
	 * 是否有保存上传设置
	 */
	public static final String HAS_CHECK = "has_check";

	/**
	 * 上传配置文件名
	 */
	public static final String UPLOAD_CONFIG = "upload_config";

	/**
	 * 重力感应的检测频率
	 */
	public static final String UPLOAD_SENSOR_CHECK_RATE = "upload_sensor_check_rate";
	/**
	 * 上线的检测频率
	 */
	public static final String UPLOAD_ONLINE_CHECK_RATE = "upload_online_check_rate";

	/**
	 * 到达率检测频率
	 */
	public static final String UPLOAD_ARRIVE_CHECK_RATE = "upload_arrive_check_rate";

	/**
	 * 位置信息检测频率
	 */
	public static final String UPLOAD_LOCATION_CHECK_RATE = "upload_location_check_rate";

	/**
	 * 配置文件检测url
	 */
	public static final String UPLOAD_CONFIG_URL = "http://api.example/play/getConfig";

	/**
	 * 检测周期 毫秒
	 */
	private static final int CHECK_RATE = 24 * 60 * 60 * 1000;

	private static UploadConfig instance;

	private UploadConfig() {
	};

	public static UploadConfig getInstance() {
		if (instance == null) {
			instance = new UploadConfig();
		}
		return instance;
	}

	/**
	 * 取得上传网络设置
	 */
	public int getUploaddataNetWay(Context context) {
		return getSharedPreferences(context).getInt(UPLOAD_NET_WAY,
				WAY_NO_LIMIT);
	}

	/**
	 * 取得可上传的网络类型
	 */
	public int getUploaddataWay(Context context) {
		return getSharedPreferences(context).getInt(UPLOAD_WAY, WAY_ONLY_WIFI);
	}

	/**
	 * 取得上传数据的保存时间
	 */
	public int getUploaddataSaveTime(Context context) {
		return getSharedPreferences(context).getInt(UPLOAD_DATA_SAVE,
				WAY_NO_LIMIT);
	}

	/**
	 * 重力感应的检测频率 秒
	 */
	public int getUploadSensorCheckRate(Context context) {
		return getSharedPreferences(context).getInt(UPLOAD_SENSOR_CHECK_RATE,
				10);
	}

	/**
	 * 上线检测频率 秒
	 */
	public int getUploadOnlieCheckRate(Context context) {
		return getSharedPreferences(context).getInt(UPLOAD_ONLINE_CHECK_RATE,
				60);
	}

	/**
	 * 上传用户到达率检测频率
	 */
	public int getArriveCheckRate(Context context) {
		return getSharedPreferences(context).getInt(UPLOAD_ARRIVE_CHECK_RATE,
				2 * 60 * 60);
	}

	/**
	 * 上传位置信息检测频率
	 */
	public int getLocationCheckRate(Context context) {
		return getSharedPreferences(context).getInt(UPLOAD_LOCATION_CHECK_RATE,
				2 * 60 * 60);
	}

	/**
	 * 是否已经设置了上传配置项 true:已经上传配置表;false：没有上传配置表
	 */
	public boolean hasSave(Context context) {
		return getSharedPreferences(context).getBoolean(HAS_CHECK, false);
	}

	/**
	 * 取得上传配置表
	 */
	private synchronized SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences(UPLOAD_CONFIG, Context.MODE_PRIVATE);
	}

	/**
	 * 解析接口返回的参数
	 */
	public void parserJsonConfig(Context context, JSONObject obj) {
		JSONObject jsonData = obj.optJSONObject("data");
		if (jsonData == null || TextUtils.isEmpty(jsonData.toString())) {
			return;
		}
		int netWay = jsonData.optInt(UPLOAD_NET_WAY, WAY_NO_LIMIT);
		int SaveTime = jsonData.optInt(UPLOAD_DATA_SAVE, WAY_NO_LIMIT);
		int onlineCheckRate = positiveOrDefault(
				jsonData.optInt(UPLOAD_ONLINE_CHECK_RATE, 60), 60);

		int sensorCheckRate = positiveOrDefault(
				jsonData.optInt(UPLOAD_SENSOR_CHECK_RATE, 10), 10);
		int arriveCheckRate = positiveOrDefault(
				jsonData.optInt(UPLOAD_ARRIVE_CHECK_RATE, 2 * 60 * 60),
				2 * 60 * 60);
		int locationCheckRate = positiveOrDefault(
				jsonData.optInt(UPLOAD_LOCATION_CHECK_RATE, 2 * 60 * 60),
				2 * 60 * 60);

		int uploadWay = jsonData.optInt(UPLOAD_WAY, WAY_NO_LIMIT);

		getSharedPreferences(context).edit().putInt(UPLOAD_NET_WAY, netWay)
				.putInt(UPLOAD_DATA_SAVE, SaveTime)
				.putInt(UPLOAD_ONLINE_CHECK_RATE, onlineCheckRate)
				.putInt(UPLOAD_SENSOR_CHECK_RATE, sensorCheckRate)
				.putInt(UPLOAD_ARRIVE_CHECK_RATE, arriveCheckRate)
				.putInt(UPLOAD_LOCATION_CHECK_RATE, locationCheckRate)
				.putInt(UPLOAD_WAY, uploadWay).commit();
		notifyAllListener();
		ScannerRemoteService.println("解析数据上传参数设置");
	}

	private static int positiveOrDefault(int value, int defaultValue) {
		return value > 0 ? value : defaultValue;
	}

	private Context context;

	private Handler handler;

	private TimerTask mTimerTask;

	private Timer mTimer = new Timer("UploadConfig");

	/**
	 * 已保存配置且定时任务已存在时只打印下次执行时间，否则启动定时检测任务
	 */
	public void checkConfig(Context context) {
		if (!hasSave(context) || mTimerTask == null) {
			if (context != null) {
				this.context = context;
				if (mTimer != null) {
					mTimer.cancel();
				}
				mTimer = new Timer("");
				mTimerTask = getConfigTask();
				mTimer.schedule(mTimerTask, 0, CHECK_RATE);// 启动定时任务
			}
		} else {
			if (mTimerTask != null) {
				long time = mTimerTask.scheduledExecutionTime();
				ScannerRemoteService.println("未执行的时间：" + new Date(time));
			}
		}
	}

	/**
	 * 返回定时执行任务
	 */
	private TimerTask getConfigTask() {
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// 组合配置表 路径
				AbstShortConnect request = new HttpRequestExt(
						UPLOAD_CONFIG_URL);
				request.setRequestId(100);
				// 帐号
				request.setParam("uid",
						ScannerRemoteService.getUid(UploadConfig.this.context));
				// TOKEN
				request.setParam("token",
						ScannerRemoteService.getToken_2(UploadConfig.this.context));
				request.post(absResponseListener);
				ScannerRemoteService.println("检查数据上传参数设置");
			}
		};
		return task;
	}

	private AbsResponseListener absResponseListener = new AbsResponseListener() {

		@Override
		public void onSuccess(int requestId, JSONObject objResult) {
			ScannerRemoteService.println("检查数据上传参数设置成功:"+objResult);
			parserJsonConfig(UploadConfig.this.context, objResult);
			getSharedPreferences(UploadConfig.this.context).edit().putBoolean(HAS_CHECK, true)
					.commit();

		}

		@Override
		public void onError(int requestId, int errorCode, String message,
				JSONObject objResult) {
			ScannerRemoteService.println("检查数据上传参数设置失败:"+objResult);
			super.onError(requestId, errorCode, message, objResult);
		}

		@Override
		public boolean onNetBreak(int requestId) {
			return super.onNetBreak(requestId);
		}

		@Override
		public void onTimeout(int requestId,
				com.braroza.utils.net.AbstShortConnect request) {
			ScannerRemoteService.println("检查数据上传参数设置超时:");
			super.onTimeout(requestId, request);
		}
	};

	public void setOnCheckRateChangeListener(OnCheckRateChangeListener listener) {
		if (mListeners == null) {
			mListeners = new ArrayList<OnCheckRateChangeListener>(4);
		}
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void removeOnCheckRateChangeListener(
			OnCheckRateChangeListener listener) {
		if (mListeners != null && mListeners.contains(listener)) {
			mListeners.remove(listener);
		}
	}

	private void notifyAllListener() {
		if (mListeners != null && !mListeners.isEmpty()) {
			for (OnCheckRateChangeListener listener : mListeners) {
				listener.onCheckRateChanged();
			}
		}
	}

	private List<OnCheckRateChangeListener> mListeners;

	public interface OnCheckRateChangeListener {
		void onCheckRateChanged();
	}

}
