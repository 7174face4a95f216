/*
 * Opens the FAQ list page for the current game. It overrides the inherited button's click so that
 * it starts the in-package FAQ content action in question-submission mode, instead of opening the
 * target page.
 */
package com.braroza.webview.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.braroza.GlobalData;

public class FaqListActivity extends BottomBtnActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		mPage = "game-faq_list";
		mParam = "&noCheckLogin=true&noType=true&gameId=" + GlobalData.m_appId;
		mBtnText = "我要提问";
		mBtnIcon = null;
		mToPage = "game-faq_sub";

		super.onCreate(savedInstanceState, false);
		GlobalData.markReadCustomerMsg();
		initBottomBtn();
		mBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent("com.braroza.guide.ACTION_ACTIVITY_FAQ_CONTENT");
				i.putExtra("extra_submit_type", "SUBMIT_TYP_question");
				i.setPackage(getPackageName());
				startActivity(i);
			}
		});
	}
}
