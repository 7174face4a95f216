/*
 * Base class for table-specific stores. Subclasses fill a DBOInfo and call the protected query,
 * insert, update and delete wrappers, which first check that the shared readable or writable
 * SQLiteDatabase from DatabaseContext exists. When it is missing they return null or -1, or do
 * nothing. Condition maps of column to (operator, value) pairs are turned into '?'-bound WHERE
 * clauses for queries, counts and updates. Reflection helpers copy an object's declared fields
 * into ContentValues and back from a Cursor, matching columns by field name, and paired
 * begin/set/end methods drive transactions on either handle.
 */
package com.braroza.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.braroza.database.anno.Dbo;
import com.braroza.universal.utils.LogUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

/**
 * Dbo操作基类，所以数据库操作的方法都定义在此基类
 * <p>
 * 创建一个继承此类的子类，支持插入、更新、查询、删除操作
 *
 */
public abstract class DBOHelper {
    /**
     * Log tag for the availability warnings; the reflection helpers log under a literal tag
     * instead.
     */
    private static final String TAG = DBOHelper.class.getSimpleName();

    /**
     * 查询数据库
     *
     * @param info
     * @return
     */
    protected final Cursor query(DBOInfo info) {
        // Stays null when no readable database is open, so every caller must null-check the
        // Cursor; a non-null Cursor belongs to the caller, who must close it.
        Cursor c = null;
        if (readableDatabaseIsAvailable()) {
            // A null column list selects every column; the other DBOInfo fields map one to one
            // onto the query arguments, and a null field simply leaves that clause out.
            c = getRDB().query(info.tableName, null, info.whereClause, info.selectionArgs, info.groupBy,
                    info.having, info.orderBy, info.limit);
        }
        return c;
    }

    /**
     * 更新指定数据库表
     *
     * @param info
     * @param values
     * @return
     */
    protected final int update(DBOInfo info, ContentValues values) {
        // -1 means no writable database, which is distinct from 0 rows matched; otherwise the
        // count of rows matched by whereClause is returned, and a null whereClause updates every
        // row of the table.
        return (!writableDatabaseIsAvailable()) ? -1 : getWDB().update(info.tableName, values,
                info.whereClause, info.selectionArgs);
    }

    /**
     * 从数据库某一个表删除数据
     *
     * @param info
     */
    public final void delete(DBOInfo info) {
        // Unlike the other write wrappers this reports nothing, so a missing database and zero
        // deleted rows look the same to the caller; a null whereClause deletes every row.
        if (writableDatabaseIsAvailable()) {
            getWDB().delete(info.tableName, info.whereClause, info.selectionArgs);
        }
    }

    /**
     * 插入数据库，返回表中的id
     *
     * @param info
     * @param values
     * @return
     */
    protected final long insert(DBOInfo info, ContentValues values) {
        // Returns -1 both when no writable database is open and when SQLiteDatabase.insert itself
        // fails, so callers cannot tell these apart; on success it returns the new row id.
        return (!writableDatabaseIsAvailable()) ? -1 : getWDB().insert(info.tableName, null, values);
    }

    protected final long getLong(Cursor c, String columnName) {
        // These getters look columns up by name on the cursor's current row, so columnName must be
        // among the query's result columns; getColumnIndex gives -1 otherwise.
        long l = c.getLong(c.getColumnIndex(columnName));
        return l;
    }

    protected final String getString(Cursor c, String columnName) {
        String str = c.getString(c.getColumnIndex(columnName));
        return str;
    }

    protected final int getInt(Cursor c, String columnName) {
        int i = c.getInt(c.getColumnIndex(columnName));
        return i;
    }

    protected final boolean getBoolean(Cursor c, String columnName) {
        // Only a stored 1 counts as true; 0, 2 or -1 all read as false.
        int i = c.getInt(c.getColumnIndex(columnName));
        return (i == 1);
    }

    /**
     * 根据条件查询数据
     *
     * @param values
     *            条件
     * @param info
     * @return
     */
    protected final Cursor queryBysomeing(Map<String, Pair<String, String>> values, DBOInfo info) {
        // Builds the clause in the map's iteration order: {age: ('>', '18'), name: ('=', 'a')}
        // gives "age > ?  and name = ? " with bindArgs ['18', 'a']. Only the values are bound;
        // column names and operators are placed into the SQL text as given.
        String[] bindArgs = new String[values.size()];
        StringBuilder where = new StringBuilder();

        int i = 0;
        for (String colName : values.keySet()) {
            Pair<String, String> p = values.get(colName);
            String sign = p.first;
            String arg = p.second;
            where.append((i > 0) ? " and " : "");
            where.append(colName + " " + sign + " ? ");
            bindArgs[i++] = arg;
        }
        String whereStr = where.toString();

        // Overwrites any whereClause and selectionArgs already on info, so the caller's DBOInfo is
        // changed too; an empty map leaves an empty clause and no arguments.
        info.selectionArgs = bindArgs;
        info.whereClause = whereStr;

        return query(info);
    }


    /**
     * 根据一个字段更新
     *
     * @param columnName
     * @param values
     */
    protected final void execSqlUpdateBySomething(String columnName, String whereCause,
                                                  Map<String, String> values, String table) {
        // Does nothing when no writable database exists or when values or table are empty, and
        // there is no return value to tell these cases from success.
        if (writableDatabaseIsAvailable()) {
            if (values == null || values.size() == 0 || TextUtils.isEmpty(table)) {
                return;
            }

            StringBuilder sql = new StringBuilder();

            sql.append(" UPDATE ");
            sql.append(table);
            sql.append(" SET ");

            // One slot per SET value plus a last slot for the WHERE value. With values
            // {unreadCount: '0'}, columnName unreadCount and whereCause '1', this builds " UPDATE
            // request_t SET unreadCount = ? WHERE unreadCount = ? " with args ['0', '1'].
            Object[] bindArgs = new Object[values.size() + 1];

            int i = 0;
            for (String colName : values.keySet()) {
                sql.append((i > 0) ? "," : "");
                sql.append(colName + " = ?");
                bindArgs[i++] = values.get(colName);
            }

            sql.append(" WHERE ");
            sql.append(columnName + " = ? ");
            // The WHERE value goes in the final slot, after all SET values, matching the order of
            // the placeholders in the SQL.
            bindArgs[bindArgs.length - 1] = whereCause;

            String sqlStr = sql.toString();

            // execSQL is used rather than update, so the number of changed rows is not available
            // here.
            getWDB().execSQL(sqlStr, bindArgs);
        }
    }

    /**
     * Returns -1 without a readable database and 0 for an empty table or column name. Otherwise it
     * returns COUNT(columnName) over the rows matching every condition. values must be non-null
     * even when there are no conditions, because its size is read.
     */
    protected final int execSqlCount(Map<String, Pair<String, String>> values, String table,
                                     String columnName) {

        if (!readableDatabaseIsAvailable()) {
            return -1;
        }

        int i = 0;
        if (TextUtils.isEmpty(table) || TextUtils.isEmpty(columnName)) {
            return 0;
        }

        StringBuilder sql = new StringBuilder();

        // COUNT(column) skips rows whose column is NULL, so the result depends on which column is
        // named.
        sql.append("SELECT COUNT(" + columnName + ") FROM ");
        sql.append(table);

        // WHERE is added only when there are conditions; the loop below joins them with " and "
        // the same way queryBysomeing does.
        if (values.size() > 0) {
            sql.append(" WHERE ");
        }

        String[] bindArgs = new String[values.size()];
        i = 0;
        for (String colName : values.keySet()) {
            Pair<String, String> p = values.get(colName);
            String sign = p.first;
            String arg = p.second;
            sql.append((i > 0) ? " and " : "");
            sql.append(colName + " " + sign + " ? ");
            bindArgs[i++] = arg;
        }

        String sqlStr = sql.toString();

        Cursor c = getRDB().rawQuery(sqlStr, bindArgs);

        // Resets the counter, which was reused as the loop index; an aggregate query yields one
        // row, so the last value read is the count.
        i = 0;

        try {
            if (c != null) {
                while (c.moveToNext()) {
                    i = c.getInt(0);
                }
            }
        } finally {
            c.close();
        }

        return i;
    }

    /**
     * 开始一个读的事务
     */
    public void beginReadTransaction() {
        // Use in the order begin, set...Successful once all work succeeded, then end in a finally
        // block; ending without marking success rolls the transaction back. Each call is a no-op
        // when no database is open.
        if (readableDatabaseIsAvailable()) {
            getRDB().beginTransaction();
        }
    }

    /**
     * 结束一个读事务
     */
    public void endReadTransaction() {
        if (readableDatabaseIsAvailable()) {
            getRDB().endTransaction();
        }
    }

    /**
     * 设置是否成功
     */
    public void setReadTransactionSuccessful() {
        if (readableDatabaseIsAvailable()) {
            getRDB().setTransactionSuccessful();
        }
    }

    /**
     * 开始一个写的事务
     */
    public void beginWriteTransaction() {
        // Same begin/setSuccessful/end order as the read variants but on the writable handle;
        // changes made in between are committed only if setWriteTransactionSuccessful ran before
        // the end.
        if (writableDatabaseIsAvailable()) {
            getWDB().beginTransaction();
        }
    }

    /**
     * 结束一个写事务
     */
    public void endWriteTransaction() {
        if (writableDatabaseIsAvailable()) {
            getWDB().endTransaction();
        }
    }

    /**
     * 设置是否成功
     */
    public void setWriteTransactionSuccessful() {
        if (writableDatabaseIsAvailable()) {
            getWDB().setTransactionSuccessful();
        }
    }

    /**
     * 是否允许读
     *
     * @return
     */
    public boolean readableDatabaseIsAvailable() {
        // Logs a warning on every call while no database is open; callers use the boolean to skip
        // work instead of failing.
        if (getRDB() == null) {
            LogUtil.w(TAG, "database is null");
        }

        return getRDB() != null;
    }

    /**
     * 是否允许写
     *
     * @return
     */
    public boolean writableDatabaseIsAvailable() {
        if (getWDB() == null) {
            LogUtil.w(TAG, "database is null");
        }
        return getWDB() != null;
    }

    /**
     * 将对象的字段值转换为ContentValues
     *
     * @param obj
     * @return
     */
    protected ContentValues getContentValue(Object obj) {
        // Only fields declared on the object's own class are read, not inherited ones; a null obj
        // yields an empty ContentValues.
        ContentValues values = new ContentValues();
        if (obj != null) {
            Class<?> clazz = obj.getClass();
            Field fields[] = clazz.getDeclaredFields();
            for (Field field : fields) {
                getFieldValue(obj, field, values);
            }
        }
        return values;
    }

    private boolean ignore(Field field) {
        Class<?> clazz = field.getClass();
        // Static and final fields count as ignored, so constants declared on an entity class never
        // become columns.
        return (clazz.isMemberClass() || Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers()) || clazz.isArray() || clazz.isInterface() || clazz.isEnum() || clazz.isAnonymousClass() || clazz.isLocalClass());
    }

    /**
     * 获取字段值
     *
     * @param data
     * @param field
     * @param values
     */
    private void getFieldValue(Object data, Field field, ContentValues values) {
        // setAccessible lets private entity fields be read directly, without getters.
        field.setAccessible(true);
        Class<?> fClazz = field.getType();

        // 判断字段值是否需要设置
        boolean ignore = ignore(field);
        if (!ignore) {
            // 检查是否为忽略字段

            Dbo dbo = field.getAnnotation(Dbo.class);
            // A @Dbo annotation with ignore() set keeps an otherwise mappable field out of the
            // values.
            if (dbo != null && dbo.ignore()) {
                return;
            }
            try {
                // Each field becomes a column named exactly after the field. String and primitive
                // int/long fields are put even when the String is null, while boxed Integer, Long
                // and Double are put only when non-null. Any other type is skipped.
                if (fClazz == String.class) {
                    String fValue = (String) field.get(data);
                    values.put(field.getName(), fValue);
                } else if (fClazz == int.class) {
                    int fValue = field.getInt(data);
                    values.put(field.getName(), fValue);
                } else if (fClazz == Integer.class) {
                    Integer fValue = (Integer) field.get(data);
                    if (fValue != null) {
                        values.put(field.getName(), fValue);
                    }
                } else if (fClazz == long.class) {
                    long fValue = field.getLong(data);
                    values.put(field.getName(), fValue);
                } else if (fClazz == Long.class) {
                    Long fValue = (Long) field.get(data);
                    if (fValue != null) {
                        values.put(field.getName(), fValue);
                    }
                } else if (fClazz == Double.class) {
                    Double fValue = (Double) field.get(data);
                    if (fValue != null) {
                        // A Double is stored as its string form, so 2.5 becomes "2.5".
                        values.put(field.getName(), fValue + "");
                    }
                }
            } catch (Exception e) {
                // Reflection errors are logged and that field is left out, so one bad field does
                // not stop the others.
                LogUtil.e("DBOHelper", "error", e);
            }
        }
    }

    /**
     * 设置字段值
     *
     * @param c
     * @param data
     * @param field
     */
    protected void setFieldValue(Cursor c, Object data, Field field) {
        // Reverse of getFieldValue for String, int, Integer, long and Long fields. The cursor must
        // be on a row that has a column named after each such field, and fields of other types
        // keep their current values.
        field.setAccessible(true);

        boolean ignore = ignore(field);
        if (!ignore) {
            Class<?> fClazz = field.getType();
            try {
                if (fClazz == int.class) {
                    int value = getInt(c, field.getName());
                    field.setInt(data, value);
                } else if (fClazz == Integer.class) {
                    // Integer and Long fields receive a boxed primitive read, so they are never
                    // set to null here.
                    int value = getInt(c, field.getName());
                    field.set(data, value);
                } else if (fClazz == String.class) {
                    String value = getString(c, field.getName());
                    field.set(data, value);
                } else if (fClazz == long.class) {
                    long value = getLong(c, field.getName());
                    field.setLong(data, value);
                } else if (fClazz == Long.class) {
                    long value = getLong(c, field.getName());
                    field.set(data, value);
                }
            } catch (Exception e) {
                // Failures are logged and this field is left unchanged; setField still goes on to
                // the remaining fields.
                LogUtil.e("DBOHelper", "error", e);
            }
        }
    }

    /**
     * 创建一个DBOInfo通用数据 备用
     *
     * @param tableName
     * @return
     */
    public abstract DBOInfo getEmptyInfo();

    /**
     * Helper for subclasses implementing getEmptyInfo(): a fresh DBOInfo with only tableName set,
     * so every other clause starts out null.
     */
    protected DBOInfo getEmptyInfo(String tableName) {
        DBOInfo info = new DBOInfo();
        info.tableName = tableName;
        return info;
    }

    /**
     * 通用的生成返回值实体对象
     */
    public void setField(Cursor c, Object o) {
        // Walks the object's own declared fields and fills each matching one from the cursor's
        // current row, so the caller must position the cursor first.
        Field fields[] = o.getClass().getDeclaredFields();
        for (Field field : fields) {
            setFieldValue(c, o, field);
        }
    }

    /**
     * Fetched from the singleton on every call rather than cached, so a resetDatabase that
     * switches users takes effect on the next operation; the result is null while no database is
     * open.
     */
    protected synchronized SQLiteDatabase getRDB() {
        DatabaseContext dc = DatabaseContext.getInstance();
        return dc.getReadableDatabase();
    }

    protected synchronized SQLiteDatabase getWDB() {
        DatabaseContext dc = DatabaseContext.getInstance();
        return dc.getWriteableDatabase();
    }

}
