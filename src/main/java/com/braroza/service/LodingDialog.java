/*
 * Provides factories for KalaDialog, with or without a title, whose cancel listener calls
 * MainTaskService.cancelTask with the given id. Dismissing the dialog by cancelling therefore also
 * aborts the associated task.
 */
package com.braroza.service;

import android.content.Context;
import android.content.DialogInterface;

import com.braroza.ui.KalaDialog;

public class LodingDialog {
	 /**
	  * taskID is final so the anonymous listener can capture it. The titled overload below is
	  * wired the same way.
	  */
	 public static KalaDialog creatDialog(Context ctx, final int taskID) {
		KalaDialog kalaDialog = new KalaDialog(ctx);
		kalaDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				MainTaskService.cancelTask(taskID);
			}
		});

		return kalaDialog;
	}

	public static KalaDialog creatDialog(Context ctx, String titleTxt, final int taskID) {
		KalaDialog kalaDialog = new KalaDialog(ctx, titleTxt);
		kalaDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				MainTaskService.cancelTask(taskID);
			}
		});

		return kalaDialog;
	}
}
