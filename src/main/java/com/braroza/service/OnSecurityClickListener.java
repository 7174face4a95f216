/*
 * Callback for a dialog that either submits an entered code or is cancelled.
 */
package com.braroza.service;

import android.content.DialogInterface;

public interface OnSecurityClickListener {
	public void onSecurityClick(DialogInterface dialog, int which,String code);
	public void onCancel(DialogInterface dialog, int which);
	
}
