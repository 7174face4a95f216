/*
 * Shows the list of chat sessions; tapping one opens a friend chat (ChatMessageList) or the
 * request list. Sessions are read by a BaseAsyncTask from mCenter.getAllSession(). When that list
 * is null or empty the empty view is shown, and its button asks the SwitchTabListener to switch to
 * friends. New sessions arrive through the OnNewSessionListener callback and pass through
 * SessionHandler, which puts each one at the top and replaces any entry with the same message id.
 * A long press offers to delete a session from both the adapter and MessageCenter.
 */
package com.braroza.ui;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.braroza.R;
import com.braroza.ui.adapter.ChatSessionListAdapter;
import com.braroza.universal.data.ChatSession;
import com.braroza.universal.im.MessageCenter;
import com.braroza.universal.utils.BaseAsyncTask;
import com.braroza.utils.ui.KalaPopupDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class ChatSessionList extends ListActivity implements
        AdapterView.OnItemLongClickListener, MessageCenter.OnNewSessionListener {
    private ChatSessionListAdapter mAdapter;

    private MessageCenter mCenter;

    private View mEmptyView;

    /**
     * Created in onCreate on the main thread, so handleMessage runs on that thread's looper
     * whatever thread calls onNewSession.
     */
    private SessionHandler mHandler;

    private final static int MSG_NEW_SESSION = 1;

    /**
     * Optional; while it is null the empty view's button does nothing.
     */
    private SwitchTabListener mListener;

    /**
     * Holds only the latest popup; the delete listener reads the position from the dialog it
     * receives, not from this field.
     */
    private KalaPopupDialog mKalaPopupDialog;

    public interface SwitchTabListener {
        void switchToFriend();
    }

    public void setSwitchTabListener(SwitchTabListener listener) {
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉默认背景
        getWindow().setBackgroundDrawable(null);
        setContentView(R.layout.braroza_chat_list);
        mCenter = MessageCenter.getInstance();
        initEmptyView();
        mHandler = new SessionHandler(this);
        loadChatConversation();
        getListView().setOnItemLongClickListener(this);
        // Paired with unRegisterOnNewSessionListener in onDestroy.
        MessageCenter.getInstance().registerOnNewSessionListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initEmptyView() {
        mEmptyView = findViewById(R.id.braroza_id_chat_list_empty);
        mEmptyView.findViewById(R.id.braroza_id_iv_empty_icon).setVisibility(
                View.GONE);
        TextView text = (TextView) mEmptyView
                .findViewById(R.id.braroza_id_tv_empty_text1);
        text.setText("与好友开始聊天吧！");
        text.setVisibility(View.VISIBLE);
        text = (TextView) mEmptyView
                .findViewById(R.id.braroza_id_tv_empty_text2);
        text.setText("按右上角图标，可以开始聊天。");
        text.setVisibility(View.VISIBLE);
        Button button = (Button) mEmptyView
                .findViewById(R.id.braroza_id_btn_download_empty_btn);
        button.setText("开始聊天");
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.switchToFriend();
                }
            }
        });
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        ChatSession session = (ChatSession) mAdapter.getItem(position);
        Intent i = getIntent(session);
        startActivity(i);
    }

    /**
     * Overloads Activity.getIntent(); the no-argument version still returns the launching intent.
     */
    private Intent getIntent(ChatSession session) {
        Intent i = null;
        // type 1 is a chat with a friend, anything else opens the request list
        if (session.getType() == 1) {
            i = new Intent(this, ChatMessageList.class);
            i.putExtra(ChatMessageList.EXTRA_UID, session.getUid());
            i.putExtra(ChatMessageList.EXTRA_NICK, session.getNickName());
        } else {
            i = new Intent(this, ChatRequestList.class);
        }

        return i;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MessageCenter.getInstance().unRegisterOnNewSessionListener();
    }

    private class LoadChatConversation extends BaseAsyncTask<Void, List<ChatSession>> {

        @Override
        protected void doWork(Void... params) {
            setResult(mCenter.getAllSession());
        }

        @Override
        protected void onWorkFinished(List<ChatSession> result) {
            // A non-empty result gets a brand-new adapter, so each load replaces the whole list.
            // An empty result only shows the empty view and keeps any adapter that was already
            // set.
            if (null == result || result.isEmpty()) {
                mEmptyView.setVisibility(View.VISIBLE);
            } else {
                mEmptyView.setVisibility(View.GONE);
                mAdapter = new ChatSessionListAdapter(
                        ChatSessionList.this, result);
                getListView().setAdapter(mAdapter);
            }
        }

        @Override
        protected boolean requireNetwork() {
            // Sessions come from mCenter, so the task declares that it needs no network.
            return false;
        }
    }

    private void loadChatConversation() {
        LoadChatConversation load = new LoadChatConversation();
        load.execute();

    }

    private DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // The position was stored in the popup by show(position). The session is removed from
            // the adapter by message id, then from MessageCenter.
            ChatSession cs = (ChatSession) mAdapter.getItem(((KalaPopupDialog) dialog).getPosition());
            mAdapter.deleteSession(cs.getMsgId());
            MessageCenter.getInstance().deleteSession(cs);

        }

    };

    @Override
    public boolean onItemLongClick(AdapterView<?> arg0, View view, int position,
                                   long id) {
        ChatSession cs = mAdapter.getItem(position);
        mKalaPopupDialog = new KalaPopupDialog(ChatSessionList.this, cs.getNickName(), new String[]{"删除该会话"});
        mKalaPopupDialog.setOnItemClickListener(onClickListener);
        mKalaPopupDialog.show(position);

        // Returning true consumes the long press, so onListItemClick does not also fire.
        return true;
    }

    /**
     * Starts a new load task; see onWorkFinished for how its result replaces or keeps the current
     * list.
     */
    public void reload() {
        loadChatConversation();
    }

    @Override
    public void onNewSession(ChatSession session) {
        // While mAdapter is null the handler builds an adapter holding the new session.
        if (null != session) {
            // The session is handed to mHandler, so the list changes on the main thread.
            Message msg = new Message();
            msg.what = MSG_NEW_SESSION;
            msg.obj = session;
            mHandler.sendMessage(msg);
        }
    }

    private static class SessionHandler extends Handler {
        private WeakReference<ChatSessionList> ref;

        public SessionHandler(ChatSessionList activity) {
            ref = new WeakReference<ChatSessionList>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ChatSessionList act = ref.get();
            if (null != act) {
                switch (msg.what) {
                    case MSG_NEW_SESSION:
                        ChatSession session = (ChatSession) msg.obj;
                        act.mEmptyView.setVisibility(View.GONE);
                        if (null == act.mAdapter) {
                            List<ChatSession> list = new ArrayList<ChatSession>();
                            list.add(session);
                            act.mAdapter = new ChatSessionListAdapter(act, list);
                            act.getListView().setAdapter(act.mAdapter);
                            break;
                        }
                        // Sessions are matched by message id, so each session appears once with
                        // the newest on top. For example, with [A, B, C], a new B' carrying B's id
                        // leaves [B', A, C].
                        ChatSession cs = act.mAdapter.getSession(session.getMsgId());
                        if (null == cs) {
                            act.mAdapter.insert(session, 0);
                        } else {
                            act.mAdapter.remove(cs);
                            act.mAdapter.insert(session, 0);
                            act.mAdapter.notifyDataSetChanged();
                        }
                        break;
                }
            }
        }
    }

}
