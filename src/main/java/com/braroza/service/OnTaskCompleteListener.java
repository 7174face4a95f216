/*
 * Per-task callback that sHandler chooses by message code: complete, error or cancel.
 */
package com.braroza.service;

public interface OnTaskCompleteListener {

	void onComplete(int taskID, String result);

	void onError(int taskID, int errorCode, String errorMsg);

	void onCancel(int taskID);

}
