/*
 * Stores and looks up chat sessions in a ChatSessionDB, wrapping each multi-row insert, update and
 * delete in one write transaction. Reads go through query, which takes WhereCause triples of
 * column, operator and value and asks the database for one session per triple, or for all sessions
 * when none are given. insertOrUpdate combines the two: inside its own transaction it looks up the
 * session by uid and inserts when none exists. Otherwise it hands the stored unread count to the
 * new session before updating.
 */
package com.braroza.dao.impl;

import android.text.TextUtils;

import com.braroza.dao.ChatSessionDao;
import com.braroza.database.ChatSessionDB;
import com.braroza.database.DBOInfo;
import com.braroza.universal.data.ChatSession;

import java.util.ArrayList;
import java.util.List;

public class ChatSessionDaoImpl implements ChatSessionDao {

    private ChatSessionDB db = new ChatSessionDB();

    public long[] insert(ChatSession... t) {
        long[] result;
        // Null or empty input returns an empty array without opening a transaction.
        if (t == null || t.length == 0) {
            result = new long[0];
        } else {
            result = new long[t.length];
            try {
                // setWriteTransactionSuccessful is reached only after every session is inserted,
                // and the finally block ends the transaction whether or not an insert threw. Each
                // returned id sits at the same index as its session.
                db.beginWriteTransaction();
                for (int i = 0; i < t.length; i++) {
                    long id = db.insertSession(t[i]);
                    result[i] = id;
                }
                db.setWriteTransactionSuccessful();
            } finally {
                db.endWriteTransaction();
            }
        }
        return result;
    }

    /**
     * t must be non-null because there is no empty check here; an empty array just opens and ends
     * an empty transaction.
     */
    public void update(ChatSession... t) {
        try {
            db.beginWriteTransaction();
            for (int i = 0; i < t.length; i++) {
                db.updateSession(t[i]);
            }
            db.setWriteTransactionSuccessful();
        } finally {
            db.endWriteTransaction();
        }
    }

    public List<ChatSession> query(WhereCause... param) {

        List<ChatSession> sessions;
        if (param == null || param.length == 0) {
            sessions = db.getAllChatSessions();
        } else {
            sessions = new ArrayList<ChatSession>();
            for (WhereCause w : param) {
                // Each cause yields at most one session and null results are dropped, so the list
                // can be shorter than param.
                ChatSession s = db.queryChatSessionBySomeing(w.whereKey, w.sign, w.whereVaule);
                if (s != null) {
                    sessions.add(s);
                }
            }
        }

        return sessions;
    }

    public void delete(DBOInfo... param) {
        // Only null is skipped; an empty array still opens and ends a transaction with no deletes.
        if (param == null) {
            // nothing to do
        } else {
            try {
                db.beginWriteTransaction();
                for (DBOInfo info : param) {
                    db.delete(info);
                }
                db.setWriteTransactionSuccessful();
            } finally {
                db.endWriteTransaction();
            }
        }
    }

    @Override
    public ChatSession queryByUid(String uid) {

        ChatSession session = null;
        // A null or empty uid returns null without querying; otherwise the result is the first
        // match, or null when there is none.
        if (TextUtils.isEmpty(uid)) {

        } else {
            WhereCause cause = new WhereCause();
            cause.whereKey = "uid";
            cause.sign = " = ";
            cause.whereVaule = uid;
            List<ChatSession> results = query(cause);
            if (results == null || results.size() == 0) {
            } else {
                session = results.get(0);
            }
        }
        return session;
    }

    @Override
    public List<ChatSession> queryByTime(long start) {

        List<ChatSession> result = null;
        // A start of 0 or less returns null rather than an empty list; otherwise the result is all
        // sessions whose time is greater than start.
        if (start > 0L) {
            WhereCause cause = new WhereCause();
            cause.whereKey = "time";
            cause.sign = " > ";
            cause.whereVaule = start + "";
            result = db.queryChatSessionsBySomeing(cause.whereKey, cause.sign, cause.whereVaule);

        }
        return result;
    }

    @Override
    public ChatSession queryByUidWithChatType(String uid) {
        // Uses a dedicated database query instead of a WhereCause, returning its first row or
        // null.
        List<ChatSession> results = db.querySessionByUidOnlyChat(uid);
        if (results == null || results.size() == 0) {
            return null;
        } else {
            return results.get(0);
        }
    }

    @Override
    public void deleteByUid(String... uid) {

        if (uid == null || uid.length == 0) {
            // do nothing...
        } else {
            // One DBOInfo is built per uid, so delete removes them all inside a single
            // transaction.
            ArrayList<DBOInfo> infoList = new ArrayList<DBOInfo>();
            for (String id : uid) {
                DBOInfo info = db.getEmptyInfo();
                info.whereClause = "uid = ? ";
                info.selectionArgs = new String[]{id};
                infoList.add(info);
            }

            delete(infoList.toArray(new DBOInfo[infoList.size()]));
        }
    }

    @Override
    public List<ChatSession> getAllSessions() {
        // Calling query with no causes returns every session.
        return query();
    }

    @Override
    public void insertOrUpdate(ChatSession session) {
        if (session == null) {
            // do nothing
        } else {
            try {
                db.beginWriteTransaction();
                // queryByUid, insert and update all run inside this outer transaction; insert and
                // update call beginWriteTransaction again within it.
                ChatSession oldS = queryByUid(session.getUid());
                if (oldS == null) {
                    insert(session);
                } else {
                    int count = oldS.getUnReadCount();
                    // The stored unread count is passed to the incoming session's plusUnreadCount
                    // before update writes that session.
                    session.plusUnreadCount(count);
                    update(session);
                }
                db.setWriteTransactionSuccessful();
            } finally {
                db.endWriteTransaction();
            }
        }
    }

    public ChatSession queryRequestSession() {

        return db.queryRequestSession();

    }

    public void updateNickname(long uid, String newNick) {
        db.updateNickName(uid, newNick);
    }

    public void updateContent(long uid, String content) {
        db.updateContent(uid, content);
    }

    public void deleteSessionById(long id) {
        DBOInfo info = db.getEmptyInfo();
        info.whereClause = "id = ? ";
        info.selectionArgs = new String[]{id + ""};
        delete(info);
    }

    /**
     * This is a non-static inner class, so instances need an enclosing ChatSessionDaoImpl. Its
     * three strings are passed unchanged to the database lookup as column, operator and value.
     */
    public class WhereCause {
        public String whereKey;
        public String sign;
        public String whereVaule;
    }

    @Override
    public void changeChatSessionReaded(String uid) {
        db.changeChat2Readed(uid);
    }

    @Override
    public void changeRequestSessionReaded() {
        db.changeRequest2Readed();
    }
}
