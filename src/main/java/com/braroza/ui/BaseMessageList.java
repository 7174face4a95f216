/*
 * A base chat-screen activity that shows the message list for one target, loads its history off
 * the UI thread and offers a three-item popup menu. Subclasses supply the target id, the command
 * factory used by the message bubbles, which kind of messages to mark read, and the two history
 * loaders. onCreate registers with MessageCenter, builds the widgets, starts the history load and
 * marks messages read in the background. onResume and onPause report entering and leaving the
 * target to the notification manager, and onDestroy unregisters the listener. Older pages are
 * fetched through loadRequest when the adapter asks for them.
 */
package com.braroza.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.braroza.R;
import com.braroza.component.BrowsView;
import com.braroza.ui.adapter.ChatMessageListAdapter;
import com.braroza.ui.command.BubbleCommandInkover;
import com.braroza.ui.command.CommandFactory;
import com.braroza.universal.data.ChatMessage;
import com.braroza.universal.im.MessageCenter;
import com.braroza.universal.im.logic.BrarozaImData;
import com.braroza.universal.utils.ExternNotificationManager;
import com.braroza.universal.utils.ToastUtil;
import com.braroza.universal.view.ChatKeyboard;
import com.braroza.utils.net.AbsResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class BaseMessageList extends Activity implements ChatKeyboard.OnSendMessageListener,
		MessageCenter.MessageListener, ChatMessageListAdapter.LoadRequest {

	private PopupWindow mPopupWindow;

	protected ListView mListView;

	private ExternNotificationManager mNotificationManager = ExternNotificationManager.getInstance();

	/**
	 * These are the values getChangeReadedType returns: the chat type marks the target's chat
	 * messages read, and the request type marks all requests read.
	 */
	public static final int MSG_TYPE_CHAT = 1;

	public static final int MSG_TYPE_REQ = 2;

	/**
	 * Stays null until LoadChatTask finishes on the UI thread.
	 */
	protected ChatMessageListAdapter mAdapter;

	protected MessageCenter mCenter;

	protected BrowsView mKeyboard;

	protected TextView mTtitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.braroza_chat_messag_list);
		mCenter = MessageCenter.getInstance();
		mCenter.registerMessageListener(this);
		// The listener is registered before this check, so a finishing activity still reaches the
		// unregister in onDestroy; only the widgets and loading are skipped.
		if (isFinishing()) return;
		initWidgets();
		loadChatMessage();
		change2Readed();
	}

	protected void change2Readed() {
		// The type is read on the calling thread, and the MessageCenter update then runs on a new
		// thread; any other type value does nothing.
		final int type = getChangeReadedType();
		new Thread() {
			@Override
			public void run() {
				if (type == MSG_TYPE_CHAT) {
					mCenter.changeAllChatMessage2Readed(getTarget());
				} else if (type == MSG_TYPE_REQ) {
					mCenter.changeAllRequest2Readed();
				}
			};
		}.start();
	}

	/**
	 * 加载聊天记录
	 */
	private void loadChatMessage() {
		LoadChatTask task = new LoadChatTask();
		task.execute();
	}

	private void initWidgets() {
		ImageButton backBtn = (ImageButton) findViewById(R.id.back);
		ImageButton functionBtn = (ImageButton) findViewById(R.id.function);
		functionBtn.setImageResource(R.drawable.braroza_top_btn_more_status);
		functionBtn.setOnClickListener(onClickListener);
		mTtitle = (TextView) findViewById(R.id.title);

		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mKeyboard = (BrowsView) findViewById(R.id.braroza_chat_bottom_input);
		mListView = (ListView) findViewById(R.id.braroza_chat_message_list);
		mKeyboard.setOnSendMessageListener(this);
		// Caps the input at 500.
		mKeyboard.setMaxInputNum(500);
		// Subclasses that return false from enableChatKeyboard get no input bar; GONE means it
		// takes no space.
		int visiable = enableChatKeyboard() ? View.VISIBLE : View.GONE;
		mKeyboard.setVisibility(visiable);
	}

	@Override
	public void onSendMessage(CharSequence msg) {

		String target = getTarget();
		// Nothing is sent without a target or for a null or empty message; whitespace-only text
		// still passes TextUtils.isEmpty and is sent.
		if (!TextUtils.isEmpty(target)) {
			if (msg != null && !TextUtils.isEmpty(msg.toString())) {
				mCenter.sendTextMessage(target, msg.toString());
			}
		}

	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The popup is built lazily on the first tap and reused afterwards; each tap toggles
			// it open or closed.
			if (mPopupWindow == null) {
				mPopupWindow = getMoreMenu();
			}
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			} else {
				mPopupWindow.showAsDropDown(v);
			}
		}
	};

	private View.OnClickListener onItemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.braroza_id_item_1) {
				if (!TextUtils.isEmpty(BaseMessageList.this.getTarget())) {
					Intent intent = new Intent("action_open_personal_center");
					// Integer.valueOf requires the target to be a decimal integer string; any
					// other target throws NumberFormatException here.
					intent.putExtra("friendId", Integer.valueOf(BaseMessageList.this.getTarget()));
					startActivity(intent);
				}

			} else if (v.getId() == R.id.braroza_id_item_2) {
				if (!TextUtils.isEmpty(BaseMessageList.this.getTarget())) {
					// Deletes the stored chat with this target, then empties the list on screen.
					MessageCenter.getInstance().deleteChatMessageByUid(BaseMessageList.this.getTarget());
					mAdapter.clear();
				}

			} else if (v.getId() == R.id.braroza_id_item_3) {
				if (!TextUtils.isEmpty(BaseMessageList.this.getTarget())) {
					BrarozaImData.reportUser(100,
							BaseMessageList.this.getTarget(), new AbsResponseListener() {

								@Override
								public void onSuccess(int requestId, JSONObject objResult) {
									ToastUtil.showToastCenterShort(BaseMessageList.this, "举报成功");
								}

								@Override
								public void onError(int requestId, int errorCode, String message,
										JSONObject objResult) {
									ToastUtil.showToastCenterShort(BaseMessageList.this, "举报失败");
									super.onError(requestId, errorCode, message, objResult);
								}

							});
				}
			}
			// Every item tap, whether or not it matched an item, closes the popup.
			if (mPopupWindow != null) {
				if (mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
			}
		}
	};

	private PopupWindow getMoreMenu() {

		View view = LayoutInflater.from(this).inflate(R.layout.braroza_more_menu, null);

		for (int i = 0; i < 3; i++) {
			// This relies on the three menu item IDs being numbered consecutively from
			// braroza_id_item_1.
			view.findViewById(R.id.braroza_id_item_1 + i).setOnClickListener(onItemClickListener);
		}

		PopupWindow popupWindow = new PopupWindow(view, getResources().getDimensionPixelSize(
				R.dimen.more_item_width), getResources().getDimensionPixelSize(R.dimen.more_item_height));
		// The background drawable together with outside-touchable lets a touch outside the window
		// dismiss it; focusable lets it take key events such as back.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		return popupWindow;
	}

	/**
	 * Loads the first page of history: loadChatHistory runs on a worker thread, and onPostExecute
	 * builds the adapter on the UI thread.
	 */
	private class LoadChatTask extends AsyncTask<Void, Void, List<ChatMessage>> {

		@Override
		protected List<ChatMessage> doInBackground(Void... params) {

			return loadChatHistory();
		}

		@Override
		protected void onPostExecute(List<ChatMessage> result) {
			if (result == null) {
				// A null history is treated as an empty list, so the adapter always receives a
				// list.
				result = new ArrayList<ChatMessage>();
			}
			BubbleCommandInkover inkover = new BubbleCommandInkover(getCommandFactory());
			mAdapter = new ChatMessageListAdapter(BaseMessageList.this, result, inkover);
			mListView.setAdapter(mAdapter);
			// The adapter also listens to scrolling and calls loadRequest to fetch older messages.
			mListView.setOnScrollListener(mAdapter);
			mAdapter.setLoadRequestListener(BaseMessageList.this);
			// Selects the last row so the newest message is visible; for an empty list the
			// position is -1.
			mListView.setSelection(result.size() - 1);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// userEnter runs on every resume, and userLeave runs on every pause.
		mCenter.unRegisterMessageListener();
	}

	protected boolean enableChatKeyboard() {
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause, so the notification manager sees this target as active only while
		// the screen is in the foreground.
		mNotificationManager.userEnter(getTarget());
	}

	@Override
	protected void onPause() {
		super.onPause();
		mNotificationManager.userLeave(getTarget());
	}

	@Override
	public List<ChatMessage> loadRequest(long Timestamp, int maxResult) {
		// Delegates to the paged loader; Timestamp and maxResult come from the adapter.
		return loadChatHistory(Timestamp, maxResult);
	}

	protected void showToast(final String msg) {
		// Posted to the UI thread, so this can be called from background callbacks.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(BaseMessageList.this, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	protected abstract String getTarget();

	protected abstract CommandFactory getCommandFactory();

	protected abstract int getChangeReadedType();

	protected abstract List<ChatMessage> loadChatHistory();

	protected abstract List<ChatMessage> loadChatHistory(long Timestamp, int maxResult);

	/**
	 * An empty hook for subclasses; nothing here calls it.
	 */
	protected void onLoadFinished(int itemCount) {
	}
}
