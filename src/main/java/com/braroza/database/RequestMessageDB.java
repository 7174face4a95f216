/*
 * Stores friend-request messages in the request_t table of the current user's database. Each
 * FriendMessage is mapped to and from the column constants below by hand, not through DBOHelper's
 * reflection helpers. Inserts and updates build ContentValues from all sixteen mapped getters, and
 * updates pick rows by msgId or uid. Reads return rows newest first or filter on one column with a
 * caller-given operator, closing each non-null Cursor before returning.
 */
package com.braroza.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Pair;

import com.braroza.universal.data.FriendMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestMessageDB extends DBOHelper {

    /**
     * msgid
     */
    public static final String MSG_ID = "msgId";

    /**
     * uid
     */
    public static final String UID = "uid";

    /**
     * 昵称
     */
    public static final String NICKNAME = "nickName";

    /**
     * 内容
     */
    public static final String CONTENT = "content";

    /**
     * 头像
     */
    public static final String AVATAR = "avatar";

    /**
     * 表名
     */
    public static final String TABLE = "request_t";


    /**
     * id
     */
    public static final String ID = "_id";


    /**
     * 未读数
     */
    public static final String UNREADCOUNT = "unreadCount";

    /**
     * 消息时间
     */
    public static final String TIME = "time";

    /**
     * 类型
     */
    public static final String TYPE = "type";

    /**
     * These names serve both as ContentValues keys and for getColumnIndexOrThrow, so each must
     * equal a column of request_t or reads throw.
     */
    public static final String SUB_TYPE = "sub_type";

    public static final String GENDER = "gender";

    public static final String PROVINCE = "province";

    public static final String CITY = "city";

    public static final String TOWN = "town";

    public static final String PROVINCE_ID = "province_id";

    public static final String CITY_ID = "cityi_d";

    /**
     * 操作
     */
    public static final String OPERATE = "operate";

    /**
     * 更新FriendMessage
     *
     * @param request
     */
    public void updateRequest(FriendMessage request) {
        // Every mapped column is rewritten, msgId included; the result of update is dropped, so a
        // missing database or no matching row goes unnoticed by the caller.
        ContentValues values = getRequestValue(request);

        DBOInfo info = getEmptyInfo(TABLE);

        // The row is chosen by its msgId column, compared with getMsgId().
        info.whereClause = MSG_ID + " = ? ";
        info.selectionArgs = new String[]{String.valueOf(request.getMsgId())};

        update(info, values);

    }

    /**
     * 更新FriendMessage
     *
     * @param request
     */
    public void updateRequestByUId(FriendMessage request) {
        // Same as updateRequest but keyed on uid, so every request row from that uid receives this
        // message's content, time and msgId.
        ContentValues values = getRequestValue(request);

        DBOInfo info = getEmptyInfo(TABLE);

        info.whereClause = UID + " = ? ";
        info.selectionArgs = new String[]{String.valueOf(request.getUid())};

        update(info, values);

    }

    /**
     * 插入
     *
     * @param request
     */
    public long insertRequest(FriendMessage request) {
        // The values carry no _id, so SQLite assigns the row id that is returned; -1 means no
        // database or a failed insert.
        DBOInfo info = getEmptyInfo(TABLE);

        ContentValues values = getRequestValue(request);

        return insert(info, values);

    }

    /**
     * 根据条件查找
     *
     * @param key
     * @param sign
     * @param cause
     * @return
     */
    public FriendMessage queryRequsetBySomeing(String key, String sign, String cause) {
        // Returns only the first matching row, or null when nothing matches or no database is
        // open. For example, key "uid", sign "=", cause "42" filters with "uid = ? " bound to
        // "42", with key and sign placed into the SQL text as given.
        FriendMessage request = null;

        DBOInfo info = getEmptyInfo(TABLE);

        Map<String, Pair<String, String>> params = new HashMap<String, Pair<String, String>>();

        Pair<String, String> p = Pair.create(sign, cause);

        params.put(key, p);

        Cursor c = queryBysomeing(params, info);

        // The Cursor is closed in both branches: after reading the first row, or at once when the
        // result is empty.
        if (c != null) {
            if (c.moveToFirst()) {
                try {
                    request = new FriendMessage();
                    setRequestField(c, request);
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            } else {
                c.close();
            }
        }

        return request;
    }

    /**
     * 获取所有的请求
     *
     * @return
     */
    public List<FriendMessage> getAllRequests() {

        DBOInfo info = getEmptyInfo(TABLE);
        // Newest first by the time column.
        info.orderBy = TIME + " DESC ";
        ArrayList<FriendMessage> request = new ArrayList<FriendMessage>();

        Cursor c = query(info);

        if (c != null) {
            if (c.moveToFirst()) {
                try {
                    // Rows are read until the cursor passes the last one; the finally closes the
                    // cursor even if a column lookup throws.
                    while (!c.isAfterLast()) {

                        FriendMessage fm = new FriendMessage();

                        setRequestField(c, fm);

                        request.add(fm);

                        c.moveToNext();

                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            } else {
                c.close();
            }
        }

        // An empty list, never null, when the table is empty or no database is open.
        return request;
    }


    /**
     * 根据uid改变请求操作
     *
     * @return
     */
    public int changeRequestOperate(String uid, int operate) {

        // Sets only the operate column on every row with this uid and returns the updated row
        // count, or -1 without a writable database.
        DBOInfo info = getEmptyInfo(TABLE);

        info.whereClause = UID + " = ?";
        info.selectionArgs = new String[]{uid};

        ContentValues values = new ContentValues();

        values.put(OPERATE, operate);

        return update(info, values);
    }

    /**
     * 将未读全置为已读
     */
    public void changeRequest2Readed() {
        Map<String, String> value = new HashMap<String, String>();
        value.put(UNREADCOUNT, "0");
        // Through execSqlUpdateBySomething this runs " UPDATE request_t SET unreadCount = ? WHERE
        // unreadCount = ? " with args ['0', '1'], and nothing is returned.
        updateBySomething(UNREADCOUNT, "1", value);

    }

    private void updateBySomething(String columnName, String whereCause, Map<String, String> values) {
        execSqlUpdateBySomething(columnName, whereCause, values, TABLE);
    }

    /**
     * 设置参数
     *
     * @param c
     * @param request
     */
    private void setRequestField(Cursor c, FriendMessage request) {
        // Every mapped column is read with getColumnIndexOrThrow, so the cursor must be on a row
        // that includes all sixteen; msgId is read as an int.
        request.setMsgContent(c.getString(c.getColumnIndexOrThrow(CONTENT)));
        request.setUserAvatar(c.getString(c.getColumnIndexOrThrow(AVATAR)));
        request.setNickName(c.getString(c.getColumnIndexOrThrow(NICKNAME)));
        request.setUid(c.getString(c.getColumnIndexOrThrow(UID)));
        request.setType(c.getInt(c.getColumnIndexOrThrow(TYPE)));
        request.setMsgId(c.getInt(c.getColumnIndexOrThrow(MSG_ID)));
        request.setUnReadCount(c.getInt(c.getColumnIndexOrThrow(
                UNREADCOUNT)));
        request.setCreatTime(c.getLong(c.getColumnIndexOrThrow(TIME)));
        request.setSubType(c.getInt(c.getColumnIndexOrThrow(SUB_TYPE)));
        request.setGender(c.getInt(c.getColumnIndexOrThrow(GENDER)));
        request.setProvince(c.getString(c.getColumnIndexOrThrow(PROVINCE)));
        request.setCity(c.getString(c.getColumnIndexOrThrow(CITY)));
        request.setTown(c.getString(c.getColumnIndexOrThrow(TOWN)));
        request.setProvinceId(c.getInt(c.getColumnIndexOrThrow(PROVINCE_ID)));
        request.setCityId(c.getInt(c.getColumnIndexOrThrow(CITY_ID)));
        request.setOperate(c.getInt(c.getColumnIndexOrThrow(OPERATE)));
    }

    /**
     * 设置值
     *
     * @param request
     * @return
     */
    private ContentValues getRequestValue(FriendMessage request) {
        // The keys here must match those read in setRequestField, so that a row written by
        // insertRequest reads back into the same FriendMessage fields.
        ContentValues values = new ContentValues();

        values.put(CONTENT,
                request.getMsgContent());
        values.put(AVATAR, request.getUserAvatar());
        values.put(NICKNAME, request.getNickName());
        values.put(UID, request.getUid());
        values.put(TYPE, request.getType());
        values.put(UNREADCOUNT, request.getUnReadCount());
        values.put(TIME, request.getCreatTime());
        values.put(MSG_ID, request.getMsgId());
        values.put(SUB_TYPE, request.getSubType());
        values.put(GENDER, request.getGender());
        values.put(PROVINCE, request.getProvince());
        values.put(CITY, request.getCity());
        values.put(TOWN, request.getTown());
        values.put(PROVINCE_ID, request.getProvinceId());
        values.put(CITY_ID, request.getCityId());
        values.put(OPERATE, request.getOperate());

        return values;
    }

    /**
     * Implements the abstract factory so generic callers get a DBOInfo already bound to request_t.
     */
    public DBOInfo getEmptyInfo() {
        return getEmptyInfo(TABLE);
    }

}
