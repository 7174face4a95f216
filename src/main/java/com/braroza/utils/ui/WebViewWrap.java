package com.braroza.utils.ui;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

/**
 * The refreshable view of PullToRefreshLayout: a vertical layout holding the page's WebView, which
 * PullToRefreshLayout asks for its scroll position.
 */
public class WebViewWrap extends LinearLayout {
	private WebView mWebView;

	public WebViewWrap(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	/** Keeps the view; adds it here unless it already sits in a layout. */
	public void setWebView(WebView webView) {
		mWebView = webView;
		if (webView.getParent() == null) {
			addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	public WebView getWebView() {
		return mWebView;
	}
}
