/*
 * Stores and reads system messages in the system_msg table by turning BbsMessage objects into
 * column values and back. Writes go through convertContentValue and reads through fromCursor, so
 * both must stay in step on column names and on the 0/1 read flag. Most operations start from
 * getEmptyInfo, which fixes the table name, then add their own where clause. The batch insert and
 * batch update each run their rows inside one write transaction.
 */
package com.braroza.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.braroza.universal.data.BbsMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemMessageDB extends DBOHelper {
	public static final String TABLE_NAME = "system_msg";
	public static final String USERID = "userId";
	public static final String MSG_ID = "msgId";
	public static final String MSG_TYPE = "msgType";
	public static final String TITLE = "title";
	public static final String CONTENT = "content";
	public static final String MSG_TIME = "msgTime";
	public static final String CREAT_TIME = "creatTime";
	public static final String PAGE = "page";
	public static final String PARAM = "param";
	public static final String IS_READ = "isRead";
	public static final String IMGS_URL = "imgsUrl";
	
	/**
	 * Returns null for a null or empty list, otherwise one insert result per message in list
	 * order. If an insert throws, the transaction is not marked successful and the same array
	 * comes back with unfilled slots left at 0.
	 */
	public long[] insertMsg(List<BbsMessage> msgList){
		if (msgList == null || msgList.size() == 0) {
            return null;
        }
		DBOInfo dbInfo = getEmptyInfo();
		long[] reStatus =  new long[msgList.size()];		
		try {
			beginWriteTransaction();
			for(int i=0;i<msgList.size();i++){
				ContentValues cv = convertContentValue(msgList.get(i));
				 reStatus[i] = insert(dbInfo, cv);
			}
			setWriteTransactionSuccessful();
			return reStatus;
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			 endWriteTransaction();
		}
		return reStatus;
	}
	
	/**
	 * Single insert without a transaction; a null message yields -1 instead of an insert result.
	 */
	public long insertMsg(BbsMessage bbsMsg){
		if (bbsMsg == null)
			return -1;
		DBOInfo dbInfo = getEmptyInfo();
		ContentValues cv = convertContentValue(bbsMsg);
		return insert(dbInfo, cv);
	}
	
	/**
	 * 查询
	 */
	public List<BbsMessage> queryMessage(DBOInfo dbInfo){
		// Returns null when the cursor is null and an empty list when there are no rows.
		List<BbsMessage> dbOList = new ArrayList<BbsMessage>();
		Cursor rs = query(dbInfo);
		if (rs == null)
			return null;
		try {
			if (rs.getCount() <= 0)
				return dbOList;
			for (rs.moveToFirst(); !rs.isAfterLast(); rs.moveToNext()) {
				BbsMessage msg = fromCursor(rs);
				// Inserting at index 0 reverses cursor order, so rows A, B, C come back as C, B,
				// A.
				dbOList.add(0, msg);
			}			
		} finally {
			if (rs != null)
				rs.close();
		}
		return dbOList;
	}
	
	public void deleteMessage(DBOInfo dbInfo){
		delete(dbInfo);
	}
	
	/**
	 * Each message is matched by its msgId and every mapped column is rewritten, including isRead.
	 * Exceptions are not caught here, so they reach the caller after the transaction is ended.
	 */
	public void updateMessageById(List<BbsMessage> msgList){
		if (msgList == null || msgList.size() == 0) {
            return;
        }			
		try {
			beginWriteTransaction();
			for (BbsMessage msg : msgList) {
				DBOInfo info = getEmptyInfo();
				info.whereClause = MSG_ID + " = ? ";
				info.selectionArgs = new String[] { String.valueOf(msg.getMsgId()) };
				ContentValues cv = convertContentValue(msg);
				update(info, cv);
			}
			setWriteTransactionSuccessful();
		} finally {
			endWriteTransaction();
		}		
	}
	
	/**
	 * Marks every unread row (isRead = 0) as read in one update.
	 */
	public void updateMsgReadStatus(){
		DBOInfo info = getEmptyInfo();
		info.whereClause = IS_READ + " = ? ";
		info.selectionArgs = new String[] { String.valueOf(0) };
		ContentValues cv = new ContentValues();
		cv.put(IS_READ, 1);
		update(info,cv);
	}
	
	public void updateMessageReadStatus(int msgId,int isReadStatus){
		Map<String, String> contentValues = new HashMap<String, String>();
		contentValues.put(IS_READ,String.valueOf(isReadStatus));
		execSqlUpdateBySomething(MSG_ID, ""+msgId, contentValues, TABLE_NAME);
	}

	/**
	 * Counts unread rows by fetching all of them and reading the cursor's row count.
	 */
	public long getUnreadMessageCount(){
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT * FROM ").append(TABLE_NAME).append(" WHERE ").append(IS_READ).append(" = ").append(String.valueOf(0));
		String sqlString = sql.toString();
		Cursor cursor = getRDB().rawQuery(sqlString, null);
		int count = 0;
		try {
			count = cursor.getCount();			
		} finally{
			cursor.close();
		}
		return count;
	}
	
	private BbsMessage fromCursor(Cursor c) {
        if (c == null || c.getCount() == 0) {
            return null;
        }
        BbsMessage dbO = new BbsMessage();
        // Every message read back gets this fixed nickname, since no nickname column is stored.
        dbO.setNickName("示例工作室");
        dbO.setMsgId(getInt(c, MSG_ID));
        dbO.setReaded(getInt(c, IS_READ)==1?true:false);
        dbO.setMsgType(getInt(c, MSG_TYPE));
        dbO.setMsgTitle(getString(c, TITLE));
        dbO.setMsgBody(getString(c, CONTENT));
        dbO.setActionPage(getString(c, PAGE));
        // The message type is set first because setParams takes it as an argument.
        dbO.setParams(getString(c, PARAM),dbO.getMsgType());
        dbO.setMsgTime(getLong(c, MSG_TIME));
        dbO.setImgUrl(getString(c, IMGS_URL));
        // message types 2 and 3 carry no sender id
        switch (dbO.getMsgType()) {
		case 2:
		case 3:			
			break;
		default:
			dbO.setSenderId(getString(c, USERID));
			break;
		}
        return dbO;
    }

	/**
	 * Stores isRead as 1 or 0; fromCursor treats only 1 as read.
	 */
	private ContentValues convertContentValue(BbsMessage bbsMsg) {
		ContentValues cv = new ContentValues();
		cv.put(MSG_ID, bbsMsg.getMsgId());
		cv.put(MSG_TYPE, bbsMsg.getMsgType());
		cv.put(TITLE, bbsMsg.getMsgTitle());
		cv.put(CONTENT, bbsMsg.getMsgBody());
		cv.put(MSG_TIME, bbsMsg.getMsgTime());
		cv.put(PAGE, bbsMsg.getActionPage());
		cv.put(PARAM, bbsMsg.getParams());
		cv.put(IMGS_URL, bbsMsg.getImgUrl());
		cv.put(IS_READ, bbsMsg.isReaded() == true ? 1 : 0);
		cv.put(USERID, bbsMsg.getSenderId());
		return cv;
	}

	@Override
	public DBOInfo getEmptyInfo() {
		DBOInfo info = new DBOInfo();
		info.tableName = TABLE_NAME;
		return info;
	}

}
