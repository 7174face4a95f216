/*
 * Base class for one request/response exchange: subclasses supply the transport through `get`,
 * `post`, `multipartPost`, `abort` and `retryRequest`, while this class holds the request
 * settings, the parameters and a file cache, and turns the raw reply into listener callbacks. Call
 * `setContext` before `setNeedLoading` and `setListener`, because both only use a context that is
 * already stored. Before sending, `getCache(listener)` can deliver cached JSON and returns whether
 * the exchange already counts as complete. `handleResponse` then parses the reply, refreshes the
 * cache on success and routes timeouts, errors and a verification-code challenge to the listener.
 * The static `mRequestedMap` is shared by every instance and records which cache keys have had a
 * successful `ONCE_REQUEST` reply.
 */
package com.braroza.utils.net;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;

import com.braroza.GlobalData;
import com.braroza.service.OnSecurityClickListener;
import com.braroza.service.SecurityDialog;
import com.braroza.ui.BaseUi;
import com.braroza.universal.utils.MD5;
import com.braroza.universal.utils.SystemUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

abstract public class AbstShortConnect {

	private static final String PACKAGE_DIR = GlobalData.sApplication.getCacheDir().getAbsolutePath() + "/BraroZa/";
	private static final String SDCARD_DIR = "/sdcard/BraroZa/";

	protected boolean isPostContent = false;
	protected HashMap<String, Object> mParams = new HashMap<String, Object>(3);
	protected String postContent;
	protected Object mUrl;
	protected int mSocketTimeout = 20000;
	protected int mConnectTimeout = 5000;
	protected Context mContext;
	protected AbsResponseListener mListener;
	protected boolean mNeedLoading = false;
	protected boolean mIsTimeout;
	protected ILoadingListener mLoadingListener = null;
	protected BaseUi mBaseUi;
	protected CacheType mCacheType = CacheType.NONE;
	/**
	 * Keys are cache keys; a key is present once a successful reply was received under
	 * `ONCE_REQUEST`, and `resetOnceRequstRecord` replaces the whole map.
	 */
	protected static HashMap<String, Boolean> mRequestedMap = new HashMap<String, Boolean>();
	/**
	 * When true, cache files are also written to and looked up in the app's cache directory, not
	 * only the sdcard directory.
	 */
	private boolean mDoubleCache;
	protected int mRequestId = 0;
	protected String mResultCache = null;
	/**
	 * Has the form "url?suffix"; it is built lazily by `getCacheKey` or set by `setCacheKey`, and
	 * once built, later parameter changes do not alter it.
	 */
	private String mCacheKey;
	protected boolean isBuildDefaultParam = true;
	protected int mRequestType = 0;
	protected final int TYPE_GET = 0;
	protected final int TYPE_POST = 1;

	protected int statusCode;

	public AbstShortConnect(Object url) {
		mUrl = url;
	}

	public Object getUrl() {
		return mUrl;
	}

	/**
	 * The first non-null value for a key wins, so `setParam("uid","a")` followed by
	 * `setParam("uid","b")` keeps "a"; this is why `buildDefaultParam` never overrides caller
	 * values.
	 */
	public void setParam(String key, Object value) {
		if (value != null && !mParams.containsKey(key)) {
			mParams.put(key, value);
		}
	}

	public void isBuildDefaultParam(boolean bool) {
		isBuildDefaultParam = bool;
	}

	public void setPostContent(String content) {
		postContent = content;
		isPostContent = true;
	}

	public void setSocketTimeout(int socketTimeout) {
		mSocketTimeout = socketTimeout;
	}

	public void setConnectTimeout(int connectTimeout) {
		mConnectTimeout = connectTimeout;
	}

	public void setContext(Context context) {
		mContext = context;
		mBaseUi = BaseUi.getInstance(mContext);
	}

	public BaseUi getBaseUi() {
		return mBaseUi;
	}

	public boolean getNeedLoading() {
		return mNeedLoading;
	}

	public void setNeedLoading(boolean b) {
		setNeedLoading(b, "");
	}

	/**
	 * Passing false changes nothing, so an earlier true stays in force; passing true without a
	 * context only logs an error and leaves loading off.
	 */
	public void setNeedLoading(boolean b, final String loadingTxt) {
		if (b) {
			if (mContext != null) {
				mNeedLoading = b;
				mLoadingListener = new ILoadingListener() {

					@Override
					public void showLoading() {
						mBaseUi.showLoading(loadingTxt);
					}

					@Override
					public void hideLoading() {
						mBaseUi.hideLoading();
					}
				};
			} else {
				Log.e("GameCenter", "setNeedLoading之前需要先调用setActivity。");
			}
		}
	}

	/**
	 * Unlike the text overload, this sets the flag as given, true or false, and needs no context.
	 */
	public void setNeedLoading(boolean b, ILoadingListener loadingListener) {
		mNeedLoading = b;
		mLoadingListener = loadingListener;
	}

	public void setCacheType(CacheType cacheType) {
		mCacheType = cacheType;
	}

	public void setDoubleCache(boolean flag) {
		mDoubleCache = flag;
	}

	public void setRequestId(int requestId) {
		mRequestId = requestId;
	}

	/**
	 * The listener receives the context here only if it was already set; `handleResponse` sets it
	 * again before any callback.
	 */
	public void setListener(AbsResponseListener listener) {
		mListener = listener;
		if (mContext != null) {
			mListener.setContext(mContext);
		}
	}

	private File getCacheFile(String key) {
		String tmp[] = key.split("\\?", 3);
		String tmps[] = tmp[0].split("://", 3);
		String fileName = tmp[1];

		String fileDir = SDCARD_DIR + tmps[1];
		File file = null;
		File dir = new File(fileDir);
		if (!dir.exists()) {
			dir.mkdirs();
		} else {
			file = new File(fileDir, fileName);
			if (file.exists()) {
				return file;
			}
		}
		if (mDoubleCache) {
			fileDir = PACKAGE_DIR + tmps[1];
			dir = new File(fileDir);
			if (!dir.exists()) {
				dir.mkdirs();
			} else {
				file = new File(fileDir, fileName);
				if (file.exists()) {
					return file;
				}
			}
		}
		return null;
	}

	/**
	 * 获取缓存key
	 * 
	 * @return
	 */
	protected String getCacheKey() {
		// The MD5 of the encoded parameters makes requests to the same URL with different
		// parameters use different cache files.
		if (mCacheKey == null) {
			String post = Utility.encodeParameters(mParams);
			String requestUrl = mUrl.toString();
			mCacheKey = requestUrl + "?" + MD5.toMd5(post);
		}
		return mCacheKey;
	}

	/**
	 * 设置缓存的key
	 * 
	 * @param key
	 */
	public void setCacheKey(String key) {
		// Replaces the parameter hash with the caller's suffix while keeping the URL prefix that
		// `getCacheFile` needs.
		String requestUrl = mUrl.toString();
		mCacheKey = requestUrl + "?" + key;
	}

	/**
	 * Reads only the first line, which holds the single-line JSON text written by `setCache`; it
	 * returns null when no file exists or reading fails.
	 */
	public String getCache() {
		String result = null;
		String key = getCacheKey();
		File file = getCacheFile(key);
		if (file != null && file.exists()) {
			BufferedReader br = null;
			try {
				FileReader ins = new FileReader(file);
				br = new BufferedReader(ins);
				result = br.readLine();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return result;
	}

	/**
	 * Cached JSON is delivered first, marked with "_fromCache" set to true. The method returns
	 * true for `ONLY_CACHE` even when no cache exists, and for `ONCE_REQUEST` only if the key
	 * already succeeded and a cache was found; `EVERY_REQUEST` always returns false. Invalid
	 * cached JSON skips the callback and returns false.
	 */
	protected boolean getCache(AbsResponseListener listener) {
		boolean isComplete = false;
		if (mCacheType != CacheType.NONE && listener != null) {
			try {
				mResultCache = getCache();
				if (mResultCache != null) {
					JSONObject objJson = new JSONObject(mResultCache);
					if(objJson != null){
						objJson.put("_fromCache", true);
					}
					listener.onSuccess(mRequestId, objJson);
				}
				if (mCacheType == CacheType.ONLY_CACHE) {
					isComplete = true;
				} else {
					String key = getCacheKey();
					if (mCacheType == CacheType.ONCE_REQUEST) {
						Boolean bool = mRequestedMap.get(key);
						if (bool != null && mResultCache != null) {
							isComplete = true;
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return isComplete;
	}

	public void setCache(JSONObject objJson) {
		String key = getCacheKey();
		setCache(key, objJson.toString());
	}

	/**
	 * `getCacheFile` returns the sdcard copy first, so the package copy is deleted by building its
	 * path explicitly.
	 */
	public void removeCache() {
		String key = getCacheKey();
		File file = getCacheFile(key);
		if (file != null) {
			file.delete();
		}
		if (mDoubleCache) {
			// also delete the copy in the package cache directory
			String tmp[] = key.split("\\?", 3);
			String tmps[] = tmp[0].split("://", 3);
			new File(PACKAGE_DIR + tmps[1], tmp[1]).delete();
		}
	}

	/**
	 * Always writes the sdcard copy, and writes the package copy only with double cache; the key
	 * is split the same way as in `getCacheFile`.
	 */
	public void setCache(String key, String json) {
		String tmp[] = key.split("\\?", 3);
		String tmps[] = tmp[0].split("://", 3);
		String fileName = tmp[1];
		String fileDir = SDCARD_DIR + tmps[1];
		writeSdcard(fileDir, fileName, json);

		if (mDoubleCache) {
			fileDir = PACKAGE_DIR + tmps[1];
			writePackageCache(fileDir, fileName, json);
		}
	}

	private void writeSdcard(String fileDir, String fileName, String json) {
		try {
			File dir = new File(fileDir);
			if (dir.exists() || dir.mkdirs()) {
				File file = new File(fileDir, fileName);
				if (file != null) {
					FileWriter ou = new FileWriter(file);
					ou.write(json);
					ou.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void writePackageCache(String fileDir, String fileName, String json) {
		try {
			File dir = new File(fileDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(fileDir, fileName);
			if (file != null) {
				FileWriter ou = new FileWriter(file);
				ou.write(json);
				ou.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 构建默认参数
	 */
	protected void buildDefaultParam() {
		// Because `setParam` keeps the first value and ignores null, caller-set keys and missing
		// globals are left alone; "__language" becomes, for example, "en_US".
		setParam("appId", GlobalData.m_appId);
		setParam("uid", GlobalData.getUid());
		setParam("uuid", GlobalData.uuid);
		setParam("token", GlobalData.getToken());
		setParam("openId", GlobalData.getOpenId());
		setParam("openToken", GlobalData.getOpenToken());
		setParam("channel", GlobalData.channel);
		setParam("__language", Locale.getDefault().getLanguage() + "_"
				+ Locale.getDefault().getCountry());
		// The verification code is one-shot: it is put directly, overriding any earlier value, and
		// then cleared so that only this request carries it.
		if (GlobalData.vCode != null) {
			mParams.put("imgVcode", GlobalData.vCode);
			GlobalData.vCode = null;
		}
	}

	/**
	 * An empty reply is checked for a timeout first, and the flag is reset so that the next empty
	 * reply is not treated as one. Otherwise status 200 gives success with null data, and 404 or
	 * any other status gives an error with a fixed message. Exceptions thrown by the listener are
	 * reported through `onError` with their message.
	 */
	protected void handleResponse(final String resp) {
		if (mListener != null) {
			try {
				mListener.setContext(mContext);
				mListener.setUrl(mUrl);
				mListener.setNeedLoading(mNeedLoading);
				if (mNeedLoading) {
					// The loading indicator is hidden before any callback, so that callbacks that
					// show dialogs do not run under it.
					mLoadingListener.hideLoading();
				}

				if (TextUtils.isEmpty(resp)) {
					if (mIsTimeout) {
						mIsTimeout = false;
						mListener.onTimeout(mRequestId, this);
					} else {
						if (statusCode == 200) {
							mListener.onSuccess(mRequestId, null);
						} else if (statusCode == 404) {
							mListener.onError(mRequestId, 0, "无法连接到服务器。", null);
						} else {
							mListener.onError(mRequestId, 0, "系统繁忙，请稍后再试。", null);
						}

					}
				} else {
					SystemUtils.d(resp);
					handleResult(resp);
				}
			} catch (Exception e) {
				e.printStackTrace();
				mListener.onError(mRequestId, 0, e.getMessage(), null);
			}
		}
	}

	private void handleResult(final String resp) {
		JSONObject objJson = null;
		try {
			objJson = new JSONObject(resp);
		} catch (JSONException e) {
			e.printStackTrace();
			mListener.onError(mRequestId, 0, "系统繁忙，请稍后再试！", objJson);
			return;
		}
		// A missing "result" counts as 0 and therefore as failure.
		int result = objJson.optInt("result", 0);

		if (result > 0) {
			if (mCacheType == CacheType.ONCE_REQUEST) {
				mRequestedMap.put(mCacheKey, true);
			}
			if (mCacheType != CacheType.NONE) {
				// When the reply text equals the cached text already delivered by `getCache`, no
				// second callback is made and the file is not rewritten; only changed data reaches
				// the listener and the cache.
				if (!resp.equals(mResultCache)) {
					mListener.onSuccess(mRequestId, objJson);
					setCache(mCacheKey, resp);
					mResultCache = null;
				}
			} else {
				mListener.onSuccess(mRequestId, objJson);
			}
		} else {
			int ret = objJson.optInt("ret", 0);
			String msg = objJson.optString("msg", "系统繁忙，请稍后再试");

			// server asks for an image verification code
			if (ret == -6001) {
				SecurityDialog dialog = new SecurityDialog(
						new OnSecurityClickListener() {

							@Override
							public void onSecurityClick(DialogInterface dialog,
									int which, String code) {
								GlobalData.vCode = code;
								retryRequest();
								dialog.dismiss();
							}

							@Override
							public void onCancel(DialogInterface dialog,
									int which) {
								mListener.onCancel(mRequestId);
							}
						}
				);
				dialog.show();
			} else {
				mListener.onError(mRequestId, ret, msg, objJson);
			}
		}
	}

	public abstract void abort();

	public abstract void get(AbsResponseListener listener);

	public abstract void post(AbsResponseListener listener);

	public abstract void multipartPost(AbsResponseListener listener);

	public abstract void retryRequest();

	public static void resetOnceRequstRecord() {
		mRequestedMap = new HashMap<String, Boolean>();
	}

	/**
	 * Installs a no-op listener so that the no-argument `get` and `post` work without one, and
	 * keeps a listener already set.
	 */
	private void makeDefaultListener() {
		if (mListener == null) {
			setListener(new AbsResponseListener() {

				@Override
				public void onSuccess(int requestId, JSONObject data) {

				}

			});
		}
	}

	public void get() {
		makeDefaultListener();
		get(mListener);
	}

	public void post() {
		makeDefaultListener();
		post(mListener);
	}

}
