/*
 * Renders a friend-request message as an avatar, nickname, emoticon-parsed text and a bottom
 * action bar. The bar depends on the message's accept type. Types 1 and 2 show a done label, and
 * any other value shows the two action texts. Tapping an action writes the new type into the
 * message and hands it to mInkover.acceptRequest. The bubble does not re-render itself after a
 * tap.
 */
package com.braroza.universal.view.bubble;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import com.braroza.KalaContext;
import com.braroza.R;
import com.braroza.component.EmotionParser;
import com.braroza.universal.data.ChatMessage;

/**
 * 添加好友，同意/拒绝消息
 * 
 */
public class AcceptRequestBubble extends BubbleView implements View.OnClickListener {

	private ImageView mAvatar;
	private TextView mNickName;
	private TextView mContent;
	private ChatMessage mMessage;

	private TextView mLeftText;
	private TextView mRightText;
	private TextView mRightDone;
	private View mBottomBg;

	public AcceptRequestBubble(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void renderChild(ChatMessage msg) {
		// mMessage must be set first because initWidgets reads it rather than its argument.
		mMessage = msg;
		initWidgets();
		initAcceptType(msg);
	}

	private void initWidgets() {
		// Only non-empty, valid URLs are loaded; otherwise the ImageView keeps whatever a recycled
		// view showed before.
		if (!TextUtils.isEmpty(mMessage.getIcon()) && URLUtil.isValidUrl(mMessage.getIcon())) {
			mLoader.displayImage(mMessage.getIcon(), mAvatar);
		}
		mNickName.setText(mMessage.getNickName());
		EmotionParser parser = KalaContext.getInstance().getEmotionParser();
		mContent.setText(parser.replace(mMessage.getMsgText()));
	}

	/**
	 * 根据不同状态显示/隐藏指定的元素
	 */
	private void initAcceptType(ChatMessage msg) {
		int type = msg.getAcceptType();

		// Type 1 shows "已同意" and type 2 shows "已同意并添加好友"; for example 0 or an unknown value falls
		// to the else branch and shows both actions.
		if(type == 1 || type == 2) {
			String text = type == 1?"已同意":"已同意并添加好友";
			mRightDone.setText(text);
			mRightDone.setVisibility(View.VISIBLE);
			mLeftText.setVisibility(View.GONE);
			mRightText.setVisibility(View.GONE);
			// In the done state the bottom bar loses its background, and the else branch restores
			// it for recycled views.
			mBottomBg.setBackgroundDrawable(null);
		} else {
			mRightDone.setVisibility(View.GONE);
			mLeftText.setVisibility(View.VISIBLE);
			mRightText.setVisibility(View.VISIBLE);
			mBottomBg.setBackgroundResource(R.drawable.braroza_chat_bubble_request_bottom_bg);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mAvatar = (ImageView) findViewById(R.id.braroza_chat_bubble_avatar);
		mNickName = (TextView) findViewById(R.id.braroza_chat_bubble_nickName);
		mContent = (TextView) findViewById(R.id.braroza_chat_bubble_request_content);

		mLeftText = (TextView) findViewById(R.id.braroza_chat_bubble_request_bottom_left_text);
		mRightText = (TextView) findViewById(R.id.braroza_chat_bubble_request_bottom_right_text);
		mRightDone = (TextView) findViewById(R.id.braroza_chat_bubble_request_bottom_right_done);
		mBottomBg = findViewById(R.id.braroza_chat_bubble_request_bottom_layout);
		mLeftText.setOnClickListener(this);
		mRightText.setOnClickListener(this);
		// The done label gets a listener too, but onClick matches only the left and right texts,
		// so taps on it do nothing.
		mRightDone.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		// The left action stores 2 and the right action stores 1, matching the two done labels
		// chosen in initAcceptType.
		if (view == mLeftText) {
			mMessage.setAcceptType(2);
			mInkover.acceptRequest(mMessage);
		} else if (view == mRightText) {
			mMessage.setAcceptType(1);
			mInkover.acceptRequest(mMessage);
		}

	}

}
