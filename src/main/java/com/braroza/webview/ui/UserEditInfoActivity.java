/*
 * Sets the edit-info page and its save button firing updateInfo before the base onCreate, then
 * builds that button.
 */
package com.braroza.webview.ui;

import android.os.Bundle;

public class UserEditInfoActivity extends BottomBtnActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mPage = "user-edit_info";
		mBtnText = "保存";
		mBtnIcon = null;
		mBtnEvent = "updateInfo";

		super.onCreate(savedInstanceState, false);

		initBottomBtn();
	}
}
