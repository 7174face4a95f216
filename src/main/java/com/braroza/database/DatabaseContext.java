/*
 * Process-wide holder of one user's SQLite handles. On first use the singleton opens a per-uid
 * database through DatabaseHelper and exposes its readable and writable handles to DBOHelper.
 * resetDatabase closes them and reopens for another uid. With an empty uid both handles stay null,
 * and DBOHelper's availability checks turn operations into no-ops.
 */
package com.braroza.database;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.braroza.GlobalData;
import com.braroza.universal.utils.LogUtil;

public class DatabaseContext {

    private static DatabaseContext databaseContext;

    private SQLiteDatabase mReadableDatabase;

    private SQLiteDatabase mWritableDatabase;

    public synchronized void resetDatabase(String uid) {
        // Closing first ensures the previous user's handles are not left open once the fields
        // point at the new database.
        shutdown();
        createDatabase(uid);
        System.out.println("数据库重新初始化了：" + uid + " 上次的uid:" + GlobalData.getUid());
    }

    public static DatabaseContext getInstance() {
        if (databaseContext == null) {
            synchronized (DatabaseContext.class) {
                databaseContext = new DatabaseContext();
            }
        }
        return databaseContext;
    }

    private DatabaseContext() {
        initDatabase();
    }

    private synchronized void initDatabase() {
        // 根据uid创建对应的数据库
        createDatabase(GlobalData.getUid());
    }

    private void createDatabase(String uid) {
        // An empty uid only logs an error and opens nothing, so after shutdown or on first
        // creation both handles remain null.
        if (TextUtils.isEmpty(uid)) {
            String cause = "database open failed because uid is null";
            LogUtil.e("DatabaseContext", cause);
        } else {
            Log.d("database", "uid =====>" + uid);

            DatabaseHelper helper = new DatabaseHelper(GlobalData.sApplication, uid);

            mWritableDatabase = helper.getWritableDatabase();

            mReadableDatabase = helper.getReadableDatabase();
        }
    }

    public synchronized SQLiteDatabase getReadableDatabase() {
        return mReadableDatabase;
    }

    public synchronized SQLiteDatabase getWriteableDatabase() {
        return mWritableDatabase;
    }

    /**
     * Nulling the fields after closing makes the getters report no database until createDatabase
     * runs again.
     */
    public void shutdown() {
        if (mWritableDatabase != null) {
            mWritableDatabase.close();
            mWritableDatabase = null;
        }
        if (mReadableDatabase != null) {
            mReadableDatabase.close();
            mReadableDatabase = null;
        }
    }
}
