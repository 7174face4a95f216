/*
 * Stores chat messages and conversation sessions through two DAOs that DaoFactory looks up by
 * name. insertMessage saves a message and then finds or creates its session, fetching the peer's
 * profile over HTTP when that uid has no session yet. Most other methods pass straight through to
 * one DAO, while the read-marking methods update both tables so that message and session read
 * states move together.
 */
package com.braroza.universal.im;

import android.content.Context;
import android.text.TextUtils;

import com.braroza.KalaContext;
import com.braroza.dao.ChatMessageDao;
import com.braroza.dao.ChatSessionDao;
import com.braroza.dao.impl.DaoFactory;
import com.braroza.universal.data.ChatMessage;
import com.braroza.universal.data.ChatSession;
import com.braroza.universal.data.KalaAccount;
import com.braroza.utils.net.BraroZaModel;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageService {

    private ChatMessageDao mDao;

    private ChatSessionDao sessionDao;

    /**
     * Prefix joined with a uid to name a per-account SharedPreferences file.
     */
    private static String SP_NAME = "cache_account_";

    public MessageService () {
        mDao = (ChatMessageDao)DaoFactory.createDaoImpl("chat_msg_dao_impl");
        sessionDao = (ChatSessionDao)DaoFactory.createDaoImpl("chat_session_dao_impl");
    }



    /**
     * Synchronized so two threads using this instance cannot both miss and then both create the
     * session for one uid. The returned id is -1 when the DAO returns null or no ids.
     */
    public synchronized InsertResult insertMessage(ChatMessage msg) {
        InsertResult result = new InsertResult();
        long[] ids = mDao.insert(msg);
        ChatSession cs = insertOrUpdateSession(msg);
        long id = ids == null || ids.length == 0 ? -1 :  ids[0];
        result.id = id;
        result.session = cs;
       return result;
    }

    /**
     * Messages with contentType 4 all share the one request session (type 2, fixed nickname). Any
     * other message uses the session for its uid (type 1).
     */
    private ChatSession insertOrUpdateSession (ChatMessage msg) {
        String nickName = "";
        String icon = "";
        int type = 1;
        ChatSession session;
        if (msg.getContentType() == 4) {
            session = queryRequestSession();
            nickName = "好友请求";
            type = 2;
        } else {
            session = sessionDao.queryByUidWithChatType(msg.getUid());
            // The profile is fetched over the network only when no session exists yet, and the
            // call blocks the calling thread. A failed lookup leaves the nickname and avatar
            // empty.
            if (session == null) {
                KalaAccount acc = getAccountFromNet(msg.getUid());
                if (acc != null) {
                    nickName = acc.getNickName();
                    icon = acc.getPortrait();
                }
            }
        }

        if (session == null) {
            session = new ChatSession();
            session.setAvatar(icon);
            session.setContent(msg.getMsgText());
            session.setNickName(nickName);
            session.setTime(msg.getCreateTime());
            session.setType(type);
            session.setUid(msg.getUid());
            // Only flag 1 counts as unread. A new session starts at 1 or 0, and an existing
            // session goes up by one, for example from 3 to 4.
            session.setUnreadCount(msg.getFlag() == 1 ? 1 : 0);
            long[] id = sessionDao.insert(new ChatSession[]{session});
            // The first row id returned by the DAO is narrowed to int for the session.
            session.setId((int)id[0]);
        } else {
            int unreadCount = session.getUnReadCount();
            if (msg.getFlag() == 1) {
                unreadCount ++;
            }
            session.setUnreadCount(unreadCount);
            session.setTime(msg.getCreateTime());
            session.setContent(msg.getMsgText());
            // The avatar is replaced with the message icon only for flag 1 messages; otherwise the
            // stored one is kept.
            session.setAvatar(msg.getFlag() == 1 ? msg.getIcon() : session.getUserAvatar());
            sessionDao.update(session);
        }

        return session;
    }

    /**
     * Returns null unless the first element is "true", the body is non-empty and its JSON "result"
     * field equals 1. A parse error is printed and also yields null.
     */
    public KalaAccount getAccountFromNet(String uid) {
        KalaAccount acc = null;
        HashMap<String, String> sparams = new HashMap<String, String>();
        sparams.put("friendId", uid);
        String[] result = BraroZaModel.getInstance().getData("http://user.api.chat-service.example/friend/showInfo",sparams);
        if (result != null && "true".equals(result[0])) {
            String json = result[1];
            if (!TextUtils.isEmpty(json)) {
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    int code = jsonObj.optInt("result", 0);
                    if (1 == code) {
                        acc = new KalaAccount(json);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return acc;
    }
    private ChatSession queryRequestSession () {
        return sessionDao.queryRequestSession();
    }

    public void updateMessageById(ChatMessage msg) {
        mDao.update(msg);
    }

    public void updateRequestAcceptTypeByUid (String uid, int acceptType) {
        mDao.updateAcceptType(uid, acceptType);
    }

    public void updateMessageStatus (long id, int newStatus) {
        mDao.updateStatusById(id, newStatus);
    }

    public List<ChatMessage> getChatHistory(String uid, long createTime, int len) {
        return mDao.queryByTime("uid",uid,createTime, len, true);
    }

    public long getUnreadMessageCount() {
        return mDao.getUnreadMessageCount();
    }

    public void changeMessageToReaded(long id) {
        mDao.changeMessageReadStatus(id, 1);
    }

    public boolean hasMoreMessage(long timestamp) {
        return mDao.hasMoreMessage(timestamp);
    }

    public ChatMessage getMsgById(long id) {
        List<ChatMessage> ret = mDao.queryById(id);
        // Returns the first row, or null when the query finds nothing.
        return ret != null && ret.size() > 0 ? ret.get(0) : null;
    }

    public List<ChatSession> getAllSession() {
        List<ChatSession> list = sessionDao.getAllSessions();

        return list;
    }

    public List<ChatSession> getSessionByTime(long time) {
        List<ChatSession> list = sessionDao.queryByTime(time);

        return list;
    }

    public boolean isExists(long id) {
        return mDao.isExists(id);
    }

    public List<ChatMessage> getRequestMsgHistory(long createTime, int len) {
        // Pages through friend-request messages by matching contentType 4 instead of a uid.
        return mDao.queryByTime("contentType", "4", createTime, len, false);
    }

    public void deleteSessionById(long id) {
        sessionDao.deleteSessionById(id);
    }

    public void deleteMessageById(long id) {
        mDao.deleteById(id);
    }

    public void changeRequest2Readed () {
        // Both the request messages and the request session are marked read, so the session unread
        // count matches the messages.
        mDao.changeRequestAllReaded();
        sessionDao.changeRequestSessionReaded();
    }

    public void changeChatMessage2Readed (String uid) {
        mDao.changeChatMessageAllReaded(uid);
        sessionDao.changeChatSessionReaded(uid);
    }

    public void deleteChatMessagesByUid(String uid) {
        mDao.deleteChatByUid(uid);
    }

    public void deleteRequestMessage() {
        mDao.deleteRequestMessage();
    }

    private KalaAccount getCacheAccount (String uid) {
        KalaAccount acc = null;
        if (!TextUtils.isEmpty(uid)){
            KalaContext.getContext().getSharedPreferences(SP_NAME + uid, Context.MODE_PRIVATE);
        }
        return acc;
    }

    /**
     * Pairs the new message row id with the session it was filed under.
     */
    public class InsertResult {
        public long id;
        public ChatSession session;
    }
}
