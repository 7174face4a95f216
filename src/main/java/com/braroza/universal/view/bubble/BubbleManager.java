/*
 * Chooses a bubble layout from a message's content type, or reuses the convert view when one is
 * given. If the result is a BubbleView, it gives the view the invoker and renders the message into
 * it.
 */
package com.braroza.universal.view.bubble;

import android.view.LayoutInflater;
import android.view.View;

import com.braroza.R;
import com.braroza.ui.command.BubbleCommandInkover;
import com.braroza.universal.data.ChatMessage;

/**
 * 负责产生Bubble
 * 
 */
public class BubbleManager {

	private BubbleCommandInkover mInvoker;

	public BubbleManager(BubbleCommandInkover mInvoker) {
		this.mInvoker = mInvoker;
	}

	@SuppressWarnings("unchecked")
	public View getView(final View converView, ChatMessage chat, LayoutInflater inflater) {
		View view = null;
		// 1 maps to the self layout, 2 to other, 3 to notify and 4 to request; any other value
		// uses the unknown layout.
		switch (chat.getContentType()) {
		case 1: 

			view = obtainBubbleView(converView, R.layout.braroza_chat_message_self, inflater);

			break;
		case 2: 

			view = obtainBubbleView(converView, R.layout.braroza_chat_message_other, inflater);
			break;
		case 3: 
			view = obtainBubbleView(converView, R.layout.braroza_chat_bubble_notify, inflater);
			break;

		case 4: 

			view = obtainBubbleView(converView, R.layout.braroza_chat_bubble_request, inflater);
			break;
		default: 

			view = obtainBubbleView(converView, R.layout.braroza_chat_bubble_unknown, inflater);
			break;
		}

		// Views that are not BubbleView subclasses are returned without being bound to the
		// message.
		if (view instanceof BubbleView) {

			BubbleView bubble = (BubbleView) view;
			bubble.setInkover(mInvoker);
			bubble.render(chat);
		}
		return view;
	}

	/**
	 * A non-null convert view is returned as is, whatever layout it came from, so a caller must
	 * pass only a view inflated for the same content type.
	 */
	private <T extends View> T obtainBubbleView(final View converView, int res, LayoutInflater inflater) {
		T t = null;
		if (converView == null) {
			t = (T) inflater.inflate(res, null);
		} else {
			t = (T) converView;
		}
		return t;
	}
}
