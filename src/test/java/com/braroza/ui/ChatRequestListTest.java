package com.braroza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.braroza.GlobalData;
import com.braroza.MsgTestSupport;
import com.braroza.R;
import com.braroza.universal.check.AlarmCheckManager;
import com.braroza.universal.data.ChatMessage;
import com.braroza.universal.im.MessageCenter;

import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A friend request fetched from the stand-in, answered from the request list. */
@RunWith(RobolectricTestRunner.class)
public class ChatRequestListTest {

	@Test
	public void acceptAndAddAnswersTheRequestAndMakesThemFriends() throws Exception {
		JSONObject friend = MsgTestSupport.standIn("account/visitorLogin", "uuid", UUID.randomUUID().toString());
		final String uid = friend.getString("uid");
		MsgTestSupport.signIn();
		String me = GlobalData.getUid(), token = GlobalData.getToken();
		MsgTestSupport.standIn("friend/applyUser", "uid", uid, "token", friend.getString("token"), "friendId", me);
		AlarmCheckManager check = MsgTestSupport.checkMessages();
		MsgTestSupport.waitFor(() -> !MessageCenter.getInstance().getRequestMsgHistory(0, 20).isEmpty());
		check.stop();

		ActivityController<ChatRequestList> controller = Robolectric.buildActivity(ChatRequestList.class).setup();
		final ListView list = (ListView) controller.get().findViewById(R.id.braroza_chat_message_list);
		MsgTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		int pos = list.getAdapter().getCount() - 1;
		final ChatMessage request = (ChatMessage) list.getAdapter().getItem(pos);
		assertEquals(uid, request.getUid());
		list.getAdapter().getView(pos, null, list).findViewById(R.id.braroza_chat_bubble_request_bottom_left_text).performClick();
		MsgTestSupport.waitFor(() -> MessageCenter.getInstance().getRequestMsgHistory(0, 20).stream()
				.anyMatch(m -> uid.equals(m.getUid()) && m.getAcceptType() == 2));
		controller.destroy();

		JSONObject friends = MsgTestSupport.standIn("friend/getFriendList", "uid", me, "token", token);
		assertTrue(friends.toString().contains("\"userId\":\"" + uid + "\""));
	}
}
