/*
 * Adapts the pull-to-refresh base to a WebViewWrap container, which createRefreshableView builds
 * and keeps. The two readiness checks tell the base class when a pull may start: at the top for
 * pull down, at the bottom for pull up. Each check measures the inner WebView when there is one
 * and the wrapper's own scroll otherwise. Scrolling stays enabled while a refresh runs.
 */
package com.braroza.utils.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.braroza.component.custom.PullToRefreshBase;

public class PullToRefreshLayout extends PullToRefreshBase<LinearLayout> {

	private WebViewWrap mRefreshView;

	public PullToRefreshLayout(Context context) {
		super(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected LinearLayout createRefreshableView(Context context, AttributeSet attrs) {

		mRefreshView = new WebViewWrap(this.getContext());

		setDisableScrollingWhileRefreshing(false);

		return mRefreshView;
	}

	@Override
	protected boolean isReadyForPullDown() {
		boolean isReady = false;
		// Pull down is allowed only when the scroll position is exactly 0.
		WebView webView = mRefreshView.getWebView();
		if (null != webView) {
			if (webView.getScrollY() == 0)
				isReady = true;
		} else {
			if (mRefreshView.getScrollY() == 0)
				isReady = true;
		}
		return isReady;
	}

	@Override
	protected boolean isReadyForPullUp() {
		boolean isReady = false;
		// Unlike the pull-down check, this looks at the wrapper's first child, not at getWebView.
		View child = mRefreshView.getChildAt(0);
		if (child instanceof WebView) {
			WebView webView = (WebView) child;
			// The content height is in page units, so multiplying by the scale gives rendered
			// pixels. For example, 2000 × 1.5 = 3000 and a view height of 800 make the pull ready
			// once scrollY reaches 2200.
			float exactContentHeight = FloatMath.floor((float) (webView.getContentHeight() * webView.getScale()));

			if (webView.getScrollY() >= (exactContentHeight - webView.getHeight())) {
				isReady = true;
			}
		} else {
			// Without a WebView, the wrapper's scroll is compared with its height minus this
			// layout's height.
			if (mRefreshView.getScrollY() >= (mRefreshView.getHeight() - getHeight())) {
				isReady = true;
			}
		}

		return isReady;
	}

	public ViewGroup getLayout() {
		return mRefreshView;
	}
}
