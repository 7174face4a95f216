/*
 * Blocking helpers that post form parameters through `Connector.doPost` and wrap the JSON reply in
 * an `HttpResponse`. Each public call builds a name/value list and posts it. `processHttpResponse`
 * then reads "result": 1 means the content is parsed by the given parser, 0 means the error code
 * and message are stored, and JSON that cannot be read gives result 2 with the exception kept. An
 * empty reply returns the response object as constructed.
 */
package com.braroza.utils.net;

import android.text.TextUtils;

import com.braroza.GlobalData;
import com.braroza.openapi.BraroZaUtil;
import com.braroza.universal.data.VersionInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiConnector {

    private static final String KEY_RESPONSE_RESULT = "result";
    private static final String KEY_RESPONSE_RET = "ret";
    private static final String KEY_RESPONSE_MSG = "msg";

    public static HttpResponse<VersionInfo> getClientVersionInfo(String platformName, int platformVersionCode) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("platform", platformName));
        params.add(new BasicNameValuePair("version", platformVersionCode + ""));
        return doPost(ApiUrlDef.GET_VERSION_INFO, params, new VersionInfo());
    }

    /**
     * Adds device details as strings: total memory, plus the CPU count and bogoMIPS from the
     * `getCpuInfo` map; a key missing from that map is sent with a null value.
     */
    public static HttpResponse<VersionInfo> getSdkVersionInfo(String platformName, int platformVersionCode, String channel) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        
        params.add(new BasicNameValuePair("appId", GlobalData.m_appId+""));
        params.add(new BasicNameValuePair("platform", platformName));
        params.add(new BasicNameValuePair("version", platformVersionCode + ""));
        params.add(new BasicNameValuePair("channel", channel));
        params.add(new BasicNameValuePair("totalMemory", BraroZaUtil.getTotalMemory()+""));
        HashMap<String, String>map=BraroZaUtil.getCpuInfo();
        params.add(new BasicNameValuePair("cpuNum", map.get("cpuNum")));
        params.add(new BasicNameValuePair("bogoMIPS", map.get("bogoMIPS")));
        return doPost(ApiUrlDef.GET_SDK_VERSION_INFO, params, new VersionInfo());
    }

    public static HttpResponse<VersionInfo> doPost(String url, List<NameValuePair> params, JsonParser parser) {
        String result = Connector.doPost(url, params);
        return processHttpResponse(result, parser);
    }

    private static HttpResponse<VersionInfo> processHttpResponse(String jsonStr, JsonParser parser) {
        HttpResponse<VersionInfo> httpResponse = new HttpResponse<VersionInfo>();

        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject json = new JSONObject(jsonStr);
                httpResponse.mResult = json.getInt(KEY_RESPONSE_RESULT);
                // Any other result value, or result 1 with a null parser, leaves content, code and
                // message unset. A missing "result" or, for result 0, a missing "ret" throws and
                // ends in the result-2 branch.
                if (httpResponse.mResult == 1 && parser != null) {
                    httpResponse.mContent = parser.parse(json);
                } else if (httpResponse.mResult == 0) {
                    httpResponse.mRet = json.getInt(KEY_RESPONSE_RET);
                    httpResponse.mMsg = json.optString(KEY_RESPONSE_MSG);
                }
            } catch (JSONException e) {
                // Result 2 marks a reply that could not be read as expected, as distinct from the
                // server's own 0 and 1.
                httpResponse.mResult = 2;
                httpResponse.mException = e;
                e.printStackTrace();
            }
        }

        return httpResponse;
    }

    public static final int DEFAULT_APP_LIST_LENGTH = 20;
    public static final int DEFAULT_LAST_APP_ID = 0;
}
