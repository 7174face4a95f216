package com.braroza.universal.view.bubble;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.braroza.R;
import com.braroza.universal.data.ChatMessage;

/**
 * Centred notice line (braroza_chat_bubble_notify, and braroza_chat_bubble_unknown for types this
 * client does not know): just the message text.
 */
public class NoticeBubble extends BubbleView {

	private TextView mText;

	public NoticeBubble(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mText = (TextView) findViewById(R.id.braroza_chat_bubble_text);
	}

	@Override
	protected void renderChild(ChatMessage msg) {
		mText.setText(msg.getMsgText());
	}
}
