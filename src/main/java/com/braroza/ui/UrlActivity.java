/*
 * Shows the page named by the "url" Intent extra in a full-screen WebView with JavaScript and DOM
 * storage on, and exposes MyWebCallback to page scripts under the names "BraroZa" and "console".
 * BaseUi shows a loading indicator while each page loads. Script calls can post a close message
 * through the handler or report a successful charge, which returns result code 1 to the caller and
 * finishes.
 */
package com.braroza.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.braroza.component.Tool;

public class UrlActivity extends Activity
{
	private MyWebView m_webView;
	private Handler m_handler;
	
	private BaseUi baseUi;

	private class MyWebCallback
	{
		public void closeWebView()
		{
			Log.d("GameCenter", "closeWebView");
			Tool.sendMessage(m_handler, "closeWebView");
		}
		public void chargeSuccess()
		{
			Log.d("GameCenter", "chargeSuccess");
			UrlActivity.this.setResult(1);// 充值成功
			UrlActivity.this.finish();
		}
		public void log(String str)
		{
			Log.d("GameCenter", str);
		}
	}

	private class MyWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			Log.d("GameCenter", "shouldOverrideUrlLoading:" + url);
			// Every navigated URL is loaded into this same view and true is returned, so links
			// stay inside the activity instead of going to another app.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon){
			baseUi.showLoading("");
		}
		@Override
		public void onPageFinished(WebView view, String url)
		{
			baseUi.hideLoading();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		String url = getIntent().getStringExtra("url");
		Log.d("GameCenter", "url:" + url);
		m_webView = new MyWebView(this);
		m_webView.loadUrl(url);
		m_webView.setWebViewClient(new MyWebViewClient());
		m_webView.getSettings().setJavaScriptEnabled(true);
		m_webView.getSettings().setDomStorageEnabled(true);
		m_webView.addJavascriptInterface(new MyWebCallback(), "BraroZa");
		m_webView.addJavascriptInterface(new MyWebCallback(), "console");
		setContentView(m_webView);
		
		baseUi = new BaseUi(this);
		baseUi.showLoading("");

		m_handler = Tool.getHandler(this.getClass(), this);
		setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	public void closeWebView()
	{
		finish();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		m_webView.destroy();
	}

	private class MyWebView extends WebView
	{
		public MyWebView(Context context) {
			super(context);
		}

		@Override
		public boolean dispatchKeyEvent(KeyEvent event)
		{
			boolean bRet = true;
			int keyCode = event.getKeyCode();
			int action = event.getAction();
			if (keyCode == KeyEvent.KEYCODE_BACK)
			{
				// While there is page history, key-up steps back one page and key-down is
				// consumed, so the activity only sees the back key once the WebView has no history
				// left.
				if (action == KeyEvent.ACTION_UP && canGoBack())
				{
					goBack();
				}
				else if (action == KeyEvent.ACTION_DOWN && canGoBack())
				{
					// swallow the back press while history is available
					return bRet;
				}
			}
			// Other keys, and back without history, get the normal WebView and activity handling;
			// after goBack the key-up also carries on to here.
			bRet = super.dispatchKeyEvent(event);
			return bRet;
		}

	}

}
