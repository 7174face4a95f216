/*
 * Shows the current game's forum list, with a post button that opens the submit page.
 * initMsgTipBtn, when called, puts a message-tip button at the front of the bar's button group.
 * Clicking that button hides its tip text, reports the click and opens the notification screen for
 * a result.
 */
package com.braroza.webview.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braroza.GlobalData;
import com.braroza.R;
import com.braroza.openapi.BraroZaApi;
import com.braroza.ui.NotificationActivity;

public class BbsListActivity extends BottomBtnActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		mPage = "game-bbslist";
		// mToParam is left unset, so unless an intent extra supplies one, the post button forwards
		// this same string to the submit page.
		mParam = "&noCheckLogin=true&gameId=" + GlobalData.m_appId;
		mBtnText = "发帖";
		mBtnIcon = null;
		mNeedBackBtn = true;

		mToPage = "game-subpost";

		super.onCreate(savedInstanceState, false);

		initBottomBtn();
	}

	public void initMsgTipBtn() {
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.bar_btn_group);

		LayoutInflater flater = LayoutInflater.from(this);
		ViewGroup frameLayout = (ViewGroup) flater
				.inflate(R.layout.braroza_message_tip, null);

		final Button btnEdit = (Button) frameLayout
				.findViewById(R.id.msg_tip_btn);
		final TextView textView = (TextView) frameLayout
				.findViewById(R.id.msg_tv);
		// Index 0 places the tip ahead of any buttons already in the group.
		linearLayout.addView(frameLayout, 0);

		btnEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				textView.setVisibility(View.GONE);
				BraroZaApi.getInstance().reportAction(GlobalData.rate,
						"BbsListActivity", "msg_tip_btn_click", 0);

				Intent intent = new Intent(BbsListActivity.this,
						NotificationActivity.class);
				startActivityForResult(intent, 0);
			}
		});
	}
}
