/*
 * Script-callable plugin for image downloads, HTTP GET and POST, local file reads, and
 * scroll-callback registration. Each entry point tags its work with the plugin's current request
 * id. Answers go back to the page as KLPluginResult objects carrying that id. Image loads go into
 * a queue with at most 8 downloads running. Each finished download starts the next one from the
 * queue. Network replies come through ResponseListener, which turns every outcome into a success
 * or error result.
 */
package com.braroza.webview.plugins;

import android.app.Dialog;
import android.view.View;

import com.braroza.universal.utils.ImageRequest;
import com.braroza.universal.utils.SystemUtils;
import com.braroza.utils.net.AbsResponseListener;
import com.braroza.utils.net.AbstShortConnect;
import com.braroza.utils.net.CacheType;
import com.braroza.utils.net.HttpRequestExt;
import com.braroza.webview.KLWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class KLCommon extends KLPlugin
{
	/**
	 * Pending downloads as [request id as text, url]. Created on first use.
	 */
	private Queue<String[]> imageInfos;
	
	/**
	 * Downloads started and not yet finished. New work starts right away only while this is below
	 * 8.
	 */
	private int downloadingCount = 0;
	
	public KLCommon(KLWebView webView)
	{
		super(webView);

	}
	

	public void loadImage(String url)
	{
		if(imageInfos == null)
		{
			imageInfos = new LinkedBlockingQueue<String[]>();
		}
		
		String[] imageInfo = new String[2];
		imageInfo[0] = "" + this.mCurRequestId;
		imageInfo[1] = url;
		
		// The url is always queued first, so when 8 downloads are running it waits until a
		// callback polls it.
		imageInfos.add(imageInfo);
		
		if(downloadingCount < 8)
		{
			this.loadImage();
		}
		
	}
	
	/**
	 * Synchronized because it is called both from script and from download callbacks. Each call
	 * starts at most one queued download.
	 */
	private synchronized void loadImage()
	{
		String[] imageInfo = imageInfos.poll();
		if(imageInfo == null) return;
		
		final KLPluginResult result = new KLPluginResult(mWebview);
		result.setRequestId(Integer.parseInt(imageInfo[0]));
		downloadingCount ++;
		ImageRequest imageRequest = new ImageRequest();
		String url = imageInfo[1];
		final String fileUrl = imageRequest.getFileName(url);
		imageRequest.loadImage(url,new ImageRequest.DownloadResultListener()
		{
			
			public void onSuccess(String url, View imageView, Dialog dialog2)
			{
				result.setStatus(ResultStatus.SUCCES);
				// Sends the local file name, wrapped in single quotes, so the page gets a string
				// literal.
				result.setResult("'"+fileUrl+"'");
				result.sendToJavaScript();
				// Chains the next queued download before releasing this one's slot.
				loadImage();
				downloadingCount --;
			}
			
			public void onProgressUpdate(int percentage, Dialog dialog)
			{
			}
			
			public void onError(String url)
			{
				result.setStatus(ResultStatus.ERROR);
				result.sendToJavaScript();
				loadImage();
				downloadingCount --;
			}
		});
	}

	/**
	 * 
	 * @param url
	 * @param data格式：'{"key1":value1,"key2":value2,...}'
	 * @param option格式: '{"noLoading":true,"cache":false}'
	 *            noLoading选项:true,false 不显示加载框，默认为true
	 *            cache选项:true,"must",false 是否缓存，默认为false
	 * @throws JSONException
	 */
	public void post(String url, String data, String option) throws JSONException
	{
		// Both arguments must be JSON object text, or a JSONException reaches the caller before
		// any request is built.
		JSONObject objData = new JSONObject(data);
		JSONObject objOption = new JSONObject(option);
		//设置连接
		final HttpRequestExt request = new HttpRequestExt(url);
		//设置传递的参数
		Iterator<String> iterator = objData.keys();
		// Each top-level key of data becomes a request parameter, with its value left unconverted.
		while (iterator.hasNext())
		{
			String key = iterator.next();
			Object value = objData.opt(key);
			request.setParam(key, value);
		}

		request.setContext(mContext);
		//设置缓存策略
		String cacheType = objOption.optString("cache");
		// "true" caches every request, "must" caches once, and any other value keeps the request's
		// default policy.
		if ("true".equals(cacheType))
		{
			request.setCacheType(CacheType.EVERY_REQUEST);
		}
		else if ("must".equals(cacheType))
		{
			request.setCacheType(CacheType.ONCE_REQUEST);
		}
		//是否需要显示等待转圈提示框
		boolean noLoading = objOption.optBoolean("noLoading", true) ? false : true;		
		request.setNeedLoading(noLoading);
		//注册返回参数
		request.setRequestId(mCurRequestId);
		//发送请求
		request.post(new ResponseListener());
	}

	/**
	 * 
	 * @param url
	 * @param option格式: '{"noLoading":true,"cache":false}'
	 *            noLoading选项:true,false 不显示加载框，默认为true
	 *            cache选项:true，'must',false  是否缓存，默认为false
	 * @throws IOException 
	 * @throws JSONException
	 */
	public void get(String url, String option) throws  JSONException, IOException 
	{
		JSONObject objOption = new JSONObject(option);

		if (url.startsWith("http://"))
		{
			//设置连接
			final HttpRequestExt request = new HttpRequestExt(url);
			//设置缓存策略
			String cacheType = objOption.optString("cache");
			if ("true".equals(cacheType))
			{
				request.setCacheType(CacheType.EVERY_REQUEST);
			}
			else if ("must".equals(cacheType))
			{
				request.setCacheType(CacheType.ONCE_REQUEST);
			}
			request.setContext(mContext);
			//是否需要显示等待转圈提示框
			boolean noLoading = objOption.optBoolean("noLoading", true) ? false : true;	
			request.setNeedLoading(noLoading);
			//注册返回参数
			request.setRequestId(mCurRequestId);
			//发送请求
			request.get(new ResponseListener());
		}
		else if (url.startsWith("file://"))
		{
			readLocalFile(url);
		}
	}

	/**
	 * 从文件中读取数据
	 * @param url
	 * @throws IOException
	 */
	private void readLocalFile(String url) throws IOException
	{
		InputStream in;

		if (url.contains("file:///android_asset/"))
		{
			String fileName = url.replace("file:///android_asset/", "");
			int pos = fileName.indexOf("?");
			if (pos != -1)
			{
				fileName = fileName.substring(0, pos);
			}
			in = mContext.getAssets().open(fileName);
		}
		else
		{
			String fileName = url.replace("file://", "");
			int pos = fileName.indexOf("?");
			if (pos != -1)
			{
				fileName = fileName.substring(0, pos);
			}
			File file = new File(fileName);
			in = new FileInputStream(file);
		}

		byte[] buf = new byte[1024];
		ByteArrayOutputStream sb = new ByteArrayOutputStream();
		int len = 0;
		
		while ((len = in.read(buf)) > 0)
		{
			sb.write(buf, 0, len);
			buf = new byte[1024];
		}
		in.close();
		
		JSONObject object = new JSONObject();
		try
		{
			object.put("result", 1);
			// The bytes are decoded as UTF-8 and wrapped as {"result":1,"content":...}, like a
			// successful network reply.
			object.put("content", sb.toString("UTF-8"));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		KLPluginResult result = new KLPluginResult(mWebview, ResultStatus.SUCCES, object.toString());
		result.setRequestId(mCurRequestId);
		result.sendToJavaScript();
	}

	/**
	 * 获得当前的参数
	 */
	public String getParam()
	{
		// The web view's search and hash strings joined with no separator.
		return mWebview.search + mWebview.hash;
	}

	public void onScroll()
	{
		// Records the current request id on the web view. A later call replaces the earlier one.
		mWebview.scrollEventId = this.mCurRequestId;
	}

	public void onScrollToBottom()
	{
		mWebview.scrollToBottomEventId = this.mCurRequestId;	
	}

	class ResponseListener extends AbsResponseListener
	{
		/**
		 * A null objResult is sent as a null result string.
		 */
		private void sendResult(ResultStatus status,int requestId,JSONObject objResult){
			String s = null ;
			if(objResult != null){
				s = objResult.toString() ;
			}
			KLPluginResult result = new KLPluginResult(
					KLCommon.this.mWebview, status,s);
			result.setRequestId(requestId);
			SystemUtils.d("sendResult requestId:%d",requestId);
			result.sendToJavaScript();
		}
		@Override
		public void onSuccess(int requestId, JSONObject objResult)
		{
			sendResult(ResultStatus.SUCCES,requestId,objResult);
		}

		@Override
		public void onError(int requestId, int errorCode, String message,JSONObject objResult)
		{
			sendResult(ResultStatus.ERROR,requestId,objResult);
		}

		@Override
		public void onTimeout(int requestId,AbstShortConnect request)
		{
			try
			{
				SystemUtils.e("onTimeout, url:" + request.getUrl().toString()+ ", NeedLoading:"+ request.getNeedLoading());
				if(request.getNeedLoading())
				{
					// org.json accepts these unquoted keys and single quotes. A message is
					// included only when a loading dialog was requested.
					sendResult(ResultStatus.ERROR,requestId,new JSONObject("{result:0, msg:'连接超时，请重试！'}"));
				}
				else
				{
					sendResult(ResultStatus.ERROR,requestId,new JSONObject("{result:0}"));
				}

			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		@Override
		public void onCancel(int requestId)
		{
			try
			{
				// A cancel reaches the page as an error with result 0 and no message.
				sendResult(ResultStatus.ERROR,requestId,new JSONObject("{result:0}"));
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}
}
