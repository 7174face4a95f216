/*
 * Static helpers that build and post instant-messaging requests: an encrypted socket request (code
 * 1000) that fetches pending messages newer than the stored last-message time, and two HTTP posts,
 * one to report a user and one sending a friend id to the applyUser endpoint. Each caller supplies
 * a request id for the listener, so one shared listener can switch on it, as ImLogicReceiver does
 * with 100.
 */
package com.braroza.universal.im.logic;

import android.text.TextUtils;

import com.braroza.GlobalData;
import com.braroza.utils.net.AbsResponseListener;
import com.braroza.utils.net.HttpRequestExt;
import com.braroza.utils.net.SocketRequestExt;

public class BrarozaImData {

	public static final String SEND_APPLY_FRIEND = "http://api.example/friend/applyUser";
	public static final String REPORT_USER = "http://api.example/play/reportUser";

	public static void getPushImMessage(int id, int count,
			AbsResponseListener listener) {
		SocketRequestExt request = new SocketRequestExt(1000);
		request.setParam("count", count);
		// The time cursor is saved by the receiving listener after each fetch; it is left out of
		// the request until one has been stored.
		String lastMessageTime = GlobalData.getLastMessageTime();
		if (!TextUtils.isEmpty(lastMessageTime)) {
			request.setParam("lastMessageTime", lastMessageTime);
		}
		request.isEncryption(true);
		request.setRequestId(id);
		request.post(listener);
	}

	public static void reportUser(int id,
			String reportUserId, AbsResponseListener listener) {
		HttpRequestExt request = new HttpRequestExt(REPORT_USER);
		request.setParam("reportUserId", reportUserId);
		request.setRequestId(id);
		request.post(listener);
	}

	public static void sendAgreeFriend(int requestId,
			String friendId,AbsResponseListener mListener){
		HttpRequestExt request = new HttpRequestExt(SEND_APPLY_FRIEND);
		request.setParam("friendId", friendId);
		request.setRequestId(requestId);
		request.post(mListener);
	}
}
