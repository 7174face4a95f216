package com.braroza.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.braroza.webview.plugins.KLPluginManager;
import com.braroza.webview.plugins.KLPluginResult;
import com.braroza.webview.plugins.ResultStatus;

import java.util.Map;

/**
 * The web view of the app's pages: loads the plugins listed in a config xml, answers the pages'
 * plugin calls through KLWebChromeClient, knows the page table (page.cfg) and the current page,
 * which it reads from the "page=" item of the URL hash.
 */
@SuppressLint("SetJavaScriptEnabled")
public class KLWebView extends WebView {

	/** Name of the bridge object that android-sdk.js calls. */
	public static final String BRIDGE_NAME = "KLBridge";

	public interface OnPageFinishedListener {
		void onPageFinished(WebView view, String url);
	}

	public interface OnPageReadyListener {
		void onPageReady(WebView view, String url);
	}

	public OnPageFinishedListener mOnPageFinishedListener;
	public OnPageReadyListener mOnPageReadyListener;
	public Map<String, WebPageConfig> mWebPageConfigs;
	/** Set when the view sits in a ViewPager page. */
	public boolean isEmbedInViewPage = false;
	/** "?..." and "#..." parts of the last loaded page URL ("" when absent). */
	public String search = "";
	public String hash = "";
	/** Request ids of the page's onScroll / onScrollToBottom callbacks; 0 means none. */
	public int scrollEventId;
	public int scrollToBottomEventId;

	private KLPluginManager mPluginManager;
	private KLWebChromeClient mChromeClient;
	private String mPageUrl;

	public KLWebView(Context context) {
		super(context);
		init();
	}

	public KLWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setAllowFileAccess(true);
		mChromeClient = new KLWebChromeClient(this);
		setWebChromeClient(mChromeClient);
		setWebViewClient(new KLWebViewClient());
		addJavascriptInterface(mChromeClient, BRIDGE_NAME);
	}

	/** Loads the plugins of the config xml in the assets, e.g. "BraroZa/conf/config.xml". */
	public void setConfig(String configName) {
		mPluginManager = new KLPluginManager(configName, this);
	}

	public KLPluginManager getPluginManager() {
		return mPluginManager;
	}

	public void setPageConfigs(Map<String, WebPageConfig> pageConfigs) {
		mWebPageConfigs = pageConfigs;
	}

	public void setOnPageFinishedListener(OnPageFinishedListener listener) {
		mOnPageFinishedListener = listener;
	}

	public void setOnPageReadyListener(OnPageReadyListener listener) {
		mOnPageReadyListener = listener;
	}

	@Override
	public void loadUrl(String url) {
		if (url != null && !url.startsWith("javascript:")) {
			mPageUrl = url;
			int h = url.indexOf('#');
			String base = h < 0 ? url : url.substring(0, h);
			hash = h < 0 ? "" : url.substring(h);
			int q = base.indexOf('?');
			search = q < 0 ? "" : base.substring(q);
		}
		super.loadUrl(url);
	}

	/** The page URL last loaded (javascript: calls don't count). */
	public String getPageUrl() {
		return mPageUrl;
	}

	/** The page named by "page=" in the URL hash, e.g. "#!page=guide-allgame&..." gives "guide-allgame". */
	public String getCurPage() {
		String h = hash.startsWith("#!") ? hash.substring(2) : hash.startsWith("#") ? hash.substring(1) : hash;
		for (String item : h.split("&")) {
			if (item.startsWith("page=")) {
				return item.substring(5);
			}
		}
		return null;
	}

	/** Runs the event method of the current page's controller, e.g. "init" re-runs its init. */
	public void execPageEvent(String method, String param) {
		String arg = param == null ? "null" : "'" + param.replace("\\", "\\\\").replace("'", "\\'") + "'";
		loadUrl(String.format("javascript:gc.execPageEvent && gc.execPageEvent('%s', %s)", method, arg));
	}

	/** Pinch gestures change the page's font size (gc.changeFontSize). */
	public void setZoomEnabled() {
		setOnTouchListener(new ZoomTouchListener(this));
	}

	public void setCustomViewCallback(KLWebChromeClient.KLCustomViewCallback callback) {
		mChromeClient.setCustomViewCallback(callback);
	}

	public void onHideCustomView() {
		mChromeClient.onHideCustomView();
	}

	public boolean hasShownCustomView() {
		return mChromeClient.hasShownCustomView();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollEventId != 0) {
			KLPluginResult result = new KLPluginResult(this, ResultStatus.SUCCES, String.valueOf(t));
			result.setRequestId(scrollEventId);
			result.sendToJavaScript();
		}
		if (scrollToBottomEventId != 0 && t > oldt
				&& t + getHeight() >= (int) (getContentHeight() * getScale())) {
			KLPluginResult result = new KLPluginResult(this, ResultStatus.SUCCES, String.valueOf(t));
			result.setRequestId(scrollToBottomEventId);
			result.sendToJavaScript();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mPluginManager != null) {
			mPluginManager.onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mPluginManager != null) {
			mPluginManager.onPause();
		}
	}

	/** The screen is no longer visible: the plugins pause (audio stops). */
	public void onStop() {
		if (mPluginManager != null) {
			mPluginManager.onPause();
		}
	}

	@Override
	public void destroy() {
		if (mPluginManager != null) {
			mPluginManager.onDestroy();
			mPluginManager = null;
		}
		super.destroy();
	}
}
