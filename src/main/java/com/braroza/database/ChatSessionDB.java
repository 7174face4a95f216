/*
 * Stores and reads ChatSession rows in session_t. getChatSessionValue turns a session into column
 * values for insert and update, and setSessionField copies a cursor row back into a session. Each
 * query method builds its DBOInfo from getEmptyInfo(TABLE) and closes its cursor in finally.
 * Single-column changes, such as nick name, content or unread count, go through updateBySomething,
 * which fixes the table for execSqlUpdateBySomething. The TYPE column separates the rows that the
 * chat methods select with value 1 together with a uid from the rows the request methods select
 * with value 2.
 */
package com.braroza.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Pair;

import com.braroza.universal.data.ChatSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class  ChatSessionDB extends DBOHelper {

	public static final String TABLE = "session_t";
	public static final String ID = "id";
	public static final String NICKNAME = "nickName";
	public static final String CONTENT = "content";
	public static final String AVATAR = "avatar";
	public static final String UID = "uid";
	public static final String TYPE = "type";
	public static final String TIME = "time";
	public static final String UNREADCOUNT = "unreadCount";

	/**
	 * 修改ChatSession对象
	 * 
	 * @param cs
	 */
	public void updateSession(ChatSession cs) {
		// Every session column except ID is rewritten on the row whose id equals cs.getMsgId().
		ContentValues value = getChatSessionValue(cs);
		DBOInfo dbo = this.getEmptyInfo(TABLE);
		dbo.whereClause = ID + " = ? ";
		dbo.selectionArgs = new String[] { String.valueOf(cs.getMsgId()) };
		update(dbo, value);
	}

	/**
	 * 插入一条ChatSession
	 * 
	 * @param cs
	 * @return
	 */
	public long insertSession(ChatSession cs) {
		// Returns the inherited insert's result. ID is not among the values, so the table supplies
		// it.
		DBOInfo dbo = this.getEmptyInfo(TABLE);
		ContentValues values = getChatSessionValue(cs);
		return insert(dbo, values);
	}

	/**
	 * 根据某个特征来查询chatsession
	 * 
	 * @param key
	 * @param sign
	 *            比较符号
	 * @param cause
	 * @return
	 */
	public ChatSession queryChatSessionBySomeing(String key, String sign,
			String cause) {
		ChatSession result = null;
		DBOInfo dbo = this.getEmptyInfo(TABLE);
		HashMap<String, Pair<String, String>> params = new HashMap<String, Pair<String, String>>();
		// sign is the operator placed between key and cause. For example, key uid, sign " = " and
		// cause u1 look for sessions of u1. Only the first row is read, and the result is null
		// when the cursor is null or has no rows.
		Pair<String, String> p = Pair.create(sign, cause);
		params.put(key, p);
		Cursor cur = queryBysomeing(params, dbo);
		if (cur != null) {
			try {
				if (cur.moveToFirst()) {
					result = new ChatSession();
					setSessionField(cur, result);
				}
			} finally {
				cur.close();
			}
		}
		return result;
	}

	/**
	 * Every session that queryChatSessionBySomeing would match, where that keeps only the first.
	 */
	public List<ChatSession> queryChatSessionsBySomeing(String key, String sign, String cause) {
		DBOInfo dbo = this.getEmptyInfo(TABLE);
		HashMap<String, Pair<String, String>> params = new HashMap<String, Pair<String, String>>();
		params.put(key, Pair.create(sign, cause));
		List<ChatSession> result = new ArrayList<ChatSession>();
		Cursor cur = queryBysomeing(params, dbo);
		if (cur != null) {
			try {
				// A fresh cursor sits before the first row, so moveToNext visits every row
				// starting with the first. No rows gives an empty list.
				while (cur.moveToNext()) {
					ChatSession cs = new ChatSession();
					setSessionField(cur, cs);
					result.add(cs);
				}
			} finally {
				cur.close();
			}
		}
		return result;
	}

	/**
	 * ID is not written, and TIME takes its value from getCreatTime.
	 */
	private ContentValues getChatSessionValue(ChatSession cs) {
		ContentValues values = new ContentValues();
		values.put(CONTENT, cs.getMsgContent());
		values.put(AVATAR, cs.getUserAvatar());
		values.put(NICKNAME, cs.getNickName());
		values.put(UID, cs.getUid());
		values.put(TYPE, cs.getType());
		values.put(UNREADCOUNT, cs.getUnReadCount());
		values.put(TIME, cs.getCreatTime());
		return values;
	}

	private void setSessionField(Cursor cur, ChatSession cs) {
		// getColumnIndexOrThrow throws IllegalArgumentException when a column is absent from the
		// cursor, so a query that leaves out any of these eight columns fails here.
		cs.setContent(cur.getString(cur.getColumnIndexOrThrow(CONTENT)));
		cs.setAvatar(cur.getString(cur.getColumnIndexOrThrow(AVATAR)));
		cs.setNickName(cur.getString(cur.getColumnIndexOrThrow(NICKNAME)));
		cs.setUid(cur.getString(cur.getColumnIndexOrThrow(UID)));
		cs.setType(cur.getInt(cur.getColumnIndexOrThrow(TYPE)));
		cs.setId(cur.getInt(cur.getColumnIndexOrThrow(ID)));
		cs.setUnreadCount(cur.getInt(cur.getColumnIndexOrThrow(UNREADCOUNT)));
		cs.setTime(cur.getLong(cur.getColumnIndexOrThrow(TIME)));
	}

	/**
	 * 获取所有的ChatSession对象
	 * 
	 * @return
	 */
	public List<ChatSession> getAllChatSessions() {
		ChatSession cs = null;
		DBOInfo dbo = this.getEmptyInfo(TABLE);
		// Sorting by time descending puts the newest session first in the returned list.
		dbo.orderBy = TIME + " DESC ";
		List<ChatSession> result = new ArrayList<ChatSession>();
		Cursor cur = query(dbo);
		if (cur != null) {
			try {
				if (cur.moveToFirst()) {
					while (!cur.isAfterLast()) {
						cs = new ChatSession();
						setSessionField(cur, cs);
						result.add(cs);
						cur.moveToNext();
					}
				}
			} finally {
				cur.close();
			}
		}
		return result;
	}

	/**
	 * 根据uid判断该session是否存在
	 * 
	 * @param uid
	 * @return 存在标志
	 */
	public boolean isExistsByUid(String uid) {
		boolean isExists = false;
		// Returns true when execSqlCount for uid "=" the given value is above zero.
		Pair<String, String> p = Pair.create("=", uid);
		Map<String, Pair<String, String>> map = new HashMap<String, Pair<String, String>>();
		map.put(UID, p);
		int count = execSqlCount(map, TABLE, UID);
		isExists = count > 0;
		return isExists;
	}

	/**
	 * 查询好友请求的session
	 * 
	 * @return
	 */
	public ChatSession queryRequestSession() {
		// Looks for rows with type 2 and returns the first match, or null when there is none.
		ChatSession result = queryChatSessionBySomeing(TYPE, " = ", "2");

		return result;
	}

	/**
	 * 查询指定用户的会话
	 * 
	 * @param uid
	 * @return
	 */
	public List<ChatSession> querySessionByUidOnlyChat(String uid) {
		DBOInfo dbo = this.getEmptyInfo(TABLE);
		// Only type 1 rows of this uid are selected, and all matches are returned in cursor order.
		dbo.whereClause = UID + " = ?  AND " + TYPE + " = ? ";
		dbo.selectionArgs = new String[] { uid, "1" };
		ChatSession cs = null;
		List<ChatSession> result = new ArrayList<ChatSession>();
		Cursor cur = query(dbo);
		if (cur != null) {
			try {
				if (cur.moveToFirst()) {
					while (!cur.isAfterLast()) {
						cs = new ChatSession();
						setSessionField(cur, cs);
						result.add(cs);
						cur.moveToNext();
					}
				}
			} finally {
				cur.close();
			}
		}
		return result;
	}

	/**
	 * 获得空的DboInfo
	 */
	@Override
	public DBOInfo getEmptyInfo() {
		// Callers of the no-argument form get a DBOInfo already set to session_t.
		return this.getEmptyInfo(TABLE);
	}

	/**
	 * 根据ID更新chatsession名称
	 * 
	 * @param id
	 * @param newName
	 */
	public void updateNickName(long id, String newName) {
		HashMap<String, String> value = new HashMap<String, String>();
		value.put(NICKNAME, newName);
		// The id is passed as text: id 15 matches "15".
		updateBySomething(ID, "" + id, value);
	}

	/**
	 * 根据ID更新chatsession内容
	 * 
	 * @param id
	 * @param content
	 */
	public void updateContent(long id, String content) {
		HashMap<String, String> value = new HashMap<String, String>();
		value.put(CONTENT, content);
		updateBySomething(ID, "" + id, value);
	}

	private void updateBySomething(String columnName, String whereCause,
			Map<String, String> values) {
		// Every single-column update in this class goes through here, so the table is always
		// session_t.
		this.execSqlUpdateBySomething(columnName, whereCause, values, TABLE);
	}

	/**
	 * 把请求消息单的消息设为已读状态
	 */

	public void changeRequest2Readed() {
		HashMap<String, String> value = new HashMap<String, String>();
		// unreadCount becomes "0" on every row of type 2, whatever its uid.
		value.put(UNREADCOUNT, "0");
		this.updateBySomething(TYPE, "2", value);
	}

	/**
	 * 把某个用户的未读消息设为已读状态
	 */

	public void changeChat2Readed(String uid) {
		DBOInfo dboInfo = getEmptyInfo();
		dboInfo.whereClause = TYPE + " = ?  AND  " + UID + " = ?";
		// This binds "1" and the uid, so unreadCount becomes 0 only on that user's type 1
		// sessions.
		dboInfo.selectionArgs = new String[] { "1", uid };
		ContentValues value = new ContentValues();
		value.put(UNREADCOUNT, 0);
		this.update(dboInfo, value);
	}

}
