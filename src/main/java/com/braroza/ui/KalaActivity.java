/*
 * Base activity that connects every subclass to GlobalData state saving and to BraroZaApi action
 * reporting and lifecycle hooks. When GlobalData.needStatusBar is set, it also switches to full
 * screen and registers a receiver that finishes the activity on action_braroza_back_to_game.
 * onCreate registers that receiver and reports startActivity, and onDestroy unregisters it and
 * reports destroyActivity, so subclasses must call through to both.
 */
package com.braroza.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import com.braroza.GlobalData;
import com.braroza.component.ImageLoader;
import com.braroza.openapi.BraroZaApi;
import com.braroza.webview.ui.NormalActivity;

public class KalaActivity extends FragmentActivity {
	
	protected BraroZaApi api;
	
	public static final String EXTRA_KEY_MSG_ID = "__msgId";
	
	private String mClassName;
	
	protected int actionId = 0;
	
	private BroadcastReceiver mReceiver;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	GlobalData.onRestoreInstanceState();
		if(GlobalData.needStatusBar) {
			
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// mReceiver is only non-null between its registration here and its unregistration in
			// onDestroy.
			if(mReceiver == null) {
				mReceiver = new BroadcastReceiver() {
					
					@Override
					public void onReceive(Context context, Intent intent) {
						if(intent.getAction().equals("action_braroza_back_to_game")) {
							System.out.println("退出了……");
							finish();
						}
					}
				};
				registerReceiver(mReceiver, new IntentFilter("action_braroza_back_to_game"));
			}
		}
		ImageLoader.unLock();
    	api = BraroZaApi.getInstance(this);
    	String msgId = getIntent().getStringExtra(EXTRA_KEY_MSG_ID);
    	// Reports a notification action when the Intent carries a message id.
    	if (msgId != null) {
    		api.reportAction(1, "braroza", "notification", 0, msgId);
    	}
    	
		mClassName = getClass().getName();
		// Keeps the simple class name, e.g. "com.braroza.ui.ImageScaleActivity" becomes
		// "ImageScaleActivity".
		mClassName =mClassName.substring(mClassName.lastIndexOf(".")+1);
		// actionId starts at 0 for each instance, so startActivity is reported with 0 and
		// destroyActivity with 1; NormalActivity instances skip both reports.
		if(!(this instanceof NormalActivity))
			api.reportAction(1, mClassName, "startActivity", actionId++);
    }
	
    @Override
    protected void onResume() {
    	super.onResume();
    	api.onResume();
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	api.onPause();
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    }
    
    @Override
    protected void onDestroy() {
    	// Tests needStatusBar as well, matching the condition under which onCreate registered the
    	// receiver.
    	if(GlobalData.needStatusBar && mReceiver != null) {
    		unregisterReceiver(mReceiver);
    		mReceiver = null;
    	}
    	if(!(this instanceof NormalActivity))
    		api.reportAction(1, mClassName, "destroyActivity", actionId++, "" );
    	ImageLoader.unLock();
    	api.onDestroy();
    	super.onDestroy();
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// GlobalData saves and restores its own static state alongside the Bundle; nothing is
		// written into the Bundle for it.
		GlobalData.onSaveInstanceState();
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		GlobalData.onRestoreInstanceState();
		super.onRestoreInstanceState(savedInstanceState);
	}
    
    
}
