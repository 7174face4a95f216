/*
 * Turns a fetch reply into PushMessage objects. getAllMessage first calls getResponseMessage,
 * which parses the raw text into mJsonObject. It then walks the "data" object, where each key
 * holds an object with a "list" array, and converts each entry with genMessage. Parsing also
 * records the conversation count and the last message id seen, so getLashId only means something
 * after getAllMessage has run.
 */
package com.braroza.universal.logic.response;

import android.text.TextUtils;

import com.braroza.universal.push.PushMessage;
import com.braroza.universal.utils.LogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchResponse extends Response {
    private static SimpleDateFormat sdf = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    private static final String TYPE_AUTO = "auto";
    private static final String TYPE_USER = "user";
    private static final String TYPE_ADDFRIEND = "addFriend";

    /**
     * talkCount is the number of keys under "data"; lastId is the messageId of the last message
     * converted.
     */
    private int talkCount;
    private int lastId;

    public class MessageResult {
        public ArrayList<PushMessage> msgs;
        public int talkCount;
    }

    public FetchResponse(String json) {
        super(json);

    }

    public MessageResult getAllMessage() {
        ResponseMessage rm = getResponseMessage();
        ArrayList<PushMessage> msgs = new ArrayList<PushMessage>();
        MessageResult result = new MessageResult();
        result.msgs = msgs;
        // Parsing goes ahead only when "result" was read as non-zero. An empty or unparseable
        // reply, or a result of 0, takes the else branch and yields an empty list with talkCount
        // 0.
        if (rm != null && rm.errorCode != 0) {
            try {
                if (mJsonObject.has("data")) {
                    JSONObject parent = mJsonObject.getJSONObject("data");
                    Iterator<String> iter = parent.keys();
                    talkCount = parent.length();
                    LogUtil.d("FetchResponse", "this json mapping count is " + talkCount);
                    result.talkCount = parent.length();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        JSONArray array = parent.getJSONObject(key)
                                .getJSONArray("list");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jMsg = array.getJSONObject(i);
                            PushMessage pm = genMessage(jMsg);
                            msgs.add(pm);
                        }
                    }
                }

            } catch (JSONException e) {
                // A malformed entry stops the walk, but messages added before it stay in the
                // returned list.
                LogUtil.e("FetchResp", "parseJson error", e);
            }
        } else {
            LogUtil.d("FetchResponse", "return json is null ");
        }

        return result;
    }

    private PushMessage genMessage(JSONObject jMsg) throws JSONException {
        PushMessage pm = new PushMessage();
        if (jMsg.has("content")) {
            pm.body = jMsg.getString("content");
        }

        if (jMsg.has("messageId")) {
            // Each message overwrites lastId, so it ends as the id of the last message converted.
            // That id depends on key iteration order, not on which id is largest.
            pm.serverId = lastId = jMsg.getInt("messageId");
        }

        if (jMsg.has("createTime")) {
            String timeStr = jMsg.getString("createTime");
            pm.time = convertTiem(timeStr);
        }

        if (jMsg.has("type")) {
            String typeStr = jMsg.getString("type");
            pm.type = converType(typeStr);
        }

        if (jMsg.has("userId")) {
            pm.uid = jMsg.getString("userId");
        }

        if (jMsg.has("icon")) {
            pm.icon = jMsg.getString("icon");
        }

        if (jMsg.has("nickName")) {
            pm.nickName = jMsg.getString("nickName");
        }
        return pm;
    }

    public int getLashId() {
        return lastId;
    }

    /**
     * Parses with sdf's pattern in the default locale and time zone. An empty or unparseable
     * string falls back to the current time.
     */
    public static long convertTiem(String timeStr) {
        long time = System.currentTimeMillis();
        if (!TextUtils.isEmpty(timeStr)) {
            try {
                time = sdf.parse(timeStr).getTime();
            } catch (Exception e) {
                LogUtil.d("FetchResponse", "paseTime error", e);
            }
        }

        return time;
    }

    /**
     * Maps type names to codes: "addFriend" gives 4, "auto" 3, "user" 2, and anything else,
     * including null, gives 1001.
     */
    private int converType(String typeStr) {
        if (TYPE_ADDFRIEND.equals(typeStr)) {
            return 4;
        } else if (TYPE_AUTO.equals(typeStr)) {
            return 3;
        } else if (TYPE_USER.equals(typeStr)) {
            return 2;
        } else {
            return 1001;
        }
    }
}
