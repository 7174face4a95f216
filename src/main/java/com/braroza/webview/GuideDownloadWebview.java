/*
 * Shows a guide page fetched through a PageDownloader, and pull-to-refresh re-runs that download
 * for the same URL with its flag set to true.
 */
package com.braroza.webview;

import android.content.Context;
import android.widget.LinearLayout;

import com.braroza.component.custom.PullToRefreshBase;
import com.braroza.webview.ui.NormalWebview;

//从服务器下载网页并显示
public class GuideDownloadWebview extends GuideNormalWebview{
	
	/**
	 * The super constructor already installed the plain refresh listener. Calling setRefreshEnable
	 * here swaps in the download listener when refresh is enabled.
	 */
	public GuideDownloadWebview(Context context, String title, boolean enableRefresh){
		super(context, title, enableRefresh);
		setRefreshEnable(enableRefresh);
		mWebview.setZoomEnabled();
	}

	@Override
	public void setRefreshEnable(boolean enable) {		
		super.setRefreshEnable(enable);
		
		if(enable){
			setRefreshListener(new DownloadRefreshListener());
		}
	}
	
	/*********添加对video的支持***********/
	public void setCustomViewCallback(KLWebChromeClient.KLCustomViewCallback customViewCallback) {
		mWebview.setCustomViewCallback(customViewCallback);
	}
	
	/**
	 * 退出全屏状态
	 */
	public void onHideCustomView() {
		mWebview.onHideCustomView();
	}
	
	public boolean hasShownCustomView() {
		return mWebview.hasShownCustomView();
	}	
	/*********添加对video的支持***********/

	public GuideDownloadWebview(Context context, String title, String url, boolean enableRefresh) {
		this(context, title, enableRefresh);
		download(url);
	}
	
	public PageDownloader downloder;
	
	/**
	 * The downloader stays null until a non-null URL arrives, so a refresh before then does
	 * nothing. Each call replaces the previous downloader and starts it with false.
	 */
	public void download(String url){
		mUrl = url;
		
		if(mUrl != null) {
			downloder = new PageDownloader(url, mWebview, mPullToRefreshView);
			downloder.download(false);
		}
	}
	
	/**
	 * Passes true, where download() passes false.
	 */
	private class DownloadRefreshListener extends NormalWebview.RefreshListener{
		@Override
		public void onRefresh(PullToRefreshBase<LinearLayout> refreshView) {
			if(downloder != null) {
				downloder.download(true);
			}
		}
	}
}
