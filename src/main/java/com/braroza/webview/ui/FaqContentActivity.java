/*
 * Opens an FAQ answer page and marks customer messages read. It then replaces the inherited reply
 * button's click handler. The new handler starts the in-package FAQ content action as a reply to
 * the question whose id comes from the intent's param extra.
 */
package com.braroza.webview.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.braroza.GlobalData;

public class FaqContentActivity extends BottomBtnActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		mPage = "game-faq_content";
		mBtnText = "回复";
		mBtnIcon = null;
		mToPage = "game-faq_reply";
		
		super.onCreate(savedInstanceState, false);
		
		GlobalData.markReadCustomerMsg();
		
		initBottomBtn();
		mBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = getIntent();
				String param = intent.getStringExtra("param");
				String questId = parseParam(param);
				Intent i = new Intent("com.braroza.guide.ACTION_ACTIVITY_FAQ_CONTENT");
				i.setPackage(getPackageName());
				i.putExtra("extra_submit_type", "SUBMIT_TYP_reply");
				i.putExtra("extra_quest_id", questId);
				startActivity(i);
			}
		});
	}
	
	/**
	 * Splits on '&' and returns the text after the first "questionId=" piece. For example,
	 * "&a=1&questionId=42" gives "42". An empty, null or unmatched string gives an empty id.
	 */
	protected String parseParam(String param) {
		if (!TextUtils.isEmpty(param)) {
			String[] paramArr = param.split("&");

			for (String p : paramArr) {
				if (p.startsWith("questionId=")) {
					return p.substring("questionId=".length());
				}
			}
		}
		return "";
	}
}
