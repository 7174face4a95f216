package com.braroza.component;

import android.app.Dialog;
import android.content.Context;

/**
 * Plain dialog with a title; the caller supplies the content view.
 */
public class WanDialog extends Dialog {

	public WanDialog(Context context, String title) {
		super(context);
		setTitle(title);
	}
}
