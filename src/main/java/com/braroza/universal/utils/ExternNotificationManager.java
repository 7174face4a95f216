/*
 * Decides when a new chat message posts a notification and what the notification says. Two pieces
 * of static state drive this: aliveUser, the key of the chat that is open, and chatTarget, the
 * unread count for each sender key. userEnter and userLeave update the open chat. newMessageCome
 * adds counts for senders other than the open one and calls sendNotification, which builds the
 * texts and an Intent from all current counts. Posting and cancelling both pass id 1 to
 * NotificationUtil.
 */
package com.braroza.universal.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.braroza.GlobalData;
import com.braroza.R;
import com.braroza.ui.ChatMessageList;
import com.braroza.ui.ChatRequestList;
import com.braroza.ui.ChatSessionList;
import com.braroza.universal.data.ChatMessage;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ExternNotificationManager {

    public final static String UID_REQUEST = "uid_request";
    /**
     * Keys are sender uids, or UID_REQUEST for friend requests; values are unread counts since the
     * last clear.
     */
    private static ConcurrentHashMap<String, Integer> chatTarget = new ConcurrentHashMap<String, Integer>();
    /**
     * Empty when no chat is open; read and written only through the synchronized accessors.
     */
    private static String aliveUser = "";
    private static ExternNotificationManager sEManager = null;
    private static final String TAG = "ExternalNotification";
    private static final String extraBodyText = "extra_body_text";
    private Context ctx = null;

    private ExternNotificationManager() {
        ctx = GlobalData.sApplication;
    }

    public static ExternNotificationManager getInstance() {
        if (sEManager == null) {
            synchronized (ExternNotificationManager.class) {
                sEManager = new ExternNotificationManager();
            }
        }
        return sEManager;
    }

    /**
     * Entering a chat that has pending counts clears the counts for every sender, not only that
     * one, and cancels notification 1.
     */
    public void userEnter(String uid) {
        if (!TextUtils.isEmpty(uid)) {
            setAliveTarget(uid);
            if (chatTarget.containsKey(uid)) {
                chatTarget.clear();
                NotificationUtil.cancelNotification(1);
            }

        }
    }

    public void userLeave(String uid) {
        // The open chat is cleared only if it is the one being left, so leaving any other chat
        // changes nothing.
        if (!TextUtils.isEmpty(uid) && getAliveTarget().equals(uid)) {
            setAliveTarget("");
        }
    }

    public void clearAllNotification() {
        if (chatTarget.size() > 0) {
            chatTarget.clear();
            NotificationUtil.cancelNotification(1);
        }
    }

    public void newMessageCome(ChatMessage... msgs) {
        Log.d(TAG, "a new msg has come");
        if (msgs == null || msgs.length == 0) {
            return;
        }
        // For example, with chat "a" open, a batch from "a" and "b" does not all share one key.
        // "b" gains 1, "a" is skipped by putOrIncrement and its entry dropped by removeThisTarget,
        // and a notification is sent for the whole batch.
        if (msgs.length > 1) {
            EqualsResult result = sameByUid(msgs);
            // Every message is from the open chat, so nothing is posted and only that key's count
            // is dropped.
            if (result.same) {
                if (chatTarget.containsKey(result.uid)) {
                    chatTarget.remove(result.uid);
                }
            } else {
                putOrIncrement(msgs);
                removeThisTarget(msgs);
                sendNotification(msgs);
            }
        } else {
            String uid = getUid(msgs[0]);
            // A single message from the open chat posts nothing; otherwise its key gains 1 and a
            // notification follows.
            if (uid.equals(getAliveTarget())) {
                if (chatTarget.containsKey(uid)) {
                    chatTarget.remove(uid);
                }
            } else {
                putOrIncrement(msgs[0]);
                sendNotification(msgs);
            }
        }
    }

    private void removeThisTarget(ChatMessage[] msgs) {
        if (!TextUtils.isEmpty(getAliveTarget())) {
            String uid = getAliveTarget();
            for (ChatMessage msg : msgs) {
                String thisUid = getUid(msg);
                if (thisUid.equals(uid)) {
                    chatTarget.remove(thisUid);
                    break;
                }
            }
        }

    }

    /**
     * same is true only when a chat is open and every message's key equals it; with no chat open
     * the result is false.
     */
    private EqualsResult sameByUid(ChatMessage... msgs) {
        EqualsResult er = new EqualsResult();
        String uid = "";
        if (!TextUtils.isEmpty(getAliveTarget())) {
            for (ChatMessage msg : msgs) {
                uid = getUid(msg);
                if (!uid.equals(getAliveTarget())) {
                    er.same = false;
                    return er;
                }
            }
            er.same = true;
            er.uid = uid;
        } else {
            er.same = false;
        }
        return er;
    }

    private class EqualsResult {
        boolean same;
        String uid;
    }

    private synchronized void setAliveTarget(String userName) {
        aliveUser = userName;
    }

    private synchronized String getAliveTarget() {
        return aliveUser;
    }

    private void putOrIncrement(ChatMessage... msgs) {
        for (ChatMessage msg : msgs) {
            String uid = getUid(msg);
            if (!uid.equals(getAliveTarget())) {
                if (chatTarget.containsKey(uid)) {
                    int count = chatTarget.get(uid);
                    chatTarget.put(uid, count + 1);
                } else {
                    chatTarget.put(uid, 1);
                }
            }
        }
    }

    /**
     * Content type 4 is also the value that getTitle and getIntent check to choose the
     * friend-request text and screen.
     */
    private String getUid(ChatMessage msg) {
        // friend requests are grouped under one shared key
        return (msg.getContentType() == 4) ? UID_REQUEST
                : msg.getUid();
    }

    private void sendNotification(ChatMessage... msgs) {
        if (msgs == null || msgs.length == 0) {
            return;
        }
        // count sums all pending counts and unames lists all their keys, so the body covers every
        // waiting sender, not just this batch. For example, {"a": 2, "b": 1} gives a count of 3
        // across 2 contacts and selects the more_message text.
        int count = getCount();
        String nick = "";
        // The nickname is filled only for a single message, so a batch from one sender leaves it
        // empty.
        if (msgs.length == 1) {
            nick = msgs[0].getNickName();
        }
        String[] unames = getUnames();
        String title = getTitle(msgs);
        String body = getBody(nick, unames.length, count);
        Intent i = getIntent(msgs);
        if (i != null) {
            i.putExtra("extra_ticker_text", title);
            i.putExtra("extra_messsage_count", count);
            i.putExtra(extraBodyText, body);
            NotificationUtil.notifyNewMessage(i, 1);
        }
    }

    private int getCount() {
        int count = 0;
        for (Map.Entry<String, Integer> entry : chatTarget.entrySet()) {
            count += entry.getValue();
        }
        return count;
    }

    private String[] getUnames() {
        ArrayList<String> unames = new ArrayList<String>();
        for (Map.Entry<String, Integer> entry : chatTarget.entrySet()) {
            unames.add(entry.getKey());
        }
        return unames.toArray(new String[unames.size()]);
    }

    private String getTitle(ChatMessage... msgs) {
        String title = "";
        if (msgs == null || msgs.length == 0) {
            return title;
        }
        if (msgs.length > 1) {
            title = "收到多条新消息";
        } else {
            if (msgs[0].getContentType() == 4) {
                title = msgs[0].getNickName() + " 请求加您为好友";
            } else {
                title = msgs[0].getNickName() + " : " + msgs[0].getMsgText();
            }
        }
        return title;
    }

    /**
     * Both strings are format patterns: more_message takes the contact count and then the message
     * count, while receive_new_msg_content takes the nickname and then the message count.
     */
    private String getBody(String nick, int contactCount, int msgCount) {
        String content = null;
        if (contactCount > 1) {
            content = ctx.getString(R.string.more_message);
            content = String.format(content, contactCount, msgCount);
        } else {
            content = ctx.getString(R.string.receive_new_msg_content);
            content = String.format(content, nick, msgCount);
        }
        return content;
    }

    /**
     * More than one message opens the session list and a single friend request opens the request
     * list. Any other single message opens that sender's chat, with uid and nick extras.
     */
    private Intent getIntent(ChatMessage... msgs) {
        Intent i = null;
        // SINGLE_TOP and CLEAR_TOP reuse an existing instance of the target screen and clear the
        // screens above it, instead of stacking a new one.
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT;
        if (msgs.length > 1) {
            i = new Intent(ctx, ChatSessionList.class);
        } else {
            if (msgs[0].getContentType() == 4) {
                i = new Intent(ctx, ChatRequestList.class);
            } else {
                i = new Intent(ctx, ChatMessageList.class);
                i.putExtra("uid", msgs[0].getUid());
                i.putExtra("nick", msgs[0].getNickName());
            }
        }
        i.setFlags(flags);
        return i;
    }

}
