package com.braroza.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.braroza.GlobalData;
import com.braroza.MsgTestSupport;
import com.braroza.R;
import com.braroza.universal.data.ChatMessage;
import com.braroza.universal.im.MessageCenter;
import com.braroza.universal.check.AlarmCheckManager;
import com.braroza.universal.data.ChatSession;
import com.braroza.universal.logic.FetchLogic;
import com.braroza.universal.push.PushMessage;

import java.util.List;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ActivityController;

/** Chat with a friend against the stand-in: sending, and receiving through the message check. */
@RunWith(RobolectricTestRunner.class)
public class ChatMessageListTest {

	@Test
	public void sendingStoresTheMessageReachesTheFriendAndShowsAsSent() throws Exception {
		JSONObject friend = MsgTestSupport.standIn("account/visitorLogin", "uuid", UUID.randomUUID().toString());
		MsgTestSupport.signIn();
		Intent intent = new Intent().putExtra(ChatMessageList.EXTRA_UID, friend.getString("uid"))
				.putExtra(ChatMessageList.EXTRA_NICK, "Pal");
		ActivityController<ChatMessageList> controller = Robolectric.buildActivity(ChatMessageList.class, intent).setup();
		ChatMessageList activity = controller.get();
		final ListView list = (ListView) activity.findViewById(R.id.braroza_chat_message_list);
		MsgTestSupport.waitFor(() -> list.getAdapter() != null);

		((EditText) activity.findViewById(R.id.braroza_bl_ib_bottom_edit)).setText("see you at wave 30");
		activity.findViewById(R.id.braroza_bl_ib_bottom_send).performClick();
		MsgTestSupport.waitFor(() -> list.getAdapter().getCount() == 1 && ((ChatMessage) list.getAdapter().getItem(0)).getStatus() == 1);

		List<ChatMessage> stored = MessageCenter.getInstance().getChatHistory(friend.getString("uid"), 0, 20);
		assertEquals(1, stored.size());
		assertEquals("see you at wave 30", stored.get(0).getMsgText());
		assertEquals(1, stored.get(0).getStatus());
		controller.destroy();

		// the friend's client fetches it
		GlobalData.setUid(friend.getString("uid"));
		GlobalData.setToken(friend.getString("token"));
		List<PushMessage> fetched = new FetchLogic().extcute().getAllMessage().msgs;
		assertEquals(1, fetched.size());
		assertEquals("see you at wave 30", fetched.get(0).body);
	}

	@Test
	public void aMessageFetchedForThisUserShowsInTheChatAndAsAnUnreadSession() throws Exception {
		JSONObject friend = MsgTestSupport.standIn("account/visitorLogin", "uuid", UUID.randomUUID().toString());
		final String uid = friend.getString("uid");
		MsgTestSupport.signIn();
		// the friend's client sends to this user
		assertEquals(1, MsgTestSupport.sendAs(friend, GlobalData.getUid(), "hello from the castle"));

		AlarmCheckManager check = MsgTestSupport.checkMessages();
		MsgTestSupport.waitFor(() -> MessageCenter.getInstance().getChatHistory(uid, 0, 20).size() == 1);
		ActivityController<ChatSessionList> sessions = Robolectric.buildActivity(ChatSessionList.class).setup();
		final ListView sessionList = sessions.get().getListView();
		MsgTestSupport.waitFor(() -> sessionList.getAdapter() != null);
		ChatSession session = null;
		for (int i = 0; i < sessionList.getAdapter().getCount(); i++) {
			ChatSession s = (ChatSession) sessionList.getAdapter().getItem(i);
			session = uid.equals(s.getUid()) ? s : session;
		}
		assertEquals("hello from the castle", session.getMsgContent());
		assertEquals(1, session.getUnReadCount());
		sessions.destroy();
		check.stop();

		ActivityController<ChatMessageList> chat = Robolectric.buildActivity(ChatMessageList.class,
				new Intent().putExtra(ChatMessageList.EXTRA_UID, uid)).setup();
		final ListView list = (ListView) chat.get().findViewById(R.id.braroza_chat_message_list);
		MsgTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals("hello from the castle", ((ChatMessage) list.getAdapter().getItem(0)).getMsgText());
		chat.destroy();
	}

	@Test
	public void aSendTheServerRefusesShowsAsFailedWithItsCause() throws Exception {
		String me = MsgTestSupport.signIn().getString("uid");
		ActivityController<ChatMessageList> controller = Robolectric.buildActivity(ChatMessageList.class,
				new Intent().putExtra(ChatMessageList.EXTRA_UID, me).putExtra(ChatMessageList.EXTRA_NICK, "Me")).setup();
		final ListView list = (ListView) controller.get().findViewById(R.id.braroza_chat_message_list);
		MsgTestSupport.waitFor(() -> list.getAdapter() != null);

		controller.get().onSendMessage("talking to myself");
		MsgTestSupport.waitFor(() -> list.getAdapter().getCount() == 1 && ((ChatMessage) list.getAdapter().getItem(0)).getStatus() == 2);
		assertEquals(2, MessageCenter.getInstance().getChatHistory(me, 0, 20).get(0).getStatus());
		assertEquals("you cannot chat with yourself", ShadowToast.getTextOfLatestToast());
		controller.destroy();
	}

	@Test
	public void aMessageFromTheOpenChatIsNotifiedOnceTheUserHasGoneHome() throws Exception {
		JSONObject friend = MsgTestSupport.standIn("account/visitorLogin", "uuid", UUID.randomUUID().toString());
		MsgTestSupport.signIn();
		ActivityController<ChatMessageList> chat = Robolectric.buildActivity(ChatMessageList.class,
				new Intent().putExtra(ChatMessageList.EXTRA_UID, friend.getString("uid"))).setup();
		chat.pause().stop();
		assertEquals(1, MsgTestSupport.sendAs(friend, GlobalData.getUid(), "still there?"));

		AlarmCheckManager check = MsgTestSupport.checkMessages();
		final NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		MsgTestSupport.waitFor(() -> shadowOf(nm).getNotification(1) != null);
		check.stop();
		chat.destroy();
	}

	@Test
	public void everySessionNewerThanATimeIsFound() throws Exception {
		JSONObject pal = MsgTestSupport.standIn("account/visitorLogin", "uuid", UUID.randomUUID().toString());
		JSONObject other = MsgTestSupport.standIn("account/visitorLogin", "uuid", UUID.randomUUID().toString());
		MsgTestSupport.signIn();
		assertEquals(1, MsgTestSupport.sendAs(pal, GlobalData.getUid(), "first"));
		assertEquals(1, MsgTestSupport.sendAs(other, GlobalData.getUid(), "second"));

		AlarmCheckManager check = MsgTestSupport.checkMessages();
		MsgTestSupport.waitFor(() -> MessageCenter.getInstance().getAllSession().size() == 2);
		check.stop();
		assertEquals(2, MessageCenter.getInstance().getSessionByTime(1).size());
	}

	@Test
	public void aFirstSessionShowsInTheEmptySessionList() throws Exception {
		JSONObject friend = MsgTestSupport.standIn("account/visitorLogin", "uuid", UUID.randomUUID().toString());
		MsgTestSupport.signIn();
		ActivityController<ChatSessionList> sessions = Robolectric.buildActivity(ChatSessionList.class).setup();
		final ListView sessionList = sessions.get().getListView();
		MsgTestSupport.waitFor(() -> sessions.get().findViewById(R.id.braroza_id_chat_list_empty).getVisibility() == View.VISIBLE);
		assertEquals(1, MsgTestSupport.sendAs(friend, GlobalData.getUid(), "hi there"));

		AlarmCheckManager check = MsgTestSupport.checkMessages();
		MsgTestSupport.waitFor(() -> sessionList.getAdapter() != null && sessionList.getAdapter().getCount() == 1);
		check.stop();
		sessions.destroy();
	}
}
