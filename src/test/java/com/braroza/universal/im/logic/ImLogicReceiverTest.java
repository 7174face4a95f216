package com.braroza.universal.im.logic;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.braroza.GlobalData;
import com.braroza.MsgTestSupport;
import com.braroza.universal.data.FriendMessage;
import com.braroza.universal.im.MessageCenter;

import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** "New IM" news: the receiver fetches from the stand-in and splits chat messages from friend requests. */
@RunWith(RobolectricTestRunner.class)
public class ImLogicReceiverTest {

	@Test
	public void newsFetchesChatMessagesIntoTheChatAndRequestsIntoTheRequestList() throws Exception {
		JSONObject friend = MsgTestSupport.standIn("account/visitorLogin", "uuid", UUID.randomUUID().toString());
		final String uid = friend.getString("uid");
		MsgTestSupport.signIn();
		String me = GlobalData.getUid();
		MsgTestSupport.standIn("friend/applyUser", "uid", uid, "token", friend.getString("token"), "friendId", me);
		MsgTestSupport.sendAs(friend, me, "need help with wave 30?");

		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ImLogicReceiver.ACTION_HAS_NEW_IM_NEWS)
				.putExtra(ImLogicReceiver.KEY_MSG_COUNT, 2).setPackage(RuntimeEnvironment.getApplication().getPackageName()));
		MsgTestSupport.waitFor(() -> MessageCenter.getInstance().getChatHistory(uid, 0, 20).size() == 1
				&& !FriendRequestLogic.getInstance().getAllRequest().isEmpty());

		assertEquals("need help with wave 30?", MessageCenter.getInstance().getChatHistory(uid, 0, 20).get(0).getMsgText());
		FriendMessage request = FriendRequestLogic.getInstance().getAllRequest().get(0);
		assertEquals(uid, request.getUid());
		assertEquals(0, request.getType());
	}
}
