/*
 * Handles page events for KLWebView. It keeps every link inside the same view, logs load errors,
 * and on each finished page injects device and network information. It then forwards the event to
 * the view's own page-finished listener.
 */
package com.braroza.webview;

import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.braroza.GlobalData;
import com.braroza.universal.utils.SystemUtils;

public class KLWebViewClient extends WebViewClient {
    public String url;
    
    /**
     * Loads every URL in this same view and returns true, so links never leave the web view.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.d("GameCenter", "shouldOverrideUrlLoading:"+url);
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description,String failingUrl) {
        SystemUtils.e("GameCenter", "onReceivedError, failingurl:"+failingUrl,
                new Object[] {});
        super.onReceivedError(view, errorCode, description, failingUrl);
    }
    
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        SystemUtils.i("GameCenter", "onPageFinished, url:"+url,
                new Object[] {});
        // Records the last finished URL. It then injects window.device with the uuid and a
        // navigator.network.connection.type taken from the network subtype. The '||' guards keep
        // any existing objects.
        this.url = url;
        
        String cmd = String.format("javascript:window.device = {uuid:'%s'};", GlobalData.uuid);
        cmd += "window.navigator = window.navigator || {};navigator.network = navigator.network || {};navigator.network.connection = navigator.network.connection || {};";
        cmd += String.format("navigator.network.connection.type='%s';", SystemUtils.getNetworkSubType());
        view.loadUrl(cmd);
        
        // The cast requires this client to be attached only to a KLWebView; any other WebView
        // throws ClassCastException.
        KLWebView klWebView = (KLWebView)view;
        if(klWebView.mOnPageFinishedListener != null){
        	klWebView.mOnPageFinishedListener.onPageFinished(view, url);
        }
    }
}
