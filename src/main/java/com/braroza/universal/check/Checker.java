/*
 * Contract a CheckerManager drives: lifecycle callbacks, one onCheck per tick, and the interval,
 * action and immediate flag used to schedule ticks.
 */
package com.braroza.universal.check;

import android.content.Context;

public interface  Checker {
	public void onStart();
	
	public void onResume();
	
	public void onStop();

	public void onCheck();

	public int getNextCheckInterval();
	
	public void setContext(Context context);
	
	public void setRescheduleListener(Reschedulable reschedulable);
	
	public String getAction();
	
	public boolean isImmediate();
	
	
}
