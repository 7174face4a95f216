/*
 * Stores and reads BbsMessage rows in the bbs_msg table through the inherited DBOHelper calls.
 * Writes go through convertContentValue, which turns every message field into a column value, and
 * reads go through fromCursor, which does the reverse. The three boolean flags are stored as 1 or
 * 0 and read back as true only when the stored value is 1. The batch insert and the batch update
 * each run inside one write transaction: it is begun before the loop, marked successful after the
 * loop and ended in a finally block. Every DBOInfo comes from getEmptyInfo, which fixes the table
 * name, so callers only add conditions.
 */
package com.braroza.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.braroza.universal.data.BbsMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BbsMessageDB extends DBOHelper {

    /**
     * Each column name is used both as a ContentValues key and inside where clauses, so it must
     * match a column of bbs_msg exactly.
     */
    public static final String TABLE_NAME = "bbs_msg";
    public static final String MSG_ID = "msgId";
    public static final String RECEIVER = "receiver";
    public static final String SENDER = "sender";
    public static final String COUNT = "count";
    public static final String IS_REMIND = "isRemind";
    public static final String IS_MULTIUSER = "isMultiUser";
    public static final String IS_READ = "isRead";
    public static final String MSG_TYPE = "msgType";
    public static final String NICKNAME = "nickName";
    public static final String ICONS = "icons";
    public static final String MSG_TITLE = "msgTitle";
    public static final String MSG_BODY = "msgBody";
    public static final String MSG_TIME = "msgTime";
    public static final String EXTINFO = "extInfo";

    /**
     * 批量插入BbsMessages
     */
    public long[] insertMsg(List<BbsMessage> dataList) {
        // This stays null for a null or empty list, so callers get null rather than an empty array
        // in that case.
        long[] insertIds = null;
        if (dataList == null || dataList.size() == 0)
            return insertIds;
        // One DBOInfo, carrying only the table name, serves every insert in the loop.
        DBOInfo dboInfo = this.getEmptyInfo();
        insertIds = new long[dataList.size()];

        try {
            // The successful mark is reached only after every insert returns, so an exception from
            // any insert leaves the loop and endWriteTransaction runs from finally without that
            // mark.
            this.beginWriteTransaction();
            for (int i = 0; i < dataList.size(); i++) {
                BbsMessage message = dataList.get(i);
                ContentValues contentValues = convertContentValue(message);
                // insertIds[i] holds the result for dataList.get(i), so positions in the returned
                // array line up with the input list.
                insertIds[i] = this.insert(dboInfo, contentValues);
            }
            this.setWriteTransactionSuccessful();
        } finally {
            this.endWriteTransaction();

        }
        return insertIds;
    }

    /**
     * 查询BbsMessages
     *
     * @param dboInfo
     * @return
     */
    public List<BbsMessage> queryMessage(DBOInfo dboInfo) {
        BbsMessage message = null;
        List<BbsMessage> list = new ArrayList<BbsMessage>();
        Cursor cursor = query(dboInfo);
        try {
            // An empty result returns the empty list before fromCursor is reached, so fromCursor's
            // null branch is not taken from here.
            if (cursor.getCount() <= 0)
                return list;
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                message = fromCursor(cursor);
                // Inserting at index 0 reverses the cursor order: rows read as A, B, C give the
                // list C, B, A.
                list.add(0, message);
                cursor.moveToNext();
            }

        } finally {
            // This also runs on the early empty return, so the cursor is closed on every path out
            // of the try.
            cursor.close();
        }

        return list;
    }

    /**
     * 删除BbsMessage
     */
    public void deleteMessage(DBOInfo dboInfo) {
        delete(dboInfo);
    }

    /**
     * 修改BbsMessage
     *
     * @param messages
     */
    public void updateMessageById(List<BbsMessage> messages) {

        // Null or empty input returns before any transaction is begun.
        if (messages == null || messages.size() == 0)
            return;

        try {
            this.beginWriteTransaction();
            for (BbsMessage msg : messages) {
                // A fresh DBOInfo is built for each message, so each update matches only the row
                // whose msgId equals that message's id.
                DBOInfo dboInfo = getEmptyInfo();
                dboInfo.whereClause = MSG_ID + " = ? ";
                dboInfo.selectionArgs = new String[]{String
                        .valueOf(msg.getMsgId())};
                // Every column is rewritten, including msgId with its unchanged value, so the row
                // ends up holding exactly the message's current fields.
                ContentValues values = convertContentValue(msg);
                this.update(dboInfo, values);
            }
            this.setWriteTransactionSuccessful();
        } finally {
            this.endWriteTransaction();
        }

    }

    /**
     * 修改BbsMessage阅读状态
     *
     * @param isRead
     */
    public void updateMessageReadStatus(int msgId, int isRead) {
        // Only isRead changes, and both values are passed as text: msgId 42 with isRead 1 passes
        // "42" to match msgId and "1" as the new isRead.
        Map<String, String> value = new HashMap<String, String>();
        value.put(IS_READ, String.valueOf(isRead));

        this.execSqlUpdateBySomething(MSG_ID, "" + msgId, value, TABLE_NAME);
    }

    /**
     * 获取未读的BbsMessage数量
     *
     * @return
     */
    public long getUnreadMessageCount() {

        // This builds SELECT * FROM bbs_msg WHERE isRead = 0 and counts the cursor rows, so rows
        // holding any other isRead value are not counted.
        StringBuilder buff = new StringBuilder();
        buff.append("SELECT * FROM ");
        buff.append(TABLE_NAME);

        buff.append(" WHERE ");

        buff.append(IS_READ);
        buff.append(" = ");
        buff.append(String.valueOf(0));

        String sql = buff.toString();
        Cursor cursor = this.getRDB().rawQuery(sql, null);
        int count = 0;
        try {
            // The int row count is widened to the long return type.
            count = cursor.getCount();
        } finally {
            cursor.close();
        }
        return count;
    }

    /***
     * 把cursor对象转换成BbsMessage
     *
     * @param c
     * @return
     */
    private BbsMessage fromCursor(Cursor c) {
        BbsMessage message = null;
        // The result is null for a null or empty cursor. Otherwise only the current row is read,
        // so the caller must position the cursor first.
        if (c != null && c.getCount() != 0) {
            message = new BbsMessage();
            message.setMsgId(getInt(c, MSG_ID));
            message.setReceiverId(getInt(c, RECEIVER));
            message.setSenderId(getString(c, SENDER));
            message.setCount(getInt(c, COUNT));
            // A stored 1 reads as true; 0 or any other number reads as false.
            message.setRemind(getInt(c, IS_REMIND) == 1);
            message.setMultiUser(getInt(c, IS_MULTIUSER) == 1);
            message.setReaded(getInt(c, IS_READ) == 1);
            message.setMsgType(getInt(c, MSG_TYPE));
            message.setNickName(getString(c, NICKNAME));
            message.setMsgTitle(getString(c, MSG_TITLE));
            message.setMsgBody(getString(c, MSG_BODY));
            message.setMsgTime(getLong(c, MSG_TIME));
            message.setsIcons(getString(c, ICONS));
            message.setExtInfo(getString(c, EXTINFO));
        }

        return message;
    }

    /**
     * 把bbsmessage对象转换成ContentValue
     *
     * @param bbsMessage
     * @return
     */
    private ContentValues convertContentValue(BbsMessage bbsMessage) {
        ContentValues cv = new ContentValues();

        // msgId is written explicitly, so an inserted row keeps the id the message already
        // carries.
        cv.put(MSG_ID, bbsMessage.getMsgId());
        cv.put(RECEIVER, bbsMessage.getReceiverId());
        cv.put(SENDER, bbsMessage.getSenderId());
        cv.put(COUNT, bbsMessage.getCount());
        cv.put(IS_REMIND, bbsMessage.isRemind() ? 1 : 0);
        cv.put(IS_MULTIUSER, bbsMessage.isMultiUser() ? 1 : 0);
        cv.put(MSG_TYPE, bbsMessage.getMsgType());
        cv.put(NICKNAME, bbsMessage.getNickName());
        cv.put(ICONS, bbsMessage.getsIcons());
        cv.put(MSG_TITLE, bbsMessage.getMsgTitle());
        cv.put(MSG_BODY, bbsMessage.getMsgBody());
        cv.put(MSG_TIME, bbsMessage.getMsgTime());
        cv.put(EXTINFO, bbsMessage.getExtInfo());
        cv.put(IS_READ, bbsMessage.isReaded() ? 1 : 0);
        return cv;
    }

    @Override
    public DBOInfo getEmptyInfo() {
        DBOInfo dbo = new DBOInfo();
        dbo.tableName = TABLE_NAME;
        return dbo;
    }

}
