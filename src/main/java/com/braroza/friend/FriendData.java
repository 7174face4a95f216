/*
 * Fetches the friend list and friend search results over HTTP, turns each JSON reply into a sorted
 * FriendResult and passes it to the one registered FriendResultListener. getFriendList and
 * searchFriend each post a request with a new FirendResult callback. Its onSuccess parses the
 * reply with parseJson, which builds FriendInfo items through genFriend, and the FriendResult
 * constructor sorts them with FriendInfo.compareTo. Both requests share mListener, so replies that
 * arrive before setFriendResultListener is called produce no callback. getFriendCache and
 * putFriendCache use the friend-list request, so getFriendList must have run first.
 */
package com.braroza.friend;

import android.text.TextUtils;

import com.braroza.universal.utils.LogUtil;
import com.braroza.utils.net.AbsResponseListener;
import com.braroza.utils.net.CacheType;
import com.braroza.utils.net.HttpRequestExt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendData {

    /**
     * Page size sent as count by searchFriend; the full friend list asks for 1000 instead.
     */
    private static final int MAX_COUNT = 30;
    private HttpRequestExt mGetFriendListHttp;
    private HttpRequestExt mSearchFriendHttp;
    private FriendResultListener mListener;

    public interface FriendResultListener {
        public void onResult(FriendResult infos);

        public void onError(String cause);
    }

    public class FriendResult {

        /**
         * Collections.sort reorders the given list in place, so infos is the caller's list object,
         * now sorted.
         */
        public FriendResult(boolean hasMore, List<FriendInfo> infos) {
            this.hasMore = hasMore;
            Collections.sort(infos, new FriendComparator());
            this.infos = infos;
        }

        public boolean hasMore = false;
        public List<FriendInfo> infos;
    }

    private class FriendComparator implements Comparator<FriendInfo> {

        @Override
        public int compare(FriendInfo lhs, FriendInfo rhs) {
            return lhs.compareTo(rhs);

        }
    }

    /**
     * Callback shared by both request kinds; it keeps no state of its own, and each post gets a
     * fresh instance.
     */
    private class FirendResult extends AbsResponseListener {

        @Override
        public void onSuccess(int requestId, JSONObject objResult) {
            // A null reply body produces no callback at all, neither result nor error.
            if (null != objResult) {
                FriendResult result = parseJson(objResult);
                if (null != mListener) {
                    mListener.onResult(result);
                }
            }
        }

        @Override
        public void onError(int requestId, int errorCode, String message,
                JSONObject objResult) {

            // Errors whose message is null or empty are not passed on to the listener.
            if (null != mListener && !TextUtils.isEmpty(message)) {
                mListener.onError(message);
            }
        }

        /**
         * If parsing throws partway, the listener gets onError, and the FriendResult built from
         * the items parsed before the failure is still returned and then passed to onResult.
         * Example: a list of 5 whose third entry is not an object gives onError plus a result with
         * 2 friends.
         */
        private FriendResult parseJson(JSONObject objResult) {
            boolean hasMore = false;
            ArrayList<FriendInfo> list = new ArrayList<FriendInfo>();
            try {

                // Missing keys keep the defaults: hasMore false and an empty list.
                if (objResult.has("hasMore")) {
                    hasMore = objResult.getBoolean("hasMore");
                }

                if (objResult.has("list")) {

                    JSONArray array = objResult.getJSONArray("list");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jMsg = array.getJSONObject(i);
                        FriendInfo info = genFriend(jMsg);
                        list.add(info);
                    }
                }

            } catch (Exception e) {
                if (null != mListener) {
                    mListener.onError("解析数据出错");
                }
                LogUtil.e("FriendData", "parse Json Error", e);
            }

            FriendResult fr = new FriendResult(hasMore, list);
            return fr;
        }

    }

    /**
     * Copies only the keys that are present, so absent ones keep the FriendInfo defaults: pinyin
     * stays an empty string and the other fields stay null. The key icon fills avatar and userId
     * fills uid.
     */
    private FriendInfo genFriend(JSONObject obj)
            throws JSONException {
        FriendInfo info = new FriendInfo();
        if (obj.has("nickName")) {
            info.nickName = obj.getString("nickName");
        }

        if (obj.has("icon")) {
            info.avatar = obj.getString("icon");
        }

        if (obj.has("pinyin")) {
            info.pinyin = obj.getString("pinyin");
        }

        if (obj.has("userId")) {
            info.uid = obj.getString("userId");
        }

        return info;
    }

    /**
     * The request object is built once with fixed parameters start 0 and count 1000, and later
     * calls post that same object again.
     */
    public void getFriendList() {
        if (null == mGetFriendListHttp) {
            synchronized (this) {
                mGetFriendListHttp = new HttpRequestExt(
                        "http://user.api.example/friend/getFriendList");
                mGetFriendListHttp.setCacheType(CacheType.ONCE_REQUEST);
                mGetFriendListHttp.setParam("start", 0);
                mGetFriendListHttp.setParam("count", 1000);
            }
        }

        mGetFriendListHttp.post(new FirendResult());
    }
    
    /**
     * Builds a new request on every call, replacing the field, with caching off and scope fixed to
     * stranger. start is an offset, so start 30 with a count of 30 asks for the second page.
     */
    public void searchFriend(String key, int start) {
        mSearchFriendHttp = new HttpRequestExt("http://user.api.example/friend/findFriend");
        mSearchFriendHttp.setCacheType(CacheType.NONE);
        mSearchFriendHttp.setParam("searchText", key);
        mSearchFriendHttp.setParam("start", start);
        mSearchFriendHttp.setParam("count", MAX_COUNT);
        mSearchFriendHttp.setParam("scope", "stranger");
        mSearchFriendHttp.post(new FirendResult());
    }
   
    public void setFriendResultListener(FriendResultListener friendResultListener) {
        mListener = friendResultListener;
    }

    /**
     * Returns null when the stored cache text cannot be parsed as JSON.
     */
    public JSONObject getFriendCache() {
        String json = mGetFriendListHttp.getCache();
        JSONObject obj = null;
        try {
            obj = new JSONObject(json);
        } catch (JSONException e) {
            LogUtil.e("FriendData", "cache error", e);
        }
        return obj;
    }

    /**
     * Writes to the friend-list request's cache, so it needs the request object that getFriendList
     * creates.
     */
    public void putFriendCache(JSONObject objJson) {
        mGetFriendListHttp.setCache(objJson);
    }
}
