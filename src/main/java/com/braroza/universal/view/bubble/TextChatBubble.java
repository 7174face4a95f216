package com.braroza.universal.view.bubble;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.braroza.KalaContext;
import com.braroza.R;
import com.braroza.universal.data.ChatMessage;

/**
 * Text message bubble, own (braroza_chat_message_self) or the friend's (braroza_chat_message_other):
 * the text with its emoticons drawn in.
 */
public class TextChatBubble extends BaseChatBubble {

	private TextView mText;

	public TextChatBubble(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mText = (TextView) findViewById(R.id.braroza_chat_msg_text_content);
	}

	@Override
	protected void renderChatChild(ChatMessage msg) {
		mText.setText(KalaContext.getInstance().getEmotionParser().replace(msg.getMsgText()));
	}
}
