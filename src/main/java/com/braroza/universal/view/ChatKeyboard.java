/*
 * A chat input bar made of a text field, a send button and a button that toggles an emoticon
 * panel. After inflation it looks up its children and writes its input field into a static field
 * of EmoticonKeyboard so that panel can act on it. Pressing send passes the text to the registered
 * listener and then clears the field. Blank text, or the absence of a listener, makes send do
 * nothing.
 */
package com.braroza.universal.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.braroza.R;
import com.braroza.utils.ui.EmoticonKeyboard;

public class ChatKeyboard extends RelativeLayout implements android.view.View.OnClickListener {

	private static final String TAG = "ChatKeyBoard";
	private Button mSendBtn;
	private EditText mInput;
	private ImageView mShowEmoticonKeyboardBtn;
    private EmoticonKeyboard   mEmoticonKeyboard;
	private OnSendMessageListener mListener;

	public void setOnSendMessageListener(OnSendMessageListener listener) {
		this.mListener = listener;
	}

	public ChatKeyboard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		mSendBtn = (Button) findViewById(R.id.braroza_chat_keyboard_send);
		mInput = (EditText) findViewById(R.id.braroza_chat_keyboard_input);
		mShowEmoticonKeyboardBtn = (ImageView) findViewById(R.id.braroza_chat_keyboard_smiley);
        mEmoticonKeyboard = (EmoticonKeyboard) findViewById(R.id.braroza_chat_emoticon_keyboard);
        // Static assignment: if several keyboards are inflated, the panel works with whichever
        // input field was assigned last.
        EmoticonKeyboard.mInput = mInput;
        mSendBtn.setOnClickListener(this);
        mShowEmoticonKeyboardBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
               // isShown() also needs every ancestor to be visible, so while the bar itself is
               // hidden a tap makes the panel VISIBLE rather than hiding it.
               if (mEmoticonKeyboard.isShown()) {
                   mEmoticonKeyboard.setVisibility(View.GONE);
               } else {
                   mEmoticonKeyboard.setVisibility(View.VISIBLE);
               }
            }
        });
	}

	@Override
	public void onClick(View v) {
		if (v == mSendBtn) {
			sendMessage();
		}
	}

	private void sendMessage() {
		// The untrimmed text is sent; "  hi " goes to the listener as "  hi ", and trimming is
		// used only for the emptiness check.
		String msg = mInput.getEditableText().toString();
		if (TextUtils.isEmpty(msg.trim())) {
			return;
		}
		// Without a listener the typed text stays in the field and is not cleared.
		if (mListener == null) {
			return;
		}
		mListener.onSendMessage(msg);
		mInput.getEditableText().clear();
	}

	/**
	 * Receives the raw typed text each time send is pressed with non-blank input.
	 */
	public interface OnSendMessageListener {
		void onSendMessage(CharSequence msg);
	}

}
