package com.braroza.universal.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BbsMessageWaperTest {

	@Test
	public void forumReplyGivesPagingAndPostCoordinatesFromParam() throws Exception {
		JSONObject reply = new JSONObject("{\"result\":1,\"data\":{\"hasMore\":1,\"serverTime\":\"1400000000\","
				+ "\"messages\":[{\"msgId\":7,\"msgType\":2,\"appId\":5,\"title\":\"t\",\"icons\":[\"a\",\"b\"],"
				+ "\"param\":{\"postId\":11,\"boardId\":3,\"replyId\":21,\"parentId\":20,\"author\":\"lz\"}}]}}");
		BbsMessageWaper bmw = new BbsMessageWaper(reply);
		assertTrue(bmw.isHasMore());
		assertEquals("1400000000", bmw.getServerTime());
		BbsMessage msg = bmw.getBbsMessages().get(0);
		assertEquals(7, msg.getMsgId());
		assertEquals(11, msg.getPostId());
		assertEquals(20, msg.getParentId());
		assertEquals("lz", msg.getAuthor());
		assertEquals("a,b", msg.getsIcons());
	}

	@Test
	public void pushReplyMessagesAreSystemMessagesWithRawParams() throws Exception {
		JSONObject reply = new JSONObject("{\"result\":1,\"data\":{\"messages\":[{\"msgId\":9,\"appId\":5,"
				+ "\"subType\":\"customer\",\"page\":\"p\",\"param\":\"postId=1\"}]}}");
		BbsMessageWaper smw = new BbsMessageWaper(reply, BbsMessageWaper.TYPE_SYSTEM);
		List<BbsMessage> msgs = smw.getBbsMessages();
		assertFalse(smw.isHasMore());
		assertEquals(BbsMessage.TYPE_SYSTEM, msgs.get(0).getMsgType());
		assertEquals("postId=1", msgs.get(0).getParams());
		assertEquals(0, msgs.get(0).getPostId());
		assertEquals(5, msgs.get(0).getAppId());
		assertTrue(new BbsMessageWaper(new JSONObject("{\"result\":0}"), 1).getBbsMessages().isEmpty());
	}
}
