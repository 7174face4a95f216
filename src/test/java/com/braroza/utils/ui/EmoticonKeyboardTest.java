package com.braroza.utils.ui;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.braroza.R;
import com.braroza.universal.view.ChatKeyboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EmoticonKeyboardTest {

	@Test
	public void tappedEmoticonGoesIntoTheInputAndSendHandsTheTextOn() {
		ChatKeyboard keyboard = (ChatKeyboard) LayoutInflater.from(RuntimeEnvironment.getApplication())
				.inflate(R.layout.braroza_chat_keyboard, null);
		final StringBuilder sent = new StringBuilder();
		keyboard.setOnSendMessageListener(new ChatKeyboard.OnSendMessageListener() {
			public void onSendMessage(CharSequence msg) {
				sent.append(msg);
			}
		});
		EditText input = (EditText) keyboard.findViewById(R.id.braroza_chat_keyboard_input);
		input.setText("hi");

		keyboard.findViewById(R.id.braroza_chat_keyboard_smiley).performClick();
		View panel = keyboard.findViewById(R.id.braroza_chat_emoticon_keyboard);
		assertEquals(View.VISIBLE, panel.getVisibility());
		// one item per entry of emotionjson.txt, in order; the second is "laugh"
		assertEquals("[laugh]", EmoticonKeyboard.sArray.get(1).getText());
		keyboard.findViewById(1).performClick();
		assertEquals("hi[laugh]", input.getText().toString());

		keyboard.findViewById(R.id.braroza_chat_keyboard_send).performClick();
		assertEquals("hi[laugh]", sent.toString());
		assertEquals("", input.getText().toString());
	}
}
