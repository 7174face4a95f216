/*
 * Shows a strategy page from the strategyUrl extra in a GuideDownloadWebview. Without that extra
 * it finishes itself, or its parent if it has one, and builds no view. Lifecycle calls reach the
 * inner web view only when that view exists, and resume and pause only on API 11 and up. A
 * full-screen custom view from the page replaces the content view, and Back restores the normal
 * view. reload tells the view's downloader to fetch again.
 */
package com.braroza.webview.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.braroza.ui.KalaActivity;
import com.braroza.webview.GuideDownloadWebview;
import com.braroza.webview.KLWebChromeClient;

public class GuideDownloadActivity extends KalaActivity
{
	GuideDownloadWebview mGuideWebview;
	
	private String mTitle;
	private String mUrl;
	private String mIsList;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		mUrl = intent.getStringExtra("strategyUrl");
		if(mUrl == null) {
			Activity parent = getParent();
			if (parent != null) {
				parent.finish();
			}
			else {			
				finish();
			}
		}
		else {		
		    mTitle = intent.getStringExtra("title");
			mUrl = intent.getStringExtra("strategyUrl");
			mIsList = intent.getStringExtra("isList");
		
			initWebview();
			
			setContentView(mGuideWebview);
			
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onResume()
	{
		super.onResume();
		
		if (Build.VERSION.SDK_INT >= 11 && mGuideWebview != null) {
			mGuideWebview.mWebview.onResume();
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onPause()
	{
		super.onPause();
		
		if (Build.VERSION.SDK_INT >= 11 && mGuideWebview != null) {
			mGuideWebview.mWebview.onPause();
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		
		if (mGuideWebview != null) {
			mGuideWebview.mWebview.onStop();
		}
	}
	
	private void initWebview()
	{
		boolean isList = Boolean.parseBoolean(mIsList);
		
        // Boolean.parseBoolean gives false for null or any text other than "true" (any case). So a
        // detail page without a title gets a default one, while a list page keeps a null title.
        if (!isList && (mTitle == null))
        {
            mTitle = "攻略详情";
        }

        mGuideWebview = new GuideDownloadWebview(this, mTitle, mUrl, isList);
        mGuideWebview.initTopBar();
        
        mGuideWebview.setCustomViewCallback(new KLWebChromeClient.KLCustomViewCallback()
		{		
			@Override
			public void onShowCustomView(View view)
			{
				setContentView(view);
			}

			@Override
			public void onHideCustomView()
			{
				setContentView(mGuideWebview);
			}
		});
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		boolean ret = true;
		
        // A Back release while a custom view is showing is consumed here and returns true, so it
        // never reaches the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mGuideWebview.hasShownCustomView())
        {
        	mGuideWebview.onHideCustomView();
        }
        else
        {
        	ret = super.onKeyUp(keyCode, event);
        }
    	return ret ;
	}
	
	public void reload() {
		mGuideWebview.downloder.download(true);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// the webview is never created when the activity was started without a url
		if (mGuideWebview != null) {
			mGuideWebview.onDestroy();
		}
	}
}
