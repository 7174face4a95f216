/*
 * Adapts chat messages to rows built by BubbleManager, and shows a time label on the first message
 * and on any message after a gap longer than INTERVAL. Inserts and loaded pages are applied in
 * handleMessage on the thread that built the adapter, since the Handler is created there. When
 * scrolling stops at the top, a single-thread executor asks the LoadRequest listener for up to
 * LIMIT messages based on the first item's time. isLoading blocks a new load until that result is
 * inserted.
 */
package com.braroza.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import com.braroza.ui.command.BubbleCommandInkover;
import com.braroza.universal.data.ChatMessage;
import com.braroza.universal.view.bubble.BubbleManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

public class ChatMessageListAdapter extends ArrayAdapter<ChatMessage> implements
		Handler.Callback, AbsListView.OnScrollListener {

	private static final int INSERT_MSG = 1;
	private static final int LOAD_MSG = 2;

	private LayoutInflater mInflater;
	private int mLoadingCount;
	private int mVisibleItemCount;
	private LoadRequest mLoadRequest;
	private Handler mHandler = new Handler(this);
	private BubbleManager mBubbleManager;
	private AtomicBoolean isLoading = new AtomicBoolean(false);

	public static final int LIMIT = 20;

	// 时间分割时间间隔,180000毫秒＝3分钟
	private static final int INTERVAL = 180000;

	private ScheduledExecutorService es = Executors
			.newSingleThreadScheduledExecutor();

	public ChatMessageListAdapter(Context context,
			List<ChatMessage> mSessionList, BubbleCommandInkover inkover) {
		super(context, 0, mSessionList);
		mInflater = LayoutInflater.from(context);
		mBubbleManager = new BubbleManager(inkover);
	}

	public void setLoadRequestListener(LoadRequest loadRequest) {
		mLoadRequest = loadRequest;
	}

	@Override
	public int getItemViewType(int position) {

		// The content type doubles as the view type, so each type must lie in
		// 0..getViewTypeCount()-1 for ListView recycling to work.
		ChatMessage cs = getItem(position);
		return cs.getContentType();
	}

	@Override
	public int getViewTypeCount() {
		return ChatMessage.getChatTypeCount();
	}

	@Override
	public boolean isEnabled(int position) {

		boolean enable = true;
		// Rows of content type 3 can't be clicked or selected.
		if (getItemViewType(position) == 3) {
			enable = false;
		}
		return enable;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ChatMessage chat = getItem(position);

		checkChatTime(chat, position);

		View view = mBubbleManager.getView(convertView, chat, mInflater);
		return view;
	}

	private void checkChatTime(ChatMessage thisChat, int position) {
		// This only ever sets the flag to true. Example: the previous message at 1,000,000 ms and
		// this one at 1,200,000 ms gives 200,000 > 180,000, so the time is shown; a gap of exactly
		// 180,000 is not enough.
		if (position > 0) {
			int pervPos = position - 1;
			ChatMessage pervChat = getItem(pervPos);

			long distance = thisChat.getCreateTime() - pervChat.getCreateTime();
			if (distance > INTERVAL) {
				thisChat.setEnableTime(true);
			}
		} else {
			thisChat.setEnableTime(true);
		}
	}

	public void insertToPos(ChatMessage chat, int pos) {
		Bundle b = new Bundle();
		b.putInt("pos", pos);
		Message msg = new Message();
		msg.what = INSERT_MSG;
		msg.obj = chat;

		msg.setData(b);
		// Sent through the handler so the insert and refresh run on the handler's thread, even
		// when this is called from another thread.
		mHandler.sendMessage(msg);

	}

	public void deleteMessage(ChatMessage msg) {
		if (msg != null) {
			this.remove(msg);
		}
	}

	/**
	 * A linear scan that returns the first item with that msgID, or null.
	 */
	public ChatMessage getChatMessageById(long id) {
		ChatMessage item = null;
		for (int i = 0; i < this.getCount(); i++) {
			item = getItem(i);
			long m_id = item.getMsgID();
			if (m_id == id) {
				return item;
			}
		}
		item = null;
		return item;
	}

	/**
	 * 根据聊天用户ID获取消息
	 */
	public List<ChatMessage> getChatMessageByUid(String uid) {
		// An empty or null uid gives an empty list, not null.
		ArrayList<ChatMessage> msgs = new ArrayList<ChatMessage>();
		if (!TextUtils.isEmpty(uid)) {
			for (int i = 0; i < this.getCount(); i++) {
				ChatMessage chat = getItem(i);
				if (uid.equals(chat.getUid())) {
					msgs.add(chat);
				}
			}
		}
		return msgs;
	}

	@Override
	public boolean handleMessage(Message msg) {// UI线程
		switch (msg.what) {
		case INSERT_MSG:
			int pos = msg.getData().getInt("pos");
			ChatMessage chat = (ChatMessage) msg.obj;
			insert(chat, pos);
			this.notifyDataSetChanged();
			break;
		case LOAD_MSG:
			try {
				if (msg.obj != null) {
					List<ChatMessage> data = (List<ChatMessage>) msg.obj;
					// Walking backwards while inserting at 0 keeps the loaded order: [a, b, c]
					// ends up as a, b, c above the old first item.
					for (int i = data.size() - 1; i >= 0; i--) {
						ChatMessage cm = data.get(i);
						insert(cm, 0);
					}
				}
			} finally {
				// Cleared in finally, so a payload that fails the cast still ends this load.
				isLoading.set(false);
			}
			break;
		}
		return true;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		mLoadingCount = firstVisibleItem;
		mVisibleItemCount = visibleItemCount;

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A load starts only when scrolling has stopped, the first row is visible, no load is
		// running and the list has more rows than fit on screen; for example, 12 rows with 12
		// visible never loads.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& mLoadingCount == 0 && !isLoading.get()
				&& getCount() > mVisibleItemCount) {
			// obtainMessage binds the message to mHandler, so sendToTarget in the task delivers it
			// to handleMessage.
			es.execute(new LoadDataThread(mHandler.obtainMessage()));
		}
	}

	private class LoadDataThread implements Runnable {

		private Message msg;

		public LoadDataThread(Message msg) {
			this.msg = msg;
		}

		@Override
		public void run() {
			if (mLoadRequest != null) {
				try {
					isLoading.set(true);
					// The first item's create time is passed along with LIMIT; getItem(0) needs a
					// non-empty list, which the row-count check made before queuing implied at
					// that moment.
					ChatMessage chat = getItem(0);
					long time = chat.getCreateTime();
					List<ChatMessage> datas = mLoadRequest.loadRequest(time,
							LIMIT);
					msg.what = LOAD_MSG;
					msg.obj = datas;
				} finally {
					msg.sendToTarget();
				}
			}
		}
	}

	public interface LoadRequest {
		public List<ChatMessage> loadRequest(long time, int limit);
	}
}
