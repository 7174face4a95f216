package com.braroza.webview.plugins;

import android.app.Activity;
import android.content.Context;

import com.braroza.GlobalData;
import com.braroza.ui.BaseUi;
import com.braroza.webview.KLWebView;

/**
 * Base of the plugins that the pages call through KLWebChromeClient. A plugin made without a view
 * (new BraroZaGuide(null)) works on the application context; mActivity is set only when the view
 * lives in an Activity (else the plugins fall back to the floating windows).
 */
public class KLPlugin {
	public KLWebView mWebview;
	public Context mContext;
	public Activity mActivity;
	public BaseUi mBaseUi;
	/** Request id of the page's call being run; its callbacks answer to it. */
	public int mCurRequestId;

	public KLPlugin(KLWebView webview) {
		mWebview = webview;
		mContext = webview == null ? GlobalData.sApplication : webview.getContext();
		if (mContext instanceof Activity) {
			mActivity = (Activity) mContext;
		}
		mBaseUi = BaseUi.getInstance(mActivity);
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
	}
}
