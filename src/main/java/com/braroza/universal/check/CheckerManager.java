/*
 * Holds the state shared by check managers: the chosen checker, the last type and a started flag,
 * guarded by a reentrant lock. start picks the checker from the factory, registers this manager as
 * its reschedule listener and calls the subclass's startCheckThread. stop calls stopCheckThread
 * only while started, and reStart runs both under one lock hold. Subclasses set and clear the
 * started flag themselves.
 */
package com.braroza.universal.check;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public abstract class CheckerManager implements Reschedulable {

	private static final int MIN_HB_INTERVAL = 5000; // 安全时间

	protected Checker mChecker; // 当前选择的checker
	/**
	 * Remembered so reStart can rebuild with the same type.
	 */
	private int mCheckType;
	// Locks
	private Lock mLock = new ReentrantLock();
	// 状态管理
	private boolean mStartState = false;
	private CheckerFactory mFactory;
	public CheckerManager(CheckerFactory factory) {
		mFactory = factory;
	}

	// 开启checker
	public void start(int checkType) {
		try {
			mLock.lock();
			// A start while already running keeps the current checker and ignores the new type.
			if (isStarted()) {
				return;
			}
			mCheckType = checkType;
			mChecker = chooseChecker(checkType);
			// A type the factory cannot build leaves the manager stopped.
			if(mChecker == null) {
				return;
			}
			mChecker.setRescheduleListener(this);
			onStart();
		} finally {
			mLock.unlock();
		}
	}

	// 结束心跳
	public void stop() {
		try {
			mLock.lock();
			if (!isStarted()) {
				return;
			}
			onStop();
		} finally {
			mLock.unlock();
		}
	}

	private void onStop() {
		stopCheckThread();
	}

	private void onStart() {
		startCheckThread();
	}

	public void reStart() {
		try {
			// The lock is reentrant, so the nested stop and start take it again on this thread.
			// Holding it across both keeps other start or stop calls from running in between.
			mLock.lock();
			stop();
			start(mCheckType);
		} finally {
			mLock.unlock();
		}
	}

	// 获得下次心跳间隔
	protected long getNextInterval() {
		mLock.lock();
		try {
			// The 5000 ms floor applies to every checker. For example, a request of 2990 ms
			// becomes 5000 ms.
			return Math.max(mChecker.getNextCheckInterval(), (long) MIN_HB_INTERVAL);
		} finally {
			mLock.unlock();
		}
	}

	protected void setStartState(boolean state) {
		mStartState = state;
	}

	public boolean isStarted() {
		return mStartState;
	}
	
	protected Checker chooseChecker(int checktype) {
		mChecker = mFactory.from(checktype);
		return mChecker;
	}

	protected abstract void startCheckThread();

	protected abstract void stopCheckThread();
}
