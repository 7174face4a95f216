package com.braroza.utils.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import org.json.JSONObject;

/**
 * Answer of a request (AbstShortConnect and its kinds). Only onSuccess must be written; by
 * default a failure is logged and, when the request has a context (a screen), told to the user.
 */
public abstract class AbsResponseListener {

    /** The screen that made the request; null for requests without one. */
    protected Context mContext;
    protected Object mUrl;
    protected boolean mNeedLoading;

    public void setContext(Context context) {
        mContext = context;
    }

    public void setUrl(Object url) {
        mUrl = url;
    }

    public void setNeedLoading(boolean needLoading) {
        mNeedLoading = needLoading;
    }

    /**
     * The reply has result > 0 (or, with a cache, the cached reply, marked "_fromCache"); data
     * is null for an empty reply with status 200.
     */
    public abstract void onSuccess(int requestId, JSONObject objResult);

    /**
     * The server answered with an error (errorCode is its "ret", message its "msg", objResult
     * the whole reply), or the reply could not be read (errorCode 0).
     */
    public void onError(int requestId, int errorCode, String message, JSONObject objResult) {
        Log.e("GameCenter", "request " + requestId + " (" + mUrl + ") failed: " + errorCode + " " + message);
        showTip(message);
    }

    public void onTimeout(int requestId, AbstShortConnect request) {
        Log.e("GameCenter", "request " + requestId + " (" + mUrl + ") timed out");
        showTip("连接超时，请重试！");
    }

    /**
     * There is no network. Returns true when handled here (a screen shows a tip); false lets the
     * request report it to onError.
     */
    public boolean onNetBreak(int requestId) {
        if (mContext == null) {
            return false;
        }
        showTip("网络故障，请检查!");
        return true;
    }

    /**
     * The user dropped the request (the verification code dialog was cancelled).
     */
    public void onCancel(int requestId) {
    }

    private void showTip(String message) {
        if (mContext != null && !TextUtils.isEmpty(message)) {
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
        }
    }
}
