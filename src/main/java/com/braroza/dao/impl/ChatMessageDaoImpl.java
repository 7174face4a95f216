/*
 * Builds SQL where clauses and argument arrays for chat-message lookups, deletions and existence
 * checks, and hands them to a ChatMessageDB through a DBOInfo taken from getEmptyInfo. Query-style
 * helpers route through query and delete, which pass only the first DBOInfo on. Status, read and
 * count changes go straight to the database object. Multi-value lookups join one placeholder per
 * value with " or ", so each argument lines up by index with its placeholder.
 */
package com.braroza.dao.impl;

import com.braroza.dao.ChatMessageDao;
import com.braroza.database.ChatMessageDB;
import com.braroza.database.DBOInfo;
import com.braroza.universal.data.ChatMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天消息的dao实现
 */
public class ChatMessageDaoImpl implements ChatMessageDao {

    /**
     * Each DAO instance owns its own ChatMessageDB, and every method here works through this one
     * field.
     */
    private ChatMessageDB mDb = new ChatMessageDB();

    public long[] insert(ChatMessage... msgs) {
        return mDb.insertMsg(msgs);
    }

    public void update(ChatMessage... msgs) {
        mDb.updateMessageById(msgs);
    }

    /**
     * Only params[0] is used, so callers must pass at least one DBOInfo; any further ones are
     * ignored.
     */
    public List<ChatMessage> query(DBOInfo... params) {
        return mDb.queryMessage(params[0]);
    }

    /**
     * Like query, this deletes by params[0] alone and ignores further arguments.
     */
    public void delete(DBOInfo... params) {
        mDb.deleteMessage(params[0]);
    }

    @Override
    public List<ChatMessage> queryByUname(String... uidValue) {

        List<ChatMessage> result = new ArrayList<ChatMessage>();
        // A null or empty array leaves result as the empty list, so no query runs.
        if (uidValue == null || uidValue.length == 0) {
        } else {
            StringBuilder whereClause = new StringBuilder();
            String orStatement = " or ";
            for (int i = 0; i < uidValue.length; i++) {
                whereClause.append(" uname = ? ");
                whereClause.append(orStatement);
            }
            // Drops the trailing " or" but keeps the final space, because the end bound is
            // length() - 1.
            String sql = whereClause.delete(whereClause.lastIndexOf(orStatement),
                    whereClause.length() - 1).toString();
            DBOInfo info = mDb.getEmptyInfo();
            info.whereClause = sql;
            // The caller's array becomes selectionArgs directly, one value per uname placeholder;
            // for {"a", "b"} the clause is " uname = ?  or  uname = ? " with those two args.
            info.selectionArgs = uidValue;
            result = query(info);
        }
        return result;
    }

    @Override
    public boolean isExists(long msgId) {
        DBOInfo info = mDb.getEmptyInfo();
        // This matches on serverId, so msgId is compared against serverId and not the id column
        // that queryById and deleteById use.
        String sql = "serverId = ? ";
        info.whereClause = sql;
        info.selectionArgs = new String[]{msgId + ""};
        return mDb.isExists(info);
    }

    /**
     * For ids {5, 7} the clause is " id = ?  or  id = ? " with args {"5", "7"}. Null or empty
     * input returns an empty list.
     */
    @Override
    public List<ChatMessage> queryById(long... ids) {

        List<ChatMessage> resut = new ArrayList<ChatMessage>();
        if (ids == null || ids.length == 0) {

        } else {
            StringBuilder whereClause = new StringBuilder();
            String orStatement = " or ";
            String[] selectionArgs = new String[ids.length];
            for (int i = 0; i < ids.length; i++) {
                whereClause.append(" id = ? ");
                whereClause.append(orStatement);
                selectionArgs[i] = String.valueOf(ids[i]);
            }
            String sql = whereClause.delete(whereClause.lastIndexOf(orStatement),
                    whereClause.length() - 1).toString();
            DBOInfo info = mDb.getEmptyInfo();
            info.whereClause = sql;
            info.selectionArgs = selectionArgs;
            resut = query(info);
        }
        return resut;
    }

    @Override
    public List<ChatMessage> queryByTime(String uidKey, String uid, long timeStamp, int subLimit, boolean removeRequest) {

        String sql1 = "";
        if (removeRequest) {
            sql1 = " AND contentType != 4";
        }
        ArrayList<String> selectionArgs = new ArrayList<String>();
        DBOInfo info = mDb.getEmptyInfo();
        String sql = uidKey + " = ? ";
        // When timeStamp is positive the clause gains a createTime bound and sql1 is not appended,
        // so the contentType != 4 filter applies only when timeStamp is 0 or less. For uidKey
        // "uid" and timeStamp 1000 the clause is "uid = ?  AND createTime < ? " with args {uid,
        // "1000"}.
        sql += timeStamp > 0L ? " AND createTime < ? " : sql1;
        selectionArgs.add(uid);
        if (timeStamp > 0L) {
            selectionArgs.add(String.valueOf(timeStamp));
        }
        info.whereClause = sql;
        // Rows come newest first and are capped at subLimit, so a positive timeStamp returns the
        // page just older than it.
        info.limit = String.valueOf(subLimit);
        info.selectionArgs = selectionArgs.toArray(new String[selectionArgs
                .size()]);
        info.orderBy = "createTime DESC ";
        return query(info);
    }

    @Override
    public void updateStatusById(long id, int status) {
        mDb.updateStatusById(id, status);
    }

    @Override
    public void updateAcceptType(String uid, int acceptType) {
        mDb.updateAcceptType(uid, acceptType);
    }

    @Override
    public boolean hasMoreMessage(long serverId) {
        return mDb.hasMoreMessage(serverId);
    }

    @Override
    public void changeMessageReadStatus(long msgId, int readStatus) {
        mDb.updateMessageReadStatus(msgId, readStatus);
    }

    @Override
    public long getUnreadMessageCount() {
        return mDb.getUnreadMessageCount();
    }

    @Override
    public void deleteChatByUid(String uid) {
        DBOInfo info = mDb.getEmptyInfo();
        StringBuffer sb = new StringBuffer();
        sb.append("uid = ? ");
        sb.append("AND ");
        sb.append("contentType != ?");
        info.whereClause = sb.toString();
        // Deletes every message for the uid except rows with contentType 4, which
        // deleteRequestMessage removes separately.
        info.selectionArgs = new String[]{uid, "4"};
        delete(info);
    }

    @Override
    public void deleteRequestMessage() {
        DBOInfo info = mDb.getEmptyInfo();
        StringBuffer sb = new StringBuffer();
        sb.append("contentType = ? ");
        info.whereClause = sb.toString();
        info.selectionArgs = new String[]{"4"};
        delete(info);
    }

    @Override
    public void deleteById(long id) {
        DBOInfo info = mDb.getEmptyInfo();
        StringBuffer sb = new StringBuffer();
        sb.append("id = ? ");
        info.whereClause = sb.toString();
        info.selectionArgs = new String[]{id + ""};
        delete(info);
    }

    @Override
    public void changeChatMessageAllReaded(String uid) {
        // Read-state changes go straight to ChatMessageDB rather than through update, so no
        // DBOInfo is built.
        mDb.changeAllChatMessageReaded(uid);

    }

    @Override
    public void changeRequestAllReaded() {
        mDb.changeAllRequestReaded();
    }
}
