package com.braroza.webview;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;

import com.braroza.universal.utils.SystemUtils;
import com.braroza.webview.plugins.KLPlugin;
import com.braroza.webview.plugins.KLPluginManager;
import com.braroza.webview.plugins.KLPluginResult;
import com.braroza.webview.plugins.ResultStatus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chrome client of KLWebView and the pages' bridge to the plugins: android-sdk.js calls
 * KLBridge.exec(plugin, method, argsJson, requestId); the call runs on the UI thread, and a
 * method's return value (or its failure) goes back to the page's callback of that request id.
 * It also shows fullscreen custom views (video) through a KLCustomViewCallback.
 */
public class KLWebChromeClient extends WebChromeClient {

	public interface KLCustomViewCallback {
		void onShowCustomView(View view);

		void onHideCustomView();
	}

	private final KLWebView mWebview;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private KLCustomViewCallback mCustomViewCallback;
	private View mCustomView;
	private CustomViewCallback mViewCallback;

	public KLWebChromeClient(KLWebView webview) {
		mWebview = webview;
	}

	/**
	 * A page's plugin call. args is a JSON array of the method's string arguments.
	 */
	@JavascriptInterface
	public void exec(final String plugin, final String method, final String args, final int requestId) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				execPlugin(plugin, method, args, requestId);
			}
		});
	}

	void execPlugin(String pluginName, String methodName, String args, int requestId) {
		KLPluginManager manager = mWebview.getPluginManager();
		KLPlugin plugin = manager == null ? null : manager.getPlugin(pluginName);
		try {
			JSONArray arr = new JSONArray(args == null || args.length() == 0 ? "[]" : args);
			String[] values = new String[arr.length()];
			for (int i = 0; i < values.length; i++) {
				values[i] = arr.isNull(i) ? null : arr.getString(i);
			}
			Method method = plugin == null ? null : findMethod(plugin.getClass(), methodName, values.length);
			if (method == null) {
				sendResult(ResultStatus.ERROR, requestId, JSONObject.quote("no method " + pluginName + "." + methodName));
				return;
			}
			plugin.mCurRequestId = requestId;
			Object ret = method.invoke(plugin, (Object[]) values);
			if (method.getReturnType() != void.class) {
				sendResult(ResultStatus.SUCCES, requestId,
						ret instanceof String ? JSONObject.quote((String) ret) : String.valueOf(ret));
			}
		} catch (InvocationTargetException e) {
			SystemUtils.e("GameCenter", "plugin %s.%s failed: %s", pluginName, methodName, e.getCause());
			sendResult(ResultStatus.ERROR, requestId, JSONObject.quote(String.valueOf(e.getCause())));
		} catch (IllegalAccessException e) {
			sendResult(ResultStatus.ERROR, requestId, JSONObject.quote(e.toString()));
		} catch (JSONException e) {
			sendResult(ResultStatus.ERROR, requestId, JSONObject.quote(e.toString()));
		}
	}

	private static Method findMethod(Class<?> cls, String name, int argCount) {
		for (Method m : cls.getMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == argCount) {
				boolean allStrings = true;
				for (Class<?> t : m.getParameterTypes()) {
					allStrings &= t == String.class;
				}
				if (allStrings) {
					return m;
				}
			}
		}
		return null;
	}

	private void sendResult(ResultStatus status, int requestId, String result) {
		KLPluginResult pluginResult = new KLPluginResult(mWebview, status, result);
		pluginResult.setRequestId(requestId);
		pluginResult.sendToJavaScript();
	}

	public void setCustomViewCallback(KLCustomViewCallback callback) {
		mCustomViewCallback = callback;
	}

	public boolean hasShownCustomView() {
		return mCustomView != null;
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		if (mCustomView != null || mCustomViewCallback == null) {
			callback.onCustomViewHidden();
			return;
		}
		mCustomView = view;
		mViewCallback = callback;
		mCustomViewCallback.onShowCustomView(view);
	}

	@Override
	public void onHideCustomView() {
		if (mCustomView == null) {
			return;
		}
		mCustomView = null;
		if (mCustomViewCallback != null) {
			mCustomViewCallback.onHideCustomView();
		}
		mViewCallback.onCustomViewHidden();
		mViewCallback = null;
	}
}
