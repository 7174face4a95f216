/*
 * Drives a Checker with AlarmManager. When started, it sets the started flag, calls the checker's
 * onStart, registers a receiver for the checker's action and posts a repeating elapsed-realtime
 * alarm with that action. Each matching broadcast hands a PollTask to one shared background
 * thread. Holding this object's monitor, the task runs onCheck and then re-posts the alarm with a
 * freshly computed interval. stopCheckThread undoes this by clearing the flag, unregistering the
 * receiver, cancelling the alarm, calling onStop and dropping the checker.
 */
package com.braroza.universal.check;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.util.Log;

import com.braroza.universal.utils.LogUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AlarmCheckManager extends CheckerManager {

	private static final String TAG = AlarmCheckManager.class.getSimpleName();
	private Context mContext;
	private AlarmManager mAlarmManager;
	private PollReceiver mReceiver = new PollReceiver();
	private PendingIntent mPIntent;

	public AlarmCheckManager(Context context, CheckerFactory factory) {
		super(factory);
		mContext = context;
	}

	@Override
	public void reschedule() {
		postPollAlarm();
	}

	/**
	 * Runs under the base class lock, after start has chosen mChecker and made this manager its
	 * reschedule listener.
	 */
	protected void startCheckThread() {
		mChecker.setContext(mContext);
		if (!isStarted()) {
			startChecker();
		} else {
			resumeChecker();
		}
	}

	private void startChecker() {
		// The flag is set first because postPollAlarm schedules nothing while the manager is not
		// started.
		setStartState(true);
		mChecker.onStart();
		initAlarm();
	}

	private void initAlarm() {
		registerReceiver();
		postPollAlarm();
	}
	private void postPollAlarm() {
		Log.d(TAG,"poll is start : "+isStarted());
		if (isStarted()) {
			// The base class floors this at 5000 ms. For example, a checker returning 2990 gives a
			// first trigger and a repeat period of 5000 ms.
			long  interval = getNextInterval();
			Log.i(TAG,"next hb interval is "+interval);
			long triggertime = SystemClock.elapsedRealtime() + interval;
			// ELAPSED_REALTIME matches the elapsedRealtime trigger and does not wake the device.
			// Setting the same PendingIntent replaces the earlier alarm.
			this.getAlarmManager().setRepeating(AlarmManager.ELAPSED_REALTIME, triggertime, interval,
					getIntent());
			// An immediate checker also runs a check right now. HttpChecker returns false, so it
			// waits for the first alarm.
			if (mChecker.isImmediate()) { // 立即Check
				mChecker.onCheck();
			}
		}
	}

	private AlarmManager getAlarmManager() {
		if (mAlarmManager == null) {
			mAlarmManager = (AlarmManager) mContext
					.getSystemService(Context.ALARM_SERVICE);
		}
		return mAlarmManager;
	}

	/**
	 * Built on first use from the current checker's action and kept for this manager's life,
	 * including across restarts, so setRepeating and cancel address the same alarm.
	 */
	private PendingIntent getIntent() {
		if (mPIntent == null) {
			Intent i = new Intent(mChecker.getAction());
			mPIntent = PendingIntent.getBroadcast(mContext, 0, i,
					PendingIntent.FLAG_UPDATE_CURRENT);
		}
		return mPIntent;
	}

	/**
	 * The filter matches only the checker's action, which is the same action the alarm intent
	 * carries.
	 */
	private void registerReceiver() {
		LogUtil.d(TAG, "Register Receiver");
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(mChecker.getAction());
		mContext.registerReceiver(mReceiver, intentFilter);
	}

	private void resumeChecker() {
		LogUtil.d(TAG, "tunnel check resume ....");
		mChecker.onResume();
	}

	/**
	 * Takes this manager's monitor before the base class lock, in the same order as a running
	 * PollTask, so stop and reStart wait for a check instead of deadlocking with it.
	 */
	@Override
	public synchronized void stop() {
		super.stop();
	}

	@Override
	public synchronized void reStart() {
		super.reStart();
	}

	@Override
	protected synchronized void stopCheckThread() {

		LogUtil.d(TAG, "stop Check Thread ....");
		// Runs while holding the monitor that PollTask also takes, so no check is running during
		// teardown. The cleared flag makes any later queued task do nothing.
		if (isStarted()) {
			setStartState(false);
			unregisterReceiver();
			cancelPollAlarm();
			if (mChecker != null) {
				mChecker.onStop();
			}
			// The next start must select a checker again. The factory returns its cached instance
			// for the same type.
			mChecker = null;
		} else {
			LogUtil.d(TAG, "checker already stoped ~");
		}
	}

	private void unregisterReceiver() {
		// Android throws IllegalArgumentException for a receiver that is not registered. That is
		// ignored here, so stopping still goes on to cancel the alarm.
		try {
			LogUtil.d(TAG, "Unregister Receiver");
			mContext.unregisterReceiver(mReceiver);
		} catch (Exception e) {

		}
	}

	private void cancelPollAlarm() {
		try {
			getAlarmManager().cancel(getIntent());
		} catch (Exception e) {

		}
	}

	/**
	 * A static single-thread executor shared by every instance, so checks from all managers run
	 * one at a time and off the broadcast thread.
	 */
	private static ExecutorService  es = Executors.newSingleThreadExecutor();

	private class PollTask implements Runnable{

		@Override
		public void run() {
			AlarmCheckManager manager = AlarmCheckManager.this;
			// Serialises with stop and reStart through the monitor. After onCheck, postPollAlarm
			// re-arms the alarm using the interval computed after this check, so the period adapts
			// over time.
			synchronized (manager) {
				if (manager.isStarted()) {
					Log.d(TAG,"PollReceiver successful start!  ");
					if (manager.mChecker != null) {
						manager.mChecker.onCheck();
						manager.postPollAlarm();
					} else {
						LogUtil.w(TAG, "Fatal Error ! checker is NULL parpare Restart ");
						// Selects the checker for the last check type again, through the factory
						// cache.
						manager.reStart();
					}
				} else {
					LogUtil.d(TAG,"checkerManager stoped... ");
				}
			}
		}
		
	}
	
	private class PollReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			// 收到通知时 启动一个线程去执行同步操作
			String action = intent.getAction();
			// Only broadcasts with the checker's action queue a task, which keeps onReceive short
			// on the delivering thread.
			if (mChecker.getAction().equals(action)) {
        		PollTask  task =  new PollTask();
        		es.execute(task);
			}
		}
	}
}
