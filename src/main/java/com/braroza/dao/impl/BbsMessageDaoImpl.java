package com.braroza.dao.impl;

import com.braroza.dao.BbsMessageDao;
import com.braroza.database.BbsMessageDB;
import com.braroza.database.DBOInfo;
import com.braroza.universal.data.BbsMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * BBS消息的DAO实现
 */
public class BbsMessageDaoImpl implements BbsMessageDao {

    private BbsMessageDB mDb = new BbsMessageDB();

    @Override
    public long[] insert(List<BbsMessage> msgs) {

        return mDb.insertMsg(msgs);

    }

    @Override
    public void update(List<BbsMessage> t) {
        mDb.updateMessageById(t);
    }

    /**
     * Each id adds one " id = ? " placeholder joined by " or ", with its value at the same index
     * in selectionArgs. For ids {5, 7} the clause is " id = ?  or  id = ? " with args {"5", "7"}.
     * A null or empty array gives an empty list without querying.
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
            // Removes the trailing " or" left after the last placeholder. The end bound is
            // length() - 1, so the final space is kept.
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
     * Unread rows are those whose isRead column equals "0".
     */
    public List<BbsMessage> queryUnReadMsg() {
        StringBuilder whereClause = new StringBuilder();
        whereClause.append("isRead = ?");

        DBOInfo info = mDb.getEmptyInfo();
        info.whereClause = whereClause.toString();
        info.selectionArgs = new String[]{"0"};

        return mDb.queryMessage(info);
    }

    public void changeMessageReadStatus(int msgId, int readStatus) {
        mDb.updateMessageReadStatus(msgId, readStatus);
    }

    public long getUnreadMessageCount() {
        return mDb.getUnreadMessageCount();
    }

    /**
     * The varargs query and insert return null, and the varargs update and delete do nothing. Use
     * the List-based insert and update instead.
     */
    @Override
    public List<BbsMessage> query(DBOInfo... params) {
        return null;
    }

    @Override
    public long[] insert(BbsMessage... msgs) {
        return null;
    }

    @Override
    public void update(BbsMessage... msgs) {
    }

    @Override
    public void delete(DBOInfo... params) {
    }

    @Override
    public void deleteByMsgId(int msgId) {
    }

}
