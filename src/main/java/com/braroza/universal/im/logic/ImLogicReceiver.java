/*
 * Receives broadcasts announcing new chat or friend-request news and, when the count extra is
 * positive, fetches pending messages over the socket with request id 100. The shared listener
 * stores the returned lastMessageTime for the next fetch, then walks every group under "data" and
 * each entry in its "list". Entries of type auto or user become PushMessage objects sent in one
 * package-scoped broadcast, while addFriend or recommend entries become FriendMessage records
 * saved through FriendRequestLogic before a package-scoped refresh broadcast. Entries of any other
 * type are dropped.
 */
package com.braroza.universal.im.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.braroza.GlobalData;
import com.braroza.universal.data.FriendMessage;
import com.braroza.universal.push.PushMessage;
import com.braroza.universal.utils.LogUtil;
import com.braroza.utils.net.AbsResponseListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImLogicReceiver extends BroadcastReceiver {

	public static final String BRAROZA_PERMISSION = "android.permission.BRAROZA_LOGIN";
	public static final String ACTION_HAS_NEW_IM_NEWS = "action.braroza.has.new.im.news";
	public static final String ACTION_HAS_NEW_REQUEST_NEWS = "action.braroza.has.new.request.news";
	public static final String KEY_MSG_COUNT = "key_msg_cuont";

	private static final String TYPE_ADDFRIEND = "addFriend";
	private static final String TYPE_AUTO = "auto";
	private static final String TYPE_USER = "user";
	private static final String TYPE_RECOMMEND = "recommend";

	/**
	 * Parses createTime values with the pattern yyyy-MM-dd HH:mm:ss in the device default locale.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.getDefault());

	private AbsResponseListener absResponseListener = new AbsResponseListener() {

		@Override
		public void onSuccess(int requestId, JSONObject objResult) {

			switch (requestId) {
			case 100:
				System.out.println("收到的聊天消息：" + objResult);
				if (objResult != null) {
					JSONObject data = objResult.optJSONObject("data");
					// Stored before the data is examined, so even a reply whose data is empty
					// advances the cursor that getPushImMessage sends next time.
					String lastMessageTime = objResult.optString(
							"lastMessageTime", null);
					if (!TextUtils.isEmpty(lastMessageTime)) {
						GlobalData.setLastMessageTime(lastMessageTime);
					}
					
					// An empty JSON object serialises to "{}", so such replies skip parsing and
					// build no lists.
					if (data != null && !"{}".equals(data.toString())) {
						try {
							ArrayList<PushMessage> msgs = new ArrayList<PushMessage>();
							ArrayList<FriendMessage> friendMessage = new ArrayList<FriendMessage>();

							Iterator<String> iter = data.keys();
							while (iter.hasNext()) {
								String key = iter.next();
								// getJSONObject and getJSONArray throw if a group is not an object
								// or lacks a "list" array; the catch below then drops the whole
								// reply, so nothing from it is broadcast or saved.
								JSONObject child = data.getJSONObject(key);
								JSONArray array = child.getJSONArray("list");
								for (int i = 0; i < array.length(); i++) {
									JSONObject jMsg = array.getJSONObject(i);
									// Entries without a type get "default", which matches neither
									// branch and is ignored.
									String typString = jMsg.optString("type",
											"default");
									if (TYPE_AUTO.equals(typString)
											|| TYPE_USER.equals(typString)) {
										PushMessage pm = genMessage(jMsg);
										msgs.add(pm);
									} else if (TYPE_ADDFRIEND.equals(typString)
											|| TYPE_RECOMMEND.equals(typString)) {
										FriendMessage fm = genFriendMessage(jMsg);
										friendMessage.add(fm);
									}
								}
							}
							if (msgs != null && !msgs.isEmpty()) {
								Intent i = new Intent(
										"com.braroza.wan.push.action.ON_NEW_MESSAGE");
								i.putExtra("EXTRA_MESSAGE", msgs);
								// Limiting the broadcast to this app's package keeps the message
								// list inside the app.
								i.setPackage(GlobalData.sApplication
										.getPackageName());
								GlobalData.sApplication.sendBroadcast(i);
							}
							if (friendMessage != null
									&& !friendMessage.isEmpty()) {
								// Saving happens before the broadcast, so receivers that read the
								// stored requests already see the new rows.
								FriendRequestLogic.getInstance()
										.saveNewRequest(friendMessage);
								GlobalData.sApplication
										.sendBroadcast(new Intent(
												"action_on_new_message_receiver")
												.setPackage(GlobalData.sApplication
														.getPackageName()));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				break;
			// Replies for id 200 are only logged; nothing is parsed or stored.
			case 200:
				System.out.println("收到好友请求消息：" + objResult);
				break;
			default:
				break;
			}
		}

	};

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing count extra defaults to 0, which skips the fetch.
		int count = intent.getIntExtra(KEY_MSG_COUNT, 0);
		if (ACTION_HAS_NEW_IM_NEWS.equals(intent.getAction())) {
			if (count > 0) {
				/** 获取新消息 */
				BrarozaImData.getPushImMessage(
						100, count,
						absResponseListener);
			}
		} else if (ACTION_HAS_NEW_REQUEST_NEWS.equals(intent.getAction())) {
			// Request news triggers the same fetch with id 100, since one reply can carry both
			// chat and friend entries.
			if (count > 0) {
				/** 获取新消息 */
				BrarozaImData.getPushImMessage(
						100, count,
						absResponseListener);
			}
		}
	}

	/**
	 * Copies only the fields present, so absent ones keep PushMessage defaults; getInt throws
	 * JSONException if messageId is not numeric, which aborts the whole reply in the listener.
	 */
	private PushMessage genMessage(JSONObject jMsg) throws JSONException {
		PushMessage pm = new PushMessage();
		if (jMsg.has("content")) {
			pm.body = jMsg.getString("content");
		}
		if (jMsg.has("messageId")) {
			pm.serverId = jMsg.getInt("messageId");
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

	/**
	 * Uses opt getters, so missing fields become "" or 0 instead of throwing; each new request
	 * starts with an unread count of 1.
	 */
	private FriendMessage genFriendMessage(JSONObject jMsg) {
		FriendMessage fMsg = new FriendMessage();

		String typeStr = jMsg.optString("type");
		fMsg.setType(converType(typeStr));
		fMsg.setUserAvatar(jMsg.optString("icon"));
		fMsg.setNickName(jMsg.optString("nickName"));
		fMsg.setMsgContent(jMsg.optString("content"));
		fMsg.setUid(jMsg.optString("userId"));
		fMsg.setProvince(jMsg.optString("province"));
		fMsg.setCity(jMsg.optString("city"));
		fMsg.setTown(jMsg.optString("town"));
		String timeStr = jMsg.optString("createTime");
		fMsg.setCreatTime(convertTiem(timeStr));
		fMsg.setMsgId(jMsg.optInt("messageId"));
		fMsg.setProvinceId(jMsg.optInt("provinceId"));
		fMsg.setCityId(jMsg.optInt("cityId"));
		fMsg.setGender(jMsg.optInt("sex"));
		fMsg.setUnReadCount(1);

		JSONObject param = jMsg.optJSONObject("param");
		// The subtype is set only when param is a non-empty object.
		if (param != null && !"{}".equals(param.toString())) {
			String subType = param.optString("type");
			fMsg.setSubType(FriendMessage.convertSubType(subType));
		}

		return fMsg;
	}

	/**
	 * Falls back to the current time when the string is empty or cannot be parsed, so a value like
	 * "bad" yields now rather than failing the message.
	 */
	private long convertTiem(String timeStr) {
		long time = System.currentTimeMillis();
		if (!TextUtils.isEmpty(timeStr)) {
			Date date;
			try {
				date = sdf.parse(timeStr);
				time = date.getTime();
			} catch (Exception e) {
				LogUtil.d("FetchResponse", "paseTime error", e);
			}

		}
		return time;
	}

	/**
	 * Maps addFriend to 0, recommend to 1, user to 2 and auto to 3; anything else, including "",
	 * gives 1001.
	 */
	private int converType(String typeStr) {
		return TYPE_ADDFRIEND.equals(typeStr) ? 0
				: (TYPE_AUTO.equals(typeStr) ? 3
						: (TYPE_USER.equals(typeStr) ? 2
								: (TYPE_RECOMMEND.equals(typeStr) ? 1
										: 1001)));
	}
}
