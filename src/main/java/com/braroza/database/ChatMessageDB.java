/*
 * Stores and reads ChatMessage rows in message_t. Inserts and full updates pass each message
 * through convertContentValue, and queries rebuild messages with fromCursor. Narrower changes,
 * such as status, accept type or read flag, go through execSqlUpdateBySomething or through an
 * update with a hand-built where clause. The key column ID is read back into a message but is not
 * among the values written, so the id a message carries comes from the table, and that id is what
 * updateMessageById and the per-id updates match on. The batch insert and the batch update each
 * run in one write transaction that is begun before the loop, marked successful after it and ended
 * in finally.
 */
package com.braroza.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;
import android.util.Pair;

import com.braroza.universal.data.ChatMessage;
import com.braroza.universal.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatMessageDB extends DBOHelper {


    private static final String TAG = ChatMessageDB.class.getSimpleName();
    public static final String TABLE_NAME = "message_t";
    public static final String UID = "uid";
    public static final String SERVER_ID = "serverId";
    public static final String CONTENTTYPE = "contentType";
    public static final String CREATE_TIME = "createTime";
    public static final String ORIGINAL_TIME = "originalTime";
    public static final String FLAG = "flag";
    public static final String IS_READED = "isReaded";
    public static final String MSG_TEXT = "msgText";
    public static final String STATUS = "status";
    public static final String ACCEPT_TYPE = "acceptType";
    public static final String ICON = "icon";
    public static final String NICK_NAME = "nickName";
    public static final String NOTIFY_TYPE = "notifyType";
    public static final String ID = "id";

    /**
     * 批量插入ChatMessage
     */
    public long[] insertMsg(ChatMessage... msgs) {

        LogUtil.d(TAG, "begin insermsg to database");

        long[] insertIds = null;
        // Null or zero messages return null, not an empty array.
        if (msgs == null || msgs.length == 0)
            return insertIds;
        DBOInfo dboInfo = this.getEmptyInfo();
        insertIds = new long[msgs.length];

        try {
            // If any insert throws, the loop stops before setWriteTransactionSuccessful is called,
            // and endWriteTransaction still runs from finally.
            this.beginWriteTransaction();
            for (int i = 0; i < msgs.length; i++) {
                ChatMessage message = msgs[i];
                ContentValues contentValues = convertContentValue(message);
                // insertIds[i] is the result for msgs[i], so the returned array lines up with the
                // arguments.
                insertIds[i] = this.insert(dboInfo, contentValues);
            }
            this.setWriteTransactionSuccessful();
        } finally {
            this.endWriteTransaction();

        }
        return insertIds;
    }

    /**
     * 查询ChatMessage
     *
     * @param dboInfo
     * @return
     */
    public List<ChatMessage> queryMessage(DBOInfo dboInfo) {
        ChatMessage message = null;
        List<ChatMessage> list = new ArrayList<ChatMessage>();
        Cursor cursor = query(dboInfo);
        try {
            // A null cursor is treated like an empty one and yields an empty list.
            if (cursor == null || cursor.getCount() <= 0)
                return list;
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                message = fromCursor(cursor);
                // Adding at index 0 reverses the cursor order: rows read as A, B, C give the list
                // C, B, A.
                list.add(0, message);
                cursor.moveToNext();
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return list;
    }


    /**
     * Returns true when the caller's DBOInfo query yields at least one row. A null cursor or zero
     * rows give false, and the cursor is closed on every path.
     */
    public boolean isExists(DBOInfo dboInfo) {
        boolean isExist = false;
        Cursor cursor = query(dboInfo);
        try {
            if (cursor != null && cursor.getCount() > 0)
                isExist = true;
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        return isExist;
    }

    /**
     * 删除ChatMessage
     */
    public void deleteMessage(DBOInfo dboInfo) {
        delete(dboInfo);
    }

    /**
     * 修改ChatMessage
     *
     * @param messages
     */
    public void updateMessageById(ChatMessage... messages) {

        // Null or empty input returns before any transaction is begun.
        if (messages == null || messages.length == 0)
            return;

        try {
            this.beginWriteTransaction();
            for (ChatMessage msg : messages) {
                // A fresh DBOInfo is built per message, so each update touches only the row whose
                // id equals msg.getMsgID().
                DBOInfo dboInfo = getEmptyInfo();
                dboInfo.whereClause = ID + " = ? ";
                dboInfo.selectionArgs = new String[]{String
                        .valueOf(msg.getMsgID())};
                // Every column set by convertContentValue is overwritten, but the row keeps its
                // key because ID is not among those columns.
                ContentValues values = convertContentValue(msg);
                this.update(dboInfo, values);
            }
            this.setWriteTransactionSuccessful();
        } finally {
            this.endWriteTransaction();
        }

    }

    /**
     * 把ChatMessage对象转换成ContentValue
     *
     * @param chatMessage
     * @return
     */
    private ContentValues convertContentValue(ChatMessage chatMessage) {
        ContentValues cv = new ContentValues();
        // ID is left out here, so on insert the key is whatever the table gives the row, and
        // updates never change it.
        cv.put(UID, chatMessage.getUid());
        cv.put(SERVER_ID, chatMessage.getServerId());
        cv.put(FLAG, chatMessage.getFlag());
        cv.put(STATUS, chatMessage.getStatus());
        // isReaded is stored as the int the message holds, not mapped to 1 or 0 the way
        // BbsMessageDB maps its flags.
        cv.put(IS_READED, chatMessage.getIsReaded());
        cv.put(MSG_TEXT, chatMessage.getMsgText());
        cv.put(CONTENTTYPE, chatMessage.getContentType());
        cv.put(CREATE_TIME, chatMessage.getCreateTime());
        cv.put(ORIGINAL_TIME, chatMessage.getOriginalTime());
        cv.put(ICON, chatMessage.getIcon());
        cv.put(NICK_NAME, chatMessage.getNickName());
        cv.put(ACCEPT_TYPE, chatMessage.getAcceptType());
        cv.put(NOTIFY_TYPE, chatMessage.getNotifyType());
        return cv;
    }

    @Override
    public DBOInfo getEmptyInfo() {
        DBOInfo dbo = new DBOInfo();
        dbo.tableName = TABLE_NAME;
        return dbo;
    }

    /***
     * 把cursor对象转换成ChatMessage
     *
     * @param c
     * @return
     */
    private ChatMessage fromCursor(Cursor c) {
        ChatMessage message = null;
        // The result is null for a null or empty cursor. Otherwise only the current row is read,
        // so the caller positions the cursor.
        if (c != null && c.getCount() != 0) {
            message = new ChatMessage();
            message.setMsgID(getLong(c, ID));
            message.setServerId(getLong(c, SERVER_ID));
            message.setContentType(getInt(c, CONTENTTYPE));
            message.setCreateTime(getLong(c, CREATE_TIME));
            message.setFlag(getInt(c, FLAG));
            message.setIsReaded(getInt(c, IS_READED));
            message.setMsgText(getString(c, MSG_TEXT));
            message.setOriginalTime(getLong(c, ORIGINAL_TIME));
            message.setStatus(getInt(c, STATUS));
            message.setUid(getString(c, UID));
            message.setIcon(getString(c, ICON));
            message.setNickName(getString(c, NICK_NAME));
            message.setAcceptType(getInt(c, ACCEPT_TYPE));
            message.setNotifyType(getInt(c, NOTIFY_TYPE));
        }

        return message;
    }

    /**
     * 修改ChatMessage状态
     *
     * @param status
     */
    public void updateStatusById(long id, int status) {
        // Only the status column changes, and the id is matched as text: id 7 matches "7".
        Map<String, String> value = new HashMap<String, String>();
        value.put(STATUS, String.valueOf(status));

        this.execSqlUpdateBySomething(ID, "" + id, value, TABLE_NAME);
    }

    /**
     * This matches on uid, so every row of that uid gets the new acceptType, whereas
     * updateAcceptTypeById changes one row. The parameter named status is the value stored in
     * acceptType.
     */
    public void updateAcceptType(String uid, int status) {
        Map<String, String> value = new HashMap<String, String>();
        value.put(ACCEPT_TYPE, String.valueOf(status));

        this.execSqlUpdateBySomething(UID, uid, value, TABLE_NAME);
    }

    /**
     * 修改ChatMessage接收类型
     *
     * @param status
     */
    public void updateAcceptTypeById(long id, int status) {
        Map<String, String> value = new HashMap<String, String>();
        value.put(ACCEPT_TYPE, String.valueOf(status));

        this.execSqlUpdateBySomething(ID, "" + id, value, TABLE_NAME);
    }

    /**
     * 修改ChatMessage阅读状态
     *
     * @param isRead
     */
    public void updateMessageReadStatus(long msgId, int isRead) {
        // Only isReaded changes on the row whose id equals msgId, and both values are passed as
        // text.
        Map<String, String> value = new HashMap<String, String>();
        value.put(IS_READED, String.valueOf(isRead));

        this.execSqlUpdateBySomething(ID, "" + msgId, value, TABLE_NAME);
    }

    /**
     * 把某个用户的未读消息设为已读状态
     */

    public void changeAllChatMessageReaded(String uid) {
        DBOInfo dboInfo = getEmptyInfo();
        // With uid "u1", the bound values are u1, "4" and "0". Rows of that user that still have
        // isReaded 0 are set to 1, except rows whose contentType is 4, which are the rows
        // changeAllRequestReaded handles.
        dboInfo.whereClause = UID + " = ?  AND " + CONTENTTYPE + " != ? " + " AND  " + IS_READED + " = ?";
        dboInfo.selectionArgs = new String[]{uid, "4", "0"};
        ContentValues value = new ContentValues();
        value.put(IS_READED, 1);
        this.update(dboInfo, value);
    }

    /**
     * 把所有未读的请求类消息设为已读状态
     */

    public void changeAllRequestReaded() {
        DBOInfo dboInfo = getEmptyInfo();
        // This binds "4" and "0", so every unread contentType 4 row is marked read, whatever its
        // uid.
        dboInfo.whereClause = CONTENTTYPE + " = ?  AND  " + IS_READED + " = ?";
        dboInfo.selectionArgs = new String[]{"4", "0"};
        ContentValues value = new ContentValues();
        value.put(IS_READED, 1);
        this.update(dboInfo, value);
    }

    /**
     * 判断是不是还有更多消息
     *
     * @return 是否还有更多消息
     */
    public boolean hasMoreMessage(long time) {
        boolean isExist = false;
        // The map pairs a column with an operator and a value. For time 1000 it holds createTime →
        // (" < ", "1000"), and the result is true when execSqlCount, counting over ID, returns
        // more than zero.
        Map<String, Pair<String, String>> value = new HashMap<String, Pair<String, String>>();

        Pair<String, String> pair = new Pair<String, String>(" < ", String.valueOf(time));
        value.put(CREATE_TIME, pair);
        isExist = this.execSqlCount(value, TABLE_NAME, ID) > 0;
        return isExist;
    }

    /**
     * 获取未读的ChatMessage数量
     *
     * @return
     */
    public long getUnreadMessageCount() {

        // This builds SELECT * FROM message_t WHERE isReaded = 0 and counts the cursor rows across
        // all users. Rows with any other isReaded value are excluded.
        StringBuilder buff = new StringBuilder();
        buff.append("SELECT * FROM ");
        buff.append(TABLE_NAME);

        buff.append(" WHERE ");

        buff.append(IS_READED);
        buff.append(" = ");
        buff.append(String.valueOf(0));
        String sql = buff.toString();
        Log.d(TAG, "get count exec sql : " + sql);
        Cursor cursor = this.getRDB().rawQuery(sql, null);
        int count = 0;
        try {
            // A null cursor leaves the count at 0.
            if (cursor != null) {
                count = cursor.getCount();

            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        Log.d(TAG, "get unread msg count: " + count);
        return count;
    }
}
