/*
 * Shows the conversation with one friend, whose uid comes from the EXTRA_UID intent extra or,
 * after recreation, from the saved state. It plugs this peer into BaseMessageList by supplying the
 * target uid, the history loaders, the read-marking type and a command factory whose commands
 * delete messages. Incoming messages from other peers are dropped, and the rest are appended on
 * the UI thread. Status updates patch the adapter entry with the same message id. A press outside
 * mKeyboard or the back key hides the keyboard before any other handling.
 */
package com.braroza.ui;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.braroza.ui.command.Command;
import com.braroza.ui.command.CommandFactory;
import com.braroza.ui.command.CommandInterfaces;
import com.braroza.ui.command.DeleteMessageCommand;
import com.braroza.universal.data.ChatMessage;
import com.braroza.universal.data.KalaAccount;
import com.braroza.universal.utils.LogUtil;
import com.braroza.universal.utils.SystemUtils;
import com.braroza.utils.net.BraroZaModel;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessageList extends BaseMessageList implements View.OnTouchListener {

    /**
     * Uid of the friend on screen. It is set in onCreate or onRestoreInstanceState, saved in
     * onSaveInstanceState, and used to filter incoming messages and to load history.
     */
    private String mTarget;

    /**
     * Filled only when the showInfo request succeeds; its nickname becomes the title.
     */
    private KalaAccount mAccount;

    /**
     * ChatSessionList fills both extras when it opens a friend chat, and EXTRA_UID is also the key
     * used in the saved-instance Bundle.
     */
    public static final String EXTRA_NICK = "nick";

    public static final String EXTRA_UID = "uid";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // The intent extra wins; the saved state is read only when the intent gave no uid.
        if (intent != null && intent.hasExtra(EXTRA_UID)) {
            mTarget = getIntent().getStringExtra(EXTRA_UID);
        }

        //为空时挂回
        if (TextUtils.isEmpty(mTarget) && savedInstanceState != null) {
            String uid = savedInstanceState.getString(EXTRA_UID);
            if (!TextUtils.isEmpty(uid)) {
                mTarget = uid;
            }
        }

        // Without a uid there is nothing to show, so the activity finishes; super.onCreate must
        // still run, and BaseMessageList sets up no screen for a finishing activity.
        // mTtitle and mListView are used only after super.onCreate has run.
        if (TextUtils.isEmpty(mTarget)) {
            finish();
            super.onCreate(savedInstanceState);
        } else {
            super.onCreate(savedInstanceState);

            // Any nickname extra, even an empty one, skips the network lookup; an empty nickname
            // just leaves the title as it is.
            if (getIntent().hasExtra(EXTRA_NICK)) {
                String title = getIntent().getStringExtra(EXTRA_NICK);
                if (!TextUtils.isEmpty(title)) {
                    mTtitle.setText(title);
                }
            } else {
                getFriendInfo();
            }


            mListView.setOnTouchListener(this);

        }
    }

    private void getFriendInfo() {
        HashMap<String, String> sparams = new HashMap<String, String>();
        sparams.put("friendId", mTarget);
        BraroZaModel.getInstance().executeTask(0, onGetDataListener, "http://user.api.service.example/friend/showInfo",
                sparams);
    }

    private BraroZaModel.OnGetDataListener onGetDataListener = new BraroZaModel.OnGetDataListener() {

        @Override
        public void onGetDataSucceed(int resultCode, String rs) {
            SystemUtils.println("result:" + rs);
            if (!TextUtils.isEmpty(rs)) {
                try {
                    JSONObject object = new JSONObject(rs);
                    // A response is accepted only if its "result" field is 1, and a missing field
                    // counts as 0. The whole response string is handed to KalaAccount.
                    if (1 == object.optInt("result", 0)) {
                        mAccount = new KalaAccount(rs);
                        mTtitle.setText(mAccount.getNickName());
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only printed and the title stays unchanged; onGetDataFail
                    // ignores failures as well.
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onGetDataFail(int errorCode, String rs) {
        }
    };

    @Override
    public void onNewMessage(final ChatMessage msg) {
        if (msg != null) {
            // friend requests are shown in the request list
            if (msg.getContentType() == 4) {
                return;
            }

            // Messages from other peers are dropped, so only this conversation updates;
            // msg.getUid() must not be null here.
            if (!msg.getUid().equals(mTarget)) {
                return;
            }

            LogUtil.d("chat", "receive new message  content :  " + msg.getMsgText());
            // The conversation is marked read as soon as a message for it arrives, before it is
            // added.
            change2Readed();

            if (null != mAdapter) {
                // Adapter changes go through runOnUiThread, so they happen on the UI thread
                // whatever thread delivers the callback.
                runOnUiThread(new Runnable() {
                    public void run() {
                        mAdapter.add(msg);
                        //当前有消息进入 强制跳转
                        if (msg.getFlag() == 2) {
                            mListView.setSelection(mAdapter.getCount());
                        }
                    }
                });
            }

        }
    }

    @Override
    public void onError(final ChatMessage msg, final String cause) {
        showToast(cause);
    }

    /**
     * Only the status of the adapter's copy changes; a message not in the adapter is ignored.
     */
    public void onMessageStatusChange(final ChatMessage msg) {
        if (null != mAdapter) {
            ChatMessage chat = mAdapter.getChatMessageById(msg.getMsgID());
            if (chat != null) {
                chat.setStatus(msg.getStatus());
                runOnUiThread(new Runnable() {
                    public void run() {
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (!TextUtils.isEmpty(mTarget)) {
            outState.putString(EXTRA_UID, mTarget);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            String uid = savedInstanceState.getString(EXTRA_UID);
            if (!TextUtils.isEmpty(uid)) {
                mTarget = uid;
            }
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected List<ChatMessage> loadChatHistory() {
        return loadChatMessages(0);
    }

    /**
     * Loads up to 20 messages with this peer from the given timestamp and resends each one whose
     * status is 0. An empty mTarget yields null.
     */
    private List<ChatMessage> loadChatMessages(long timestamp) {
        List<ChatMessage> history = null;
        if (TextUtils.isEmpty(mTarget)) {
            history = null;
        } else {
            history = mCenter.getChatHistory(mTarget, timestamp, 20);
            // resend messages that were never sent
            for (ChatMessage chat : history) {
                if (chat.getStatus() == 0) {
                    mCenter.reSendMessage(chat);
                }
            }
        }
        return history;
    }

    @Override
    protected String getTarget() {
        return mTarget;
    }

    @Override
    protected CommandFactory getCommandFactory() {
        return new BubbleCommandFactory();
    }

    /**
     * Paged loading for BaseMessageList; unlike loadChatMessages, it resends nothing.
     */
    @Override
    protected List<ChatMessage> loadChatHistory(long timeStamp, int maxResults) {
        return mCenter.getChatHistory(getTarget(), timeStamp, maxResults);
    }

    @Override
    protected int getChangeReadedType() {
        // This screen passes 1 to the base read-marking, while ChatRequestList passes 2.
        return 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN
                && isOutOfBounds(event) && null != mKeyboard) {
            mKeyboard.hide();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the keyboard is open, Back only hides it and the event is consumed; the next Back
        // reaches super.
        if (keyCode == KeyEvent.KEYCODE_BACK && !mKeyboard.isHide()) {
            mKeyboard.hide();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * True when the event's x and y, truncated to int, fall outside mKeyboard's global visible
     * rectangle.
     */
    private boolean isOutOfBounds(MotionEvent event) {
        Rect r = new Rect();
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        mKeyboard.getGlobalVisibleRect(r);

        return !r.contains(x, y);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN
                && isOutOfBounds(event) && null != mKeyboard) {
            mKeyboard.hide();
        }
        // Returning false leaves the event to the list itself, so scrolling and clicks still work.
        return false;
    }


    private class DeleteMessageImpl implements CommandInterfaces.DeleteMessage {

        public void deleteMessage(long id) {
            ChatMessage chat = mAdapter.getChatMessageById(id);
            mAdapter.deleteMessage(chat);
            mCenter.deleteMessageById(id);
        }

    }

    private class BubbleCommandFactory extends CommandFactory {

        /**
         * Every command name yields the same delete command; commandName is not examined.
         */
        public Command obtainCommand(String commandName) {
            return new DeleteMessageCommand(new DeleteMessageImpl());
        }

    }

}
