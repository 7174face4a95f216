/*
 * Shows a pull-to-refresh list that merges unread system messages from the local database with
 * forum notifications fetched page by page from the server, newest first. onCreate seeds mBbsMsgs
 * from the database and then issues request id 0. Every network reply comes back through
 * onGetDataListener, which branches on the request id to append or replace messages, flip a
 * reminder flag, or redraw read state. Pull-to-refresh, scrolling to the last item and a login
 * broadcast all re-enter getMsgFromNet, while taps and long-press dialog choices route through
 * onclickHandler and setRemind. mBbsMsgs, lastMsgId, hasMore and dialog are shared across these
 * callbacks.
 */
package com.braroza.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.braroza.GlobalData;
import com.braroza.R;
import com.braroza.component.custom.PullToRefreshBase;
import com.braroza.component.custom.PullToRefreshBase.OnLastItemVisibleListener;
import com.braroza.component.custom.PullToRefreshBase.OnRefreshListener;
import com.braroza.component.custom.PullToRefreshListView;
import com.braroza.dao.impl.DaoFactory;
import com.braroza.dao.impl.SystemMessageDaoImpl;
import com.braroza.openapi.BraroZaApi;
import com.braroza.service.MainTaskService;
import com.braroza.ui.adapter.NotificationAdapter;
import com.braroza.universal.data.BbsMessage;
import com.braroza.universal.data.BbsMessageWaper;
import com.braroza.universal.utils.SystemUtils;
import com.braroza.utils.net.BraroZaModel;
import com.braroza.utils.net.BraroZaModel.OnGetDataListener;
import com.braroza.utils.ui.KalaPopupDialog;
import com.braroza.webview.ui.BbsContentActivity;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity extends KalaActivity {
	private PullToRefreshListView mListView;
	private NotificationAdapter mAdapter;
	private List<BbsMessage> mBbsMsgs;
	private String Url = "http://bbs.api.example/forum/getMessages";
	/**
	 * Page size sent as "count"; starts at 10 and is widened by pull-to-refresh to the current
	 * list length.
	 */
	private int countNum = 10;
	private int appId = 10001;
	private View mEmptyView, mFootView;
	private ImageButton back;
	private ImageButton backToGame;

	/**
	 * On the login broadcast, resets the list to the local unread system messages and reloads the
	 * first network page; since the list is not refreshing then, the id 0 reply appends that page
	 * after the system messages instead of clearing them.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"action_braroza_login")) {
				System.out.println("登录成功了");
				List<BbsMessage> sysMsgs = getSysMsgFromNet();
				if (mBbsMsgs != null) {
					mBbsMsgs.clear();
					if (sysMsgs != null) {
						mBbsMsgs.addAll(sysMsgs);
					}
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
				} else {
					mBbsMsgs = sysMsgs;
				}
				getMsgFromNet(0);
			}

		}
	};

	/**
	 * 当item点击了，进入相应的页面
	 */
	private OnItemClickListener onItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Log.d("GameCenter", position + "");
			// List positions are offset by one from mBbsMsgs indexes, so a tap at position 3 opens
			// mBbsMsgs.get(2).
			if (position - 1 < mBbsMsgs.size()) {
				BbsMessage msg = mBbsMsgs.get(position - 1);
				onclickHandler(msg, false);
			}

		}
	};
	private KalaPopupDialog dialog;

	/**
	 * 对话框显示的文字
	 */
	private String dialogMsg1[] = new String[] { "禁止此贴回复提醒" };
	/**
	 * Both label arrays are rewritten in place before each long-press dialog, so the first entry
	 * reads restore or disable according to the message's current remind flag; only the two-entry
	 * array offers the detail view.
	 */
	private String dialogMsg2[] = new String[] { "禁止此贴回复提醒", "查看消息详情" };

	private OnItemLongClickListener onItemLongClickListener = new OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			System.out.println("position=" + position);
			int i = position - 1;
			if (mBbsMsgs == null || mBbsMsgs.size() <= i) {
				System.out.println("OnLongClickListener点击了");
				return false;
			}
			BbsMessage bbsMsg = mBbsMsgs.get(i);
			// System messages (type 4) get no long-press dialog; returning false leaves the event
			// unconsumed.
			if (4 == bbsMsg.getMsgType()) {
				return false;
			}
			switch (bbsMsg.getMsgType()) {
			case 1:
				if (!bbsMsg.isRemind()) {
					dialogMsg2[0] = "恢复此贴回复提醒";
				} else {
					dialogMsg2[0] = "禁止此贴回复提醒";
				}

				// Type 1 gets both actions; types 2 and 3 share the single reminder action.
				dialog = new KalaPopupDialog(NotificationActivity.this,
						dialogMsg2);
				break;
			case 2:
				// 回复我的回复
			case 3:
				// 帖子被加精或取消加精
				if (!bbsMsg.isRemind()) {
					dialogMsg1[0] = "恢复此贴回复提醒";
				} else {
					dialogMsg1[0] = "禁止此贴回复提醒";
				}
				dialog = new KalaPopupDialog(NotificationActivity.this,
						dialogMsg1);
				break;
			default:
				break;
			}
			// The dialog is kept in a field because the reply handler for request ids 1 and 2
			// reads dialog.position to find which message to update; show(i) hands it the list
			// index.
			if (dialog != null) {
				dialog.setOnItemClickListener(onDialogClickListener);
				dialog.show(i);
			}

			System.out.println("OnLongClickListener点击了");
			return dialog != null;
		}
	};
	private DialogInterface.OnClickListener onDialogClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Toast.makeText(getApplicationContext(), "which=" + which,
					2000).show();
			// which is the chosen entry index: 0 toggles the reminder, 1 (present only in the type
			// 1 dialog) opens the detail page with isLongClick true.
			int position = ((KalaPopupDialog) dialog).position;
			if (mBbsMsgs != null && mBbsMsgs.size() > position) {
				BbsMessage bbsMsg = mBbsMsgs.get(position);
				switch (which) {
				case 0:
					// 切换回复提醒
					setRemind(bbsMsg);
					break;
				case 1:
					// 查看详情
					onclickHandler(bbsMsg, true);
					break;
				default:
					break;
				}
			}
			dialog.dismiss();
		}
	};

	private OnRefreshListener<ListView> onRefreshListener = new OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			if (mBbsMsgs != null && !mBbsMsgs.isEmpty()) {
				// Reloading from message id 0 with count equal to the current list size, system
				// messages included, brings back as many rows as are shown; for example 25 shown
				// rows request 25.
				countNum = mBbsMsgs.size();
			}
			getMsgFromNet(0);
		}
	};
	private OnLastItemVisibleListener onLastItemVisibleListener = new OnLastItemVisibleListener() {

		@Override
		// 加载更多数据
		public void onLastItemVisible() {
			if (hasMore) {
				int msgId = 0;
				if (mBbsMsgs != null && !mBbsMsgs.isEmpty()) {
					msgId = mBbsMsgs.get(mBbsMsgs.size() - 1).getMsgId();
				}
				if (mFootView != null) {
					mFootView.setVisibility(View.VISIBLE);
				}
				System.out.println("lastMsgId=" + lastMsgId + " msgId=" + msgId);
				// Paging continues from lastMsgId, the id of the last message in the most recent
				// network page, not from the tail of the time-sorted list.
				getMsgFromNet(lastMsgId);
			} else {
				if (mFootView != null) {
					// When the server reported no more pages, the footer is rewritten to the
					// end-of-list text and shown instead of loading.
					setLastView(mFootView);
					mFootView.setVisibility(View.VISIBLE);
				}
				Toast.makeText(NotificationActivity.this, "已到最后一条！",
						Toast.LENGTH_SHORT).show();
			}

		}
	};

	private int lastMsgId = 0;
	private boolean hasMore = true;

	/**
	 * 取得接口结果的监听器
	 */
	private OnGetDataListener onGetDataListener = new OnGetDataListener() {

		@Override
		public void onGetDataSucceed(int id, String result) {
			System.out.println("result" + result);

			try {
				JSONObject json = new JSONObject(result);
				// The request id passed to BraroZaModel selects the branch: 0 loads messages, 1
				// sets related reminders, 2 sets post reminders, and 4 marks a message read. A
				// "result" other than 1 goes to the shared error handler.
				if (1 == json.optInt("result", 0)) {
					switch (id) {
					case 0:
						BbsMessageWaper bmw = new BbsMessageWaper(json);
						hasMore = bmw.isHasMore();
						System.out.println("hasMore=" + bmw.isHasMore());
						String serverTime = bmw.getServerTime();
						List<BbsMessage> bbsMsgs = bmw.getBbsMessages();
						// If both the current list and the new page are empty, only the empty view
						// is set and no adapter is created. This check also guarantees the page is
						// non-empty when mBbsMsgs is null below, so reading its last element is in
						// range.
						if ((mBbsMsgs == null || mBbsMsgs.isEmpty())
								&& (bbsMsgs == null || bbsMsgs.isEmpty())) {
							if (mEmptyView == null) {
								mEmptyView = LayoutInflater
										.from(NotificationActivity.this)
										.inflate(
												R.layout.braroza_bbsmsg_empty,
												null);
							}
							mListView.setEmptyView(mEmptyView);
							System.out.println("空view");
							break;
						}
						if (mBbsMsgs == null) {
							// 之前为空，则直接赋值;
							mBbsMsgs = bbsMsgs;
							lastMsgId = bbsMsgs.get(bbsMsgs.size() - 1)
									.getMsgId();
						} else {
							if (bbsMsgs != null) {
								// A pull-to-refresh reply replaces the whole list: clearing it and
								// re-adding the unread system messages before appending the fresh
								// page keeps rows from appearing twice; a load-more reply only
								// appends.
								if (mListView.isRefreshing()) {
									mBbsMsgs.clear();
									List<BbsMessage> sysMsgs = getSysMsgFromNet();
									if (sysMsgs != null) {
										mBbsMsgs.addAll(sysMsgs);
									}
								}
								if (!bbsMsgs.isEmpty()) {
									lastMsgId = bbsMsgs.get(bbsMsgs.size() - 1)
											.getMsgId();
								}
								mBbsMsgs.addAll(bbsMsgs);
								// 将上拉刷新过来的数据添加进去，如果刷新，那么将以前数据清空
							}
						}
						// Sorting after every merge keeps system and forum messages interleaved by
						// time, newest first.
						sort();
						if (mAdapter == null) {
							mAdapter = new NotificationAdapter(
									NotificationActivity.this, mBbsMsgs,
									serverTime);
							if (mFootView == null) {
								mFootView = getFootView();
								mFootView.setVisibility(View.GONE);
							}
							// The footer is added once, before setAdapter, which ListView requires
							// on older platform versions; later replies only update the server
							// time and notify.
							mListView.getRefreshableView().addFooterView(
									mFootView);
							mListView.setAdapter(mAdapter);
						} else {
							mAdapter.setServerTime(serverTime);
							mAdapter.notifyDataSetChanged();
						}

						break;
					case 1:
						// 设置是否提醒
					case 2:
						// 设置帖子回复提醒
						if (mBbsMsgs != null && dialog != null
								&& mBbsMsgs.size() > dialog.position) {
							BbsMessage bbsMsg = mBbsMsgs.get(dialog.position);
							bbsMsg.setRemind(bbsMsg.isRemind() ? false : true);
						}
						break;
					case 4:
						// 已读未读
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						}
						break;
					default:
						break;
					}
				} else {
					SystemUtils.HandlerBrarozaError(NotificationActivity.this,
							json, null, false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Runs after every success callback, including error results and JSON parse failures,
			// so the refresh indicator and loading footer are cleared in those cases too.
			mListView.onRefreshComplete();
			if (mFootView != null) {
				mFootView.setVisibility(View.GONE);
			}
		}

		@Override
		public void onGetDataFail(int errorCode, String errorMsg) {
			System.out.println("result" + errorMsg);
			mListView.onRefreshComplete();
		}
	};

	private View.OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// backToGame stays null unless the status bar is shown, so only the back button can
			// match then.
			if (v == back) {
				finish();
			} else if (v == backToGame) {
				sendBroadcast(new Intent(
						"action_braroza_back_to_game"));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.braroza_bbsmsg);
		initView();
		// The static flag is cleared while this screen exists and set back in onDestroy; the
		// pending notification with id 1000 is cancelled and the unread counter reset to "0".
		SysMsgReceiver.isNotifily = false;
		if (MainTaskService.sKalaNotificationService != null)
			MainTaskService.sKalaNotificationService
					.cancelNotification(1000);
		// 如果点击过来的，报数据给服务器
		if (getIntent().hasExtra("notification")) {
			SystemUtils.reportAction(1,
					NotificationActivity.class.getSimpleName(), "点击通知", 1, "");
		}
		SysMsgReceiver.num = "0";
		// Local system messages are loaded before the first request so the id 0 reply appends its
		// page to them instead of replacing the list.
		mBbsMsgs = getSysMsgFromNet();
		getMsgFromNet(0);
		// Registered here and unregistered in onDestroy, so login broadcasts reload the list only
		// while the activity exists.
		registerReceiver(mReceiver, new IntentFilter(
				"action_braroza_login"));
	}

	private void initView() {
		back = (ImageButton) findViewById(R.id.back_btn);
		back.setOnClickListener(onClickListener);
		// The status bar and its close button are set up only when GlobalData.needStatusBar is
		// set; otherwise backToGame stays null.
		if(GlobalData.needStatusBar){
			findViewById(R.id.braroza_id_status_bar).setVisibility(View.VISIBLE);
			backToGame = (ImageButton) findViewById(R.id.braroza_id_status_xBtn);
			backToGame.setOnClickListener(onClickListener);
		}
		((TextView) findViewById(R.id.bar_title)).setText("消息");
		mListView = (PullToRefreshListView) findViewById(R.id.braroza_id_lv_bm_lsitview);
		// 设置刷新监听
		mListView.setOnRefreshListener(onRefreshListener);
		// 到最后一条数据时加载更多监听
		mListView.setOnLastItemVisibleListener(onLastItemVisibleListener);
		// 设置item点击监听
		mListView.getRefreshableView().setOnItemClickListener(onItemClickListener);
		// 设置item长按监听
		mListView.getRefreshableView().setOnItemLongClickListener(
				onItemLongClickListener);
		// 设置滚动指示条不显示
		mListView.setShowIndicator(false);
	}

	/**
	 * Opens the page for a message, then marks it read on the server (request id 4) and locally.
	 * The switch relies on fall-through: type 1 opens the reply detail only when isLongClick is
	 * true, else falls to type 2; type 2 opens the reply-to-reply page only when isLongClick is
	 * true, else falls to type 3, which opens the post content. So a plain tap on type 1 or 2
	 * shows the post.
	 */
	private void onclickHandler(BbsMessage msg, boolean isLongClick) {
		int msgType = msg.getMsgType();
		BraroZaApi api = BraroZaApi.getInstance(NotificationActivity.this);
		String param = "&noCheckLogin=true&gameId=" + msg.getAppId();
		param = param + "&postId=" + msg.getPostId() + "&boardId="
				+ msg.getBoardId() + "&lz=" + msg.getAuthor();
		String page = null;
		switch (msgType) {
		case 1:
			if (isLongClick) {
				page = "game-reply_detail";
				param = param + "&replyId=" + msg.getReplyId();
				api.openActivity(page, param);
				break;
			}
		case 2:
			if (isLongClick) {
				// 回复我的回复
				page = "game-bbsreply";
				param = param + "&replyId=" + msg.getReplyId() + "&parentId="
						+ msg.getParentId();
				api.openActivity(page, param);
				break;
			}
		case 3:
			// 帖子被加精或取消加精
			Intent intent = new Intent(this, BbsContentActivity.class);
			intent.putExtra("page", "game-bbscontent");
			intent.putExtra("param", param);
			intent.putExtra("color", 0xFFdab077);
			startActivityForResult(intent, 0);
			break;
		case 4:
			// 系统消息
			((SystemMessageDaoImpl) DaoFactory.createDaoImpl("system_msg_dao_impl")).changeMessageReadStatus(msg.getMsgId(), 1);
			Intent intent1 = SystemUtils.getTargetIntent(this, msg.getActionPage(), msg.getParams());
			if(intent1 != null){
				startActivity(intent1);
			}else{
				intent1 = new Intent(this,
						SystemDetailMsgActivity.class);
				intent1.putExtra("system_msg", msg);
				intent1.putExtra("serverTime", mAdapter.getServerTime());
				startActivity(intent1);
			}
			break;
		default:
			break;
		}
		setMessageStatusRead(msg.getMsgId());
		msg.setReaded(true);

	}

	/**
	 * 设置已读未读
	 */
	private void setMessageStatusRead(int msgId) {
		String url = "http://bbs.api.example/forum/setMessageStatusRead";
		HashMap<String, String> sparams = new HashMap<String, String>();
		sparams.put("msgId", msgId + "");
		// Request id 4 makes the reply handler only redraw the list; the read flag itself is set
		// locally by the caller.
		BraroZaModel.getInstance().executeTask(4, onGetDataListener, url,
				sparams);
	}

	// 获取消息
	private void getMsgFromNet(int lastMsgId) {
		HashMap<String, String> sparams = new HashMap<String, String>();
		sparams.put("count", countNum + "");
		// appId is sent only when the global app id differs from 10000; lastMsgId 0 asks for the
		// first page.
		if (10000 != GlobalData.m_appId) {
			sparams.put("appId", GlobalData.m_appId + "");
		}
		sparams.put("lastMsgId", lastMsgId + "");
		BraroZaModel.getInstance().getBbsNotificationContents(0,
				onGetDataListener, Url, sparams);
	}

	/**
	 * 从本地数据库取得数据
	 */
	private List<BbsMessage> getSysMsgFromNet() {
		// Reads unread system messages from the local database; a null result is returned as-is
		// and callers then add nothing.
		SystemMessageDaoImpl smd = (SystemMessageDaoImpl) DaoFactory
				.createDaoImpl("system_msg_dao_impl");
		List<BbsMessage> sysMsg = smd.queryUnReadMsg();
		if (sysMsg != null) {
			System.out.println("数据库的数据条数：" + sysMsg.size());
		} else {
			System.out.println("数据库没有系统消息");
		}
		return sysMsg;
	}

	/**
	 * 设置回复提醒
	 */
	private void setRemind(BbsMessage bbsMsg) {
		int id = 1;
		String url = "http://bbs.api.example/forum/setRelatedRemind";
		// The current flag is sent as 1 or 0; the local flag is flipped only when the reply for id
		// 1 or 2 succeeds.
		int isRemind = bbsMsg.isRemind() ? 1 : 0;
		HashMap<String, String> sparams = new HashMap<String, String>();
		sparams.put("msgId", bbsMsg.getMsgId() + "");
		sparams.put("postId", bbsMsg.getPostId() + "");
		sparams.put("isRemind", isRemind + "");
		// Message types 1 and 2 use the post-reminder endpoint with request id 2 and extra app,
		// board and parent ids; other types keep the related-reminder endpoint with id 1.
		if ((bbsMsg.getMsgType() == 1)
				|| (bbsMsg.getMsgType() == 2)) {
			url = "http://bbs.api.example/forum/setPostRemind";
			id = 2;
			sparams.put("appId", bbsMsg.getAppId() + "");
			sparams.put("boardId", bbsMsg.getBoardId() + "");
			sparams.put("parentId", bbsMsg.getParentId() + "");
		}
		BraroZaModel.getInstance().executeTask(id, onGetDataListener, url,
				sparams);

	}

	/**
	 * 取得foot view
	 * 
	 */
	private View getFootView() {
		// 录入足布局
		View mHeaderView;
		// Reuses the pull-to-refresh header layout as the load-more footer, showing only its text
		// and progress bar.
		mHeaderView = LayoutInflater.from(NotificationActivity.this).inflate(
				R.layout.braroza_pull_to_refresh_header, null);
		TextView mHeaderText;
		mHeaderText = (TextView) mHeaderView
				.findViewById(R.id.braroza_id_pull_to_refresh_text);
		TextView mSubHeaderText;
		mSubHeaderText = (TextView) mHeaderView
				.findViewById(R.id.braroza_id_pull_to_refresh_sub_text);
		// 进度条
		ProgressBar mHeaderProgress;
		mHeaderProgress = (ProgressBar) mHeaderView
				.findViewById(R.id.braroza_id_pull_to_refresh_progress);
		ImageView mHeaderImage;
		mHeaderImage = (ImageView) mHeaderView
				.findViewById(R.id.braroza_id_pull_to_refresh_image);

		mHeaderText.setText("正在加载更多……");
		mHeaderProgress.setVisibility(View.VISIBLE);
		mSubHeaderText.setVisibility(View.GONE);
		mHeaderImage.setVisibility(View.GONE);

		return mHeaderView;
	}

	/**
	 * Rewrites the footer inflated by getFootView to the end-of-list text, hiding its progress
	 * bar, sub text and image.
	 */
	private void setLastView(View footView) {
		TextView mHeaderText;
		mHeaderText = (TextView) footView
				.findViewById(R.id.braroza_id_pull_to_refresh_text);
		TextView mSubHeaderText;
		mSubHeaderText = (TextView) footView
				.findViewById(R.id.braroza_id_pull_to_refresh_sub_text);
		// 进度条
		ProgressBar mHeaderProgress;
		mHeaderProgress = (ProgressBar) footView
				.findViewById(R.id.braroza_id_pull_to_refresh_progress);
		ImageView mHeaderImage;
		mHeaderImage = (ImageView) footView
				.findViewById(R.id.braroza_id_pull_to_refresh_image);
		mHeaderText.setText("已到最后一条");
		mHeaderProgress.setVisibility(View.GONE);
		mSubHeaderText.setVisibility(View.GONE);
		mHeaderImage.setVisibility(View.GONE);

	}

	@Override
	protected void onDestroy() {
		// Restores the flag cleared in onCreate and unregisters the login receiver before the base
		// teardown.
		SysMsgReceiver.isNotifily = true;
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	private void sort() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Selection sort, newest first: each pass finds the largest getMsgTime from i onward and
		// swaps it into i. For example times 5, 9, 7 become 9, 5, 7 after pass 0 and 9, 7, 5 after
		// pass 1.
		if (mBbsMsgs != null) {

			// 按消息时间从新到旧进行选择排序，i表示第i趟排序
			for (int i = 0; i < mBbsMsgs.size() - 1; i++) {
				// 初始化最新一条的下标
				int min = i;
				// 遍历查找时间最新的消息对应的下标
				try {
					long itime = mBbsMsgs.get(i).getMsgTime();
					for (int j = i + 1; j < mBbsMsgs.size(); j++) {
						long jtime = mBbsMsgs.get(j).getMsgTime();
						if (jtime > itime) {
							min = j;
							itime = jtime;
						}
					}
					if (min != i) {
						BbsMessage temp = mBbsMsgs.get(i);
						mBbsMsgs.set(i, mBbsMsgs.get(min));
						mBbsMsgs.set(min, temp);
					}
				} catch (Exception e) {
					// An exception in a pass skips only that pass's swap; later passes still run.
					e.printStackTrace();
				}

			}
		}
	}
}
