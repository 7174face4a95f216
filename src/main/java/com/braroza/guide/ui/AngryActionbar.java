package com.braroza.guide.ui;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Window;

/**
 * Sherlock base of the tab screens. They draw their own blue top bar, so the action bar is
 * switched off before the content is set.
 */
public class AngryActionbar extends SherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
	}
}
