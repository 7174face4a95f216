/*
 * Opens the forum or FAQ web screens from an activity, but only when Tool reports a network type
 * other than "none". The intent comes from GuideApi and gets a title and back-button extras. If
 * GlobalData holds both a uid and a token, the intent starts at once. Otherwise checkLogin shows a
 * loading indicator and tries AccountData.checkLogin, falling back to visitorLogin when that
 * fails. On either successful login, the JSON result goes to BootupActivity.session before the
 * prepared intent is started.
 */
package com.braroza.guide.utils;

import android.app.Activity;
import android.content.Intent;

import com.braroza.GlobalData;
import com.braroza.component.Tool;
import com.braroza.guide.R;
import com.braroza.guide.ui.BootupActivity;
import com.braroza.ui.BaseUi;
import com.braroza.user.AccountData;
import com.braroza.utils.net.AbsResponseListener;
import com.braroza.webview.GuideApi;

import org.json.JSONObject;

public class BbsHelper {
	
	private Activity mActivity;
	private BaseUi mBaseUi;
	public BbsHelper(Activity activity){
		mActivity = activity;
		mBaseUi = BaseUi.getInstance(activity);
	}
	public void gotoBbs(boolean enableMessageBtn){
		
		if(checkNetWork()){
			Intent i = GuideApi.getInstance(mActivity).getBbsIntent();
			//添加title
			i.putExtra("title", mActivity.getResources().getString(R.string.bbs_title));
			//添加back按钮
			i.putExtra("needBackBtn", true);
			i.putExtra("enable_message_box_button", true);
			// A missing uid or a missing token each send the call through login. The extras are
			// already on the intent, so the screen started after login gets the same title and
			// buttons.
			if(GlobalData.getUid() == null || GlobalData.getToken() == null){
				checkLogin(i);
			}else{
				mActivity.startActivity(i);
			}
		}
		
	}
	
	public void gotoFAQ(){
		
		if(checkNetWork()){
			Intent i = GuideApi.getInstance(mActivity).getFAQIntent();
			i.putExtra("needBackBtn", true);
			i.putExtra("title", mActivity.getResources().getString(R.string.tab_title_faq));
			if(GlobalData.getUid() == null || GlobalData.getToken() == null){
				checkLogin(i);
			}else{
				mActivity.startActivity(i);
			}
		}

	}
	
	private boolean checkNetWork() {
		boolean bHasNetwork = true;
		// Only the exact string "none" counts as offline. Any other value, null included, is
		// treated as connected, and no tip is shown.
		if ("none".equals(Tool.getNetWorkType())) {
			bHasNetwork = false;
			BaseUi baseUi = BaseUi.getInstance(mActivity);
			String msg = mActivity.getResources().getString(R.string.braroza_woda_string_without_network);
			baseUi.showTip(msg);
		}
		return bHasNetwork;
	}
	
	private void checkLogin(final Intent i){
		// The network is checked again here, so a login is never attempted offline; in that case
		// the loading indicator is not shown either.
		if(checkNetWork()){
			// The loading shown here is hidden in onSuccess of either login path, or when the visitor login fails.
			mBaseUi.showLoading();
			AccountData.checkLogin(new AbsResponseListener() {
				@Override
				public void onSuccess(int id, JSONObject objResult) {
					mBaseUi.hideLoading();
					// The login result is handed to BootupActivity.session before the intent is
					// started.
					BootupActivity.session(objResult);
					mActivity.startActivity(i);
				}
				@Override
				public void onError(int id, int code, String msg,	JSONObject objResult) {
					// The loading indicator stays up here, because visitorLogin hides it on both
					// its success and its error path.
					visitorLogin(i);
				}
			});
		}
	}
	
	private void visitorLogin(final Intent i){
		AccountData.visitorLogin(new AbsResponseListener() {
			@Override
			public void onSuccess(int id, JSONObject objResult) {
				mBaseUi.hideLoading();
				BootupActivity.session(objResult);
				mActivity.startActivity(i);
			}
			@Override
			public void onError(int id, int code, String msg,	JSONObject objResult) {
				// On visitor-login failure, the server message is shown and the intent is dropped
				// without starting.
				mBaseUi.hideLoading();
				mBaseUi.showTip(msg);
			}
		});
	}
}
