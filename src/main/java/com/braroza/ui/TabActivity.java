/*
 * Builds a portrait tab screen whose KalaTab container holds one view per tab, each made from an
 * Intent for NormalActivity with a page name. onCreate(Bundle, boolean) inflates the layout and
 * then calls initView. initView wires the back button, status bar and title, gives KalaTab the
 * activity and saved state, and calls initTab, which subclasses override to add their own tabs.
 * When the boolean is true, the window goes fullscreen and a receiver for
 * "action_braroza_back_to_game" is registered; the status bar's close button broadcasts that
 * action, and onDestroy unregisters the receiver and passes destruction on to KalaTab.
 */
package com.braroza.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.braroza.GlobalData;
import com.braroza.R;
import com.braroza.utils.ui.KalaTab;
import com.braroza.webview.ui.NormalActivity;

public class TabActivity extends FragmentActivity {

	protected KalaTab mKalaTab;

	protected View mBackBtn;
	protected TextView mTvTitle;
	protected Button mBbackTogame;
	private boolean mReceiverRegistered = false;

	private static final String TYPE_YIDONG = "yidong";
	private static final String TYPE_LIANTONG = "liantong";
	private static final String TYPE_DIANXIN = "dianxin";

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The one-argument lifecycle entry always takes the status-bar path, so the receiver is
		// registered; subclasses can call the two-argument form with false to skip both.
		onCreate(savedInstanceState, true);
	}

	public void onCreate(Bundle savedInstanceState, boolean bDrawStautsBar) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.braroza_tabhost);
		View statusBar = findViewById(R.id.braroza_id_status_bar);
		if (bDrawStautsBar) {
			statusBar.setVisibility(View.VISIBLE);
		} else {
			statusBar.setVisibility(View.GONE);
		}

		// initView sets this same status bar's visibility again from GlobalData.needStatusBar, so
		// that flag, not bDrawStautsBar, decides what is finally shown.
		initView(savedInstanceState);
		if (bDrawStautsBar) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			registerReceiver(mReceiver, new IntentFilter(
					"action_braroza_back_to_game"));
			// Recorded so onDestroy only unregisters a receiver that was really registered;
			// unregistering one that never was throws IllegalArgumentException.
			mReceiverRegistered = true;
		}
	}

	private void initView(Bundle savedInstanceState) {

		View btnBackContainer = findViewById(R.id.ll_top_bar_left_back);
		btnBackContainer.setVisibility(View.VISIBLE);
		mBackBtn = findViewById(R.id.back_btn);

		mBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		View statusBar = findViewById(R.id.braroza_id_status_bar);
		if (true == GlobalData.needStatusBar) {
			statusBar.setVisibility(View.VISIBLE);
			ImageButton xBtn = (ImageButton) findViewById(R.id.braroza_id_status_xBtn);
			xBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The close button broadcasts instead of calling finish(), so every
					// TabActivity that registered mReceiver finishes, not only this one.
					TabActivity.this
							.sendBroadcast(new Intent(
									"action_braroza_back_to_game"));
				}
			});
		} else {
			statusBar.setVisibility(View.GONE);
		}

		mTvTitle = (TextView) findViewById(R.id.bar_title);

		mBbackTogame = (Button) findViewById(R.id.edit_btn);
		mBbackTogame.setVisibility(View.VISIBLE);

		mKalaTab = (KalaTab) findViewById(R.id.braroza_tab_viewgroup);
		mKalaTab.setParentActivity(this);
		mKalaTab.dispatchCreate(savedInstanceState);

		// initTab runs last, after mTvTitle and mKalaTab are assigned, because the default version
		// writes the title and adds tabs through them.
		initTab();

	}

	protected View getView(String strHost, Intent intent) {
		return mKalaTab.getView(strHost, intent);
	}

	/**
	 * 注册需要展示的tab，子类应该重写该方法
	 */
	protected void initTab() {

		mTvTitle.setText("手机卡充值");

		mKalaTab.addView(getView(TYPE_YIDONG, getPageIntent(
				"pay-charge_card_yidong")), "移动");

		mKalaTab.addView(getView(TYPE_LIANTONG, getPageIntent(
				"pay-charge_card_liantong")), "联通");
		mKalaTab.addView(getView(TYPE_DIANXIN, getPageIntent(
				"pay-charge_card_dianxin")), "电信");
	}

	/**
	 * Every tab page opens in NormalActivity with the given page name, a fixed parameter string
	 * and colour, and both top bars turned off.
	 */
	protected Intent getPageIntent(String p) {

		Intent intent_new = new Intent(this, NormalActivity.class);
		intent_new.putExtra("page", p);
		intent_new.putExtra("param", "&noCheckLogin=true");
		intent_new.putExtra("color", 0xffdab077);
		intent_new.putExtra("needAndroidTopBar", false);
		intent_new.putExtra("needWebTopBar", false);
		return intent_new;
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("action_braroza_back_to_game")) {
				TabActivity.this.finish();
			}
		}
	};

	@Override
	public void onDestroy() {
		// mReceiver is set to null after unregistering, so a repeated onDestroy call skips this
		// block.
		if (mReceiverRegistered && null != mReceiver) {
			mReceiverRegistered = false;
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		if (null != mKalaTab) {
			mKalaTab.dispatchDestroy();
		}
		super.onDestroy();
	}

	public void setCurrentView(int p) {
		mKalaTab.setCurrentView(p);
	}

	public Activity getActivity(String strHost) {
		return mKalaTab.getActivity(strHost);
	}

}
