/*
 * Callback a checker can hold to ask its manager to re-arm scheduling, which AlarmCheckManager
 * does by posting the poll alarm again.
 */
package com.braroza.universal.check;

public interface Reschedulable {
	
	/**
	 * 重新安排调度
	 */
	public void reschedule();
}
