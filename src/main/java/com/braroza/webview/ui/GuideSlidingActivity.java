package com.braroza.webview.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.braroza.GlobalData;
import com.braroza.ui.KalaActivity;
import com.braroza.webview.GuideApi;
import com.braroza.webview.GuideNormalWebview;
import com.braroza.webview.PageRedirectLogic;

/**
 * A guide page opened from GuideApi's intents ("title", "page", "param", "needAndroidTopBar"):
 * the page's GuideNormalWebview under the app's top bar, which closes it with its back button.
 */
public class GuideSlidingActivity extends KalaActivity {
	GuideNormalWebview mView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String page = intent.getStringExtra("page");
		String url = GuideApi.getUrl(page, intent.getStringExtra("param"), GlobalData.needStatusBar);

		mView = new GuideNormalWebview(this, intent.getStringExtra("title"), false);
		if (intent.getBooleanExtra("needAndroidTopBar", true)) {
			mView.initTopBar();
		} else {
			mView.getTopbar().setVisibility(View.GONE);
		}
		setContentView(mView);
		mView.mWebview.loadUrl(url);
		new PageRedirectLogic(mView).redirectPage(page);
		// The page table's title must not replace the one the caller gave.
		if (intent.hasExtra("title")) {
			mView.setTitle(intent.getStringExtra("title"));
		}
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();
		mView.mWebview.onResume();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onPause() {
		super.onPause();
		mView.mWebview.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mView.mWebview.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mView.onDestroy();
	}
}
