package com.braroza.universal.view.bubble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.braroza.R;
import com.braroza.universal.data.ChatMessage;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BubbleManagerTest {

	private View bubble(int contentType, String text, long createTime) {
		ChatMessage msg = new ChatMessage();
		msg.setContentType(contentType);
		msg.setMsgText(text);
		msg.setCreateTime(createTime);
		msg.setEnableTime(true);
		return new BubbleManager(null).getView(null, msg,
				LayoutInflater.from(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void noticeAndUnknownMessagesShowTheirTextWithTime() {
		View notice = bubble(3, "对方需要验证你的好友请求", System.currentTimeMillis());
		assertTrue(notice instanceof NoticeBubble);
		assertEquals("对方需要验证你的好友请求",
				((TextView) notice.findViewById(R.id.braroza_chat_bubble_text)).getText().toString());
		assertEquals(View.VISIBLE, notice.findViewById(R.id.braroza_chat_msg_time_layout).getVisibility());

		View unknown = bubble(1001, "?", System.currentTimeMillis());
		assertTrue(unknown instanceof NoticeBubble);
		assertEquals("?", ((TextView) unknown.findViewById(R.id.braroza_chat_bubble_text)).getText().toString());
	}

	@Test
	public void aMessageFromAnEarlierDayShowsItsDate() {
		long threeDaysAgo = System.currentTimeMillis() - 3 * 24 * 3600 * 1000L;
		View notice = bubble(3, "?", threeDaysAgo);
		assertEquals(new SimpleDateFormat("MM月dd日").format(new Date(threeDaysAgo)),
				((TextView) notice.findViewById(R.id.braroza_chat_msg_time)).getText().toString());
	}
}
