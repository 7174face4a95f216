/*
 * Embeds one NormalWebview in a fragment. The webview is created and starts loading in onCreate,
 * and the same instance is returned from onCreateView. A result code of 2 makes the page repeat
 * its init event, and stop and destroy are forwarded to the wrapper.
 */
package com.braroza.webview.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braroza.openapi.BraroZaApi2;
import com.braroza.webview.PageRedirectLogic;

public class NormalFragment extends Fragment {
	public static final String EXTRA_PAGE = "page";
	public static final String EXTRA_PARAM = "param";

	protected String mPage;
	protected String mParam = "&noCheckLogin=true";
	protected NormalWebview mWebviewWrapper ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWebviewWrapper = new NormalWebview(getActivity(), "", false);
		Bundle b = getArguments();
		// Arguments are read without a null check, so this fragment must be given a bundle through
		// setArguments before it is created.
		mPage = b.getString(EXTRA_PAGE);
		mParam = b.getString(EXTRA_PARAM);
		String url = BraroZaApi2.getUrl(mPage, mParam);
		mWebviewWrapper.mWebview.loadUrl(url);
		// The flag is set on the inner webview to mark it as embedded in a view page rather than
		// in its own activity.
		mWebviewWrapper.mWebview.isEmbedInViewPage = true;
		
		PageRedirectLogic pageLogic = new PageRedirectLogic(mWebviewWrapper);
		pageLogic.redirectPage(mPage); 
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Returns the view built in onCreate, so a view recreated later is the same instance and
		// keeps its loaded page.
		return mWebviewWrapper;
	}

	// 处理ACTIVITY返回事件
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Uses the same convention as NormalActivity.onBackPressed, where code 2 asks the page to
		// rerun its init event.
		if (resultCode == 2) {
			mWebviewWrapper.mWebview.execPageEvent("init", null);
		}
	}


	@Override
	public void onStop() {
		super.onStop();
		mWebviewWrapper.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mWebviewWrapper.onDestroy();
	}



}
