/*
 * Base class for server replies. It holds the raw text, and getResponseMessage parses that text
 * into mJsonObject and a ResponseMessage built from the ret, result and msg fields. Subclasses
 * must call getResponseMessage before reading mJsonObject, because only that call fills it.
 */
package com.braroza.universal.logic.response;

import android.text.TextUtils;

import com.braroza.universal.utils.LogUtil;

import org.json.JSONObject;
import org.json.JSONTokener;

public abstract class Response {
    public static final int FAILED = 0;
    public static final int SUCCESS = 1;
    protected JSONObject mJsonObject;
    protected String json;

    public Response(String json) {
        this.json = json;
    }

    public class ResponseMessage {
        public int ret;
        public String cause;
        public int errorCode;
    }

    /**
     * Empty text and any parse failure, including a top-level value that is not an object, both
     * set errorCode to FAILED with distinct fixed ret codes and causes. Fields that are absent
     * keep 0 or null.
     */
    protected ResponseMessage getResponseMessage() {
        ResponseMessage rm = new ResponseMessage();
        if (TextUtils.isEmpty(json)) {
            rm.ret = 65286;
            rm.errorCode = FAILED;
            rm.cause = "无法链接服务器";
            LogUtil.e("response", "json is null");
        } else {
            try {
                mJsonObject = (JSONObject) new JSONTokener(json).nextValue();
                if (mJsonObject.has("ret")) {
                    rm.ret = mJsonObject.getInt("ret");
                }

                if (mJsonObject.has("result")) {
                    rm.errorCode = mJsonObject.getInt("result");
                }

                if (mJsonObject.has("msg")) {
                    rm.cause = mJsonObject.getString("msg");
                }
            } catch (Exception e) {
                LogUtil.d("Response", "parse json error", e);
                rm.ret = 65285;
                rm.errorCode = FAILED;
                rm.cause = "数据解析异常";
            }
        }

        return rm;
    }

}
