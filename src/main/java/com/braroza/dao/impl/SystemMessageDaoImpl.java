package com.braroza.dao.impl;

import com.braroza.dao.BbsMessageDao;
import com.braroza.database.DBOInfo;
import com.braroza.database.SystemMessageDB;
import com.braroza.universal.data.BbsMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统消息实现类
 */
public class SystemMessageDaoImpl implements BbsMessageDao {

    private SystemMessageDB mDb = new SystemMessageDB();

    @Override
    public long[] insert(List<BbsMessage> msgs) {

        return mDb.insertMsg(msgs);

    }

    @Override
    public void update(List<BbsMessage> t) {
        mDb.updateMessageById(t);
    }

    /**
     * For ids {5, 7} the clause is " id = ?  or  id = ? " with args {"5", "7"}. Null or empty
     * input returns an empty list without querying.
     */
    @Override
    public List<BbsMessage> queryById(long... ids) {

        List<BbsMessage> resut;
        if (ids == null || ids.length == 0) {
            resut = new ArrayList<BbsMessage>();
        } else {
            StringBuilder whereClause = new StringBuilder();
            String orStatement = " or ";
            String[] selectionArgs = new String[ids.length];
            for (int i = 0; i < ids.length; i++) {
                whereClause.append(" id = ? ");
                whereClause.append(orStatement);
                selectionArgs[i] = String.valueOf(ids[i]);
            }
            // Trims the trailing " or" up to, but not including, the last character.
            String sql = whereClause.delete(whereClause.lastIndexOf(orStatement),
                    whereClause.length() - 1).toString();
            DBOInfo info = mDb.getEmptyInfo();
            info.whereClause = sql;
            info.selectionArgs = selectionArgs;
            resut = mDb.queryMessage(info);
        }
        return resut;
    }

    /**
     * Unread means isRead equals "0", ordered by msgId ascending.
     */
    public List<BbsMessage> queryUnReadMsg() {
        StringBuilder whereClause = new StringBuilder();
        whereClause.append("isRead = ?");

        DBOInfo info = mDb.getEmptyInfo();
        info.whereClause = whereClause.toString();
        info.orderBy = "msgId ASC";
        info.selectionArgs = new String[]{"0"};

        return mDb.queryMessage(info);
    }

    /**
     * No where clause, so every system message is returned, oldest msgTime first.
     */
    public List<BbsMessage> getAllSystemMsg() {
        DBOInfo info = mDb.getEmptyInfo();
        info.orderBy = "msgTime ASC";
        return mDb.queryMessage(info);
    }

    public void updateAllMsgReadStatus() {
        mDb.updateMsgReadStatus();
    }

    public void changeMessageReadStatus(int msgId, int readStatus) {
        mDb.updateMessageReadStatus(msgId, readStatus);
    }

    public long getUnreadMessageCount() {
        return mDb.getUnreadMessageCount();
    }

    /**
     * Always returns null. The varargs update and delete below do nothing.
     */
    @Override
    public List<BbsMessage> query(DBOInfo... param) {
        return null;
    }

    /**
     * Each message is inserted on its own, with no surrounding transaction, so a failure partway
     * leaves earlier rows stored. Null or empty input returns null rather than an empty array.
     */
    @Override
    public long[] insert(BbsMessage... t) {

        long[] ids = null;
        if (t != null && t.length != 0) {
            ids = new long[t.length];
            for (int i = 0; i < t.length; i++) {
                ids[i] = mDb.insertMsg(t[i]);
            }
        }
        return ids;
    }

    @Override
    public void update(BbsMessage... t) {

    }

    @Override
    public void delete(DBOInfo... param) {
    }

    @Override
    public void deleteByMsgId(int msgId) {
    }

}
