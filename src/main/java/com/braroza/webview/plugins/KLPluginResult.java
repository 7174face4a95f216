package com.braroza.webview.plugins;

import android.os.Handler;
import android.os.Looper;

import com.braroza.webview.KLWebView;

/**
 * A plugin's answer to one page call: sendToJavaScript runs gc.succCallback or gc.errorCallback
 * (ResultStatus) with the request id and the result, a JavaScript value such as a JSON text.
 */
public class KLPluginResult {
	private KLWebView mWebview;
	private ResultStatus mStatus = ResultStatus.SUCCES;
	private String mResult;
	private int mRequestId;

	public KLPluginResult(KLWebView webview) {
		mWebview = webview;
	}

	public KLPluginResult(KLWebView webview, ResultStatus status, String result) {
		mWebview = webview;
		mStatus = status;
		mResult = result;
	}

	public void setRequestId(int requestId) {
		mRequestId = requestId;
	}

	public void setStatus(ResultStatus status) {
		mStatus = status;
	}

	public void setResult(String result) {
		mResult = result;
	}

	/** Loads the callback on the UI thread; without a view (a plugin made with null) nothing is sent. */
	public void sendToJavaScript() {
		if (mWebview == null) {
			return;
		}
		final String js = String.format("javascript:gc.%s && gc.%s(%d, %s)", mStatus.val, mStatus.val,
				mRequestId, mResult == null ? "null" : mResult);
		if (Looper.myLooper() == Looper.getMainLooper()) {
			mWebview.loadUrl(js);
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					mWebview.loadUrl(js);
				}
			});
		}
	}
}
