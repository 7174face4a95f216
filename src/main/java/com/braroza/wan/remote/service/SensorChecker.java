package com.braroza.wan.remote.service;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 感应器检测相关 
 * 包循环检测，查看是否在运动 
 * 
 */
public class SensorChecker implements UploadConfig.OnCheckRateChangeListener {

	/**
	 * X轴传感器的值 y轴传感器的值 Z轴传感器的值
	 */

	private float lastX;
	private float lastY;
	private float lastZ;
	// 用户事件触发的同时，即时的传感器数值

	/**
	 * 默认检测精度 可调节
	 */
	private float accuracy = 0.18f;
	private boolean isMove = false;

	/**
	 * 是否一直是静止的
	 */
	private boolean isWast;
	private SensorManager mSensorMgr;
	private Sensor mSensor;
	private Context context;
	private Timer mTimer;
	private long time = 0;
	/**
	 * 检测时间间隔
	 */
	private long delayTime = 20000;

	public SensorChecker(Context context) {
		mSensorMgr = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);// 获得传感器管理器
		mSensor = mSensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);// 获得重力感应器
		this.context = context;
		UploadConfig.getInstance().setOnCheckRateChangeListener(this);

	}

	// 获得重力感应
	private SensorEventListener mEventListener = new SensorEventListener() {
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				// 设置用户事件触发的同时，即时的传感器数值
				float xValue = event.values[0];
				float yValue = event.values[1];
				float zValue = event.values[2];

				// 需要在检测周期之前判断是否移动过，平躺或者是倾斜调用移动监听
				if (Math.abs(lastX - xValue) > accuracy) {
					lastX = xValue;
					lastY = yValue;
					lastZ = zValue;
					isMove = true;

				} else if (Math.abs(lastY - yValue) > accuracy) {
					lastX = xValue;
					lastY = yValue;
					lastZ = zValue;
					isMove = true;
				} else if (Math.abs(lastZ - zValue) > accuracy) {
					lastX = xValue;
					lastY = yValue;
					lastZ = zValue;
					isMove = true;
				} else {
					lastX = xValue;
					lastY = yValue;
					lastZ = zValue;
					// 如果触发了定时器且没有检测到移动为静止
					isWast = true;
				}

			}
		}
	};

	/**
	 * 注册监听
	 */
	public void registerChecker() {
		if (mSensorMgr != null && mSensor != null) {

			mSensorMgr.registerListener(mEventListener, mSensor,
					SensorManager.SENSOR_DELAY_UI);
			check();
			ScannerRemoteService.println("注册了……");
		}
	}

	/**
	 * 取消监听
	 * 
	 * @return 返回无效时间
	 */
	public long unRegisterChecker() {
		long time = 0;
		if (mSensorMgr != null) {
			mSensorMgr.unregisterListener(mEventListener, mSensor);
			ScannerRemoteService.println("注销了……");
			time = unCheck();
		}
		return time;
	}

	private void check() {
		unCheck();
		time = 0;
		mTimer = new Timer();
		mTimer.schedule(getNewTast(), delayTime, delayTime);
	}

	private long unCheck() {

		// 关闭定时器与异步任务
		if (isWast) {
			isWast = false;
		}

		isMove = false;
		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = null;
		return getInvalidTime();
	}

	/**
	 * @return 返回在这段时间内手机保持静止的时间
	 */
	public long getInvalidTime() {

		return time * delayTime;
	}

	/**
	 * 创建一个新的定时任务
	 */
	private TimerTask getNewTast() {
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				if (!isMove) {
					time++;
					ScannerRemoteService.println("手机静止了……");
				} else {
					ScannerRemoteService.println("手机动了……");
				}
				isMove = false;
				isWast = false;
			}
		};
		return task;
	}

	@Override
	public void onCheckRateChanged() {
		int time = UploadConfig.getInstance().getUploadSensorCheckRate(context);
		if (time > 0) {
			delayTime = time * 1000L;
		}
		ScannerRemoteService.println("重力感应的检测频率：" + delayTime);
	}
}
