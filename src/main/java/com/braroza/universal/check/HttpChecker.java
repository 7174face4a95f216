/*
 * Polls a server for messages on a dedicated daemon thread. onCheck queues a trigger when both uid
 * and token are set. The thread takes each trigger, runs a FetchLogic request, broadcasts any
 * returned messages within this app's package and records the open talk count.
 * getNextCheckInterval turns network type, connectivity and that count into the next delay, which
 * the alarm manager uses to re-arm its timer. The started flag has its own lock.
 */
package com.braroza.universal.check;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.braroza.KalaContext;
import com.braroza.service.MainTaskService;
import com.braroza.universal.logic.FetchLogic;
import com.braroza.universal.logic.response.FetchResponse;
import com.braroza.universal.utils.LogUtil;
import com.braroza.universal.utils.SystemUtils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class HttpChecker implements Checker {
	private static final String TAG = HttpChecker.class.getSimpleName();

	public static final String HTTP_CHECKER_ACTION = "com.braroza.im.ACTION_HTTP_CHECKER";
	private static final int TALK_WEIGHTED_VALUE = 2;
	// 系统定时间隔
	public static final int MIN_INTERVAL = 1000; // 最小基本时间
	public static final int MAX_INTERVAL = 60000;// 基本最大间隔时间。
	public static final int MAX_TIMEOUT_WEIGHTED = 6; // 最大超时设定
	public static final int MIN_TIMEOUT_WEIGHTED = 1;

	public static final int MIN_2G_INTERVAL = 9000; // 2g 情况下
	public static final int MIN_3G_INTERVAL = 2000; // 3g下最小默认值

	/**
	 * Decaying copy of the talk count, updated on each interval calculation.
	 */
	private int mTalkCountWeighted; 

	private Lock mLock = new ReentrantLock();
	private boolean mIsStarted = false;
	// 行为
	private CheckThread mCheckThread;
	private Reschedulable mReschedulable;
	private int mCurrentTalkCount; // 当前对话中是否存在有未回答的问题的个数

	private FetchLogic mLogic;
	
	public HttpChecker() {
		mLogic = new FetchLogic();
	}
    //事件
	private LinkedBlockingQueue<String> checkTrigger = new LinkedBlockingQueue<String>();


	@Override
	public void onStart() {
		if (isStart()) {
			LogUtil.d(TAG, "HttpChecker alread started ingore this opt...");
			return;
		}
		setStartStatus(true);
		// The thread is created only if none exists, so a restart after a single onStop reuses the
		// thread that is still running.
		if (mCheckThread == null) {
			mCheckThread = new CheckThread();
			mCheckThread.setDaemon(true);
			mCheckThread.setName("FetchMessage Thread");
			mCheckThread.start();
		}

		LogUtil.d(TAG, "HttpChecker start ....");
	}

	@Override
	public void onResume() {

	}

	@Override
	public void onStop() {
		// A first call only clears the flag and leaves the thread waiting for triggers. The thread
		// is interrupted and dropped only when onStop is called while already stopped.
		if (isStart()) {
			setStartStatus(false);
			return;
		} else {
			LogUtil.d(TAG, "HttpChecker alread stoped ingore this opt...");
			if (mCheckThread != null) {
				mCheckThread.interrupt();
				mCheckThread = null;
			}
		}
	}

	private class CheckThread extends Thread {

		public void run() {
			LogUtil.d(TAG, "check thread start .....");
			while (!isInterrupted()) {
				try {
					// Blocks until onCheck offers a trigger, and an interrupt here ends the loop
					// through the catch.
					checkTrigger.take(); // 有事件
					FetchResponse resp = (FetchResponse) mLogic
							.extcute(new Void[] {});
					FetchResponse.MessageResult result = resp.getAllMessage();
					// Messages are broadcast only when the result holds at least one. The talk
					// count is still recorded for the next interval.
					if(result.msgs!=null&&result.msgs.size()>0)
					{
						Intent i = new Intent(
								"com.braroza.wan.push.action.ON_NEW_MESSAGE");
						i.putParcelableArrayListExtra(
								"EXTRA_MESSAGE",
								result.msgs);
						i.setPackage(KalaContext.getContext().getPackageName());
						KalaContext.getContext().sendBroadcast(i);
					}
					mCurrentTalkCount = result.talkCount;
					// Triggers offered while the fetch ran are discarded, so onCheck calls during
					// a fetch do not cause another fetch.
					checkTrigger.clear();
				} catch (InterruptedException e) {
					LogUtil.d(TAG, "check thread stoped....");
					break;
				}
			}
		}

	}

	@Override
	public void onCheck() {
		String uid = MainTaskService.getUid();
		String token = MainTaskService.getToken();
		if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(token)) {
			// offer on this unbounded queue never blocks. Without both uid and token, no trigger
			// is queued and nothing is fetched.
			checkTrigger.offer("S"); // 有事件
		}
	}

	@Override
	public int getNextCheckInterval() {
		return getInterval(); // 采用退避算法
	}

	@Override
	public void setRescheduleListener(Reschedulable reschedulable) {
		mReschedulable = reschedulable;
	}

	
	private void setStartStatus(boolean isStart) {
		try {
			mLock.lock();
			mIsStarted = isStart;
		} finally {
			mLock.unlock();
		}
	}

	private boolean isStart() {
		try {
			mLock.lock();
			return mIsStarted;
		} finally {
			mLock.unlock();
		}
	}
	/**
	 * (最小间隔 + 网络权重) * 超时权重 - 问答权重 * 2，不小于最小间隔
	 * @return
	 */
	private int getInterval() {
		int interval = MIN_INTERVAL;
		interval = interval + getNetworkWeighted();
		int timeoutWeighted = getTimeoutWeighted();
		interval = interval*timeoutWeighted;
		int tCountWeighted = getTalkCountWeighted();
		interval = interval - tCountWeighted * TALK_WEIGHTED_VALUE;
		if (interval <= 0) {
			interval = MIN_INTERVAL;
		}
		return Math.max(interval, MIN_INTERVAL);
	}

	// 问答权重,如果没有发现问题，返回上次的权重值并逐次递减
	private int getTalkCountWeighted() {
		// With no open talks, the last nonzero weight is returned and then reduced by one per
		// call, for example 3, 2, 1, 0. A nonzero count replaces the weight at once.
		if (mCurrentTalkCount == 0 && mTalkCountWeighted > 0) {
			int weighted = mTalkCountWeighted;
			if (mTalkCountWeighted > 0) {
				mTalkCountWeighted--;
			}
			return weighted;
		} else {
			mTalkCountWeighted = mCurrentTalkCount;
			return mTalkCountWeighted;
		}
	}
	/**
	 * 获得网络权重比如2G 9秒 3G 2秒
	 * @return
	 */
	private int getNetworkWeighted() {
		if (SystemUtils.getNetworkSubType().equals("2g")) { // 2g环境
			return MIN_2G_INTERVAL;
		} else {
			return MIN_3G_INTERVAL;	
		}
	}

	// 获取超时权重
	private int mTimeoutWeighted = MIN_TIMEOUT_WEIGHTED;

	private int getTimeoutWeighted() {
		// Each call while offline raises the multiplier by one, up to 6, and any call while online
		// resets it to 1. The interval therefore grows with repeated offline polls.
		boolean isAvailable = SystemUtils.networkAvailable();
		if (isAvailable) {
			mTimeoutWeighted = MIN_TIMEOUT_WEIGHTED;
		} else {
			if (mTimeoutWeighted >= MAX_TIMEOUT_WEIGHTED) {
				mTimeoutWeighted = MAX_TIMEOUT_WEIGHTED; // 不超过6
			} else {
				mTimeoutWeighted++; // 线性增长
			}
		}
		return mTimeoutWeighted;
	}

	@Override
	public void setContext(Context context) {

	}

	@Override
	public String getAction() {
		return HTTP_CHECKER_ACTION;
	}

	@Override
	public boolean isImmediate() {
		return false;
	}
}
