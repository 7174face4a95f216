/*
 * Base for chat bubbles that show an avatar, a send-status indicator and a side-specific
 * background before delegating the rest to renderChatChild. Subclasses that override
 * onFinishInflate must call through to it, and renderChild enforces this through mCalled. Tapping
 * the error icon resends outgoing messages through MessageCenter. Tapping the avatar opens a house
 * activity looked up by class name. A long press on the background opens a dialog with a copy
 * button.
 */
package com.braroza.universal.view.bubble;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.braroza.R;
import com.braroza.component.WanDialog;
import com.braroza.universal.data.ChatMessage;
import com.braroza.universal.im.MessageCenter;
import com.braroza.universal.utils.LogUtil;

public abstract class BaseChatBubble extends BubbleView implements View.OnClickListener, View.OnLongClickListener {
	protected ImageView mAvatar;
	protected ProgressBar mLoading;
	protected ImageView mError;
	private View mBackground;
	/**
	 * Set only in onFinishInflate; it proves the child views below were looked up before
	 * rendering.
	 */
	private boolean mCalled = false;

	public BaseChatBubble(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final void renderChild(ChatMessage msg) {
		// Throws when a subclass override skipped super.onFinishInflate(), because the fields it
		// needs would still be null.
		if (!mCalled) {
			throw new IllegalStateException("you  did not call through to super.onFinishInflate()");
		}
		// A null message leaves the view showing its previous contents; render() in BubbleView has
		// already stored it into mMessage anyway.
		if (msg != null) {
			mMessage = msg;
			initStatus(msg.getStatus());
			setBackground(msg);
			loadAvatar(msg.getIcon());
			renderChatChild(msg);
		}
	}

	private void loadAvatar(String icon) {
		if (!TextUtils.isEmpty(icon) && URLUtil.isValidUrl(icon)) {
			mLoader.displayImage(icon, mAvatar);
		}
	}

	private void setBackground(ChatMessage msg) {
		// Flag 1 selects the other-party background; any other flag value gets the self
		// background.
		if (msg.getFlag() == 1) {
			mBackground.setBackgroundResource(R.drawable.braroza_chat_bubble_other_bg);
		} else {
			mBackground.setBackgroundResource(R.drawable.braroza_chat_bubble_self_bg);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mCalled = true;
		mAvatar = (ImageView) findViewById(R.id.braroza_chat_msg_avata);
		mError = (ImageView) findViewById(R.id.braroza_chat_msg_error);
		mLoading = (ProgressBar) findViewById(R.id.braroza_chat_msg_status_bar);
		mBackground = findViewById(R.id.braroza_chat_msg_background_view);
		mError.setOnClickListener(this);
		mBackground.setOnLongClickListener(this);
		mAvatar.setOnClickListener(this);
		mError.setVisibility(View.GONE);
		mLoading.setVisibility(View.GONE);
	}

	/**
	 * Status 0 shows the spinner, 2 shows the error icon and 1 hides both; any other value leaves
	 * the visibility from the previous binding.
	 */
	private void initStatus(int status) {
		if (status == 0) {
			mLoading.setVisibility(View.VISIBLE);
			mError.setVisibility(View.GONE);
		} else if (status == 2) {
			mError.setVisibility(View.VISIBLE);
			mLoading.setVisibility(View.GONE);
		} else if (status == 1) {
			mError.setVisibility(View.GONE);
			mLoading.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mError) {
			handleError();
		} else if (v == mAvatar) {
			// Only messages with flag 1 pass a uid; otherwise the empty uid means no friendId
			// extra is added.
			String uid = "";
			if(mMessage.getFlag() == 1) {
				uid = mMessage.getUid();
			}
			gotoHouse(uid);
		}
	}

	private void gotoHouse(String uid) {
        try {
            // The class is resolved by name at runtime; if it cannot be found or started, the
            // exception is only logged and nothing opens.
            Class<?> clazz = Class.forName("com.braroza.ui.MyHouseActivity");
            Intent intent = new Intent(getContext(), clazz);
            // NEW_TASK lets startActivity succeed when the view's context is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (!TextUtils.isEmpty(uid)) {
                intent.putExtra("friendId", uid);
            }
            getContext().startActivity(intent);
        } catch (Exception e) {
            // just log
            LogUtil.e("ChatBubble", "error");
        }
	}

	@Override
	public boolean onLongClick(View v) {
		boolean handled = false;
		if (v == mBackground) {
			handleOption();
			handled = true;
		}
		return handled;
	}

	private void handleOption() {
        // The dialog offers only a copy button, which writes the message text to the clipboard,
        // shows a confirmation and dismisses the dialog.
        final WanDialog mWanDialog = new WanDialog(getContext(),"请选择操作");
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.braroza_chat_copy, null);
        mWanDialog.setContentView(view);
        mWanDialog.setCanceledOnTouchOutside(true);
        Button copyBtn = (Button) view.findViewById(R.id.braroza_id_btn_copy);
        copyBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                android.text.ClipboardManager clip = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                clip.setText(mMessage.getMsgText());
                Toast.makeText(getContext(), "消息已复制", Toast.LENGTH_SHORT).show();
                mWanDialog.dismiss();
            }
        });
        mWanDialog.show();
	}

	private void handleError() {
		// Only messages with flag 2 are resent; tapping the icon for other flags does nothing.
		if (mMessage.getFlag() == 2) {
			MessageCenter.getInstance().reSendMessage(mMessage);
		}
	}

	/**
	 * 需要子类实现的方法.
	 */
	protected abstract void renderChatChild(ChatMessage msg);

	/**
	 * Maps dialog item indexes to actions: 0 deletes the message by ID through mInkover, 1 copies
	 * the text and 2 resends it. The dialog is dismissed first.
	 */
	private class MessageOption implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			switch (which) {
			case 0:
				mInkover.deleteMessage(mMessage.getMsgID());

				break;
			case 1:

				android.text.ClipboardManager clip = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
				clip.setText(mMessage.getMsgText());
				Toast.makeText(getContext(), "消息已复制", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				MessageCenter.getInstance().reSendMessage(mMessage);
				break;
			default:
				break;
			}

		}

	}

	/**
	 * Resends the current message for any clicked button, with no check of its flag, then
	 * dismisses the dialog.
	 */
	private class ResendListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			MessageCenter.getInstance().reSendMessage(mMessage);
			dialog.dismiss();
		}

	}
}
