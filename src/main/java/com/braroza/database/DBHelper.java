/*
 * Opens the GameCenter.db SQLite file at schema version 3 through SQLiteOpenHelper and hands out
 * one shared instance. onCreate builds only the downloadInfo table, and onUpgrade adds columns to
 * that table when an older file is opened. closeDB closes the instance and clears the reference,
 * so the next getInstance call creates a new one.
 */
package com.braroza.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 
 * 本文件是数据库创建帮助类，里面不可做任何的数据库操作。
 * 
 * 
 */
public class DBHelper extends SQLiteOpenHelper{

	private static DBHelper objHelper = null;

	/**
	 * The instance is created on the first call. Later calls return the same object and ignore
	 * their context argument.
	 */
	public static DBHelper getInstance(Context context) {
		if (objHelper == null) {
			objHelper = new DBHelper(context);
		}
		return objHelper;
	}

	public static void closeDB() {
		if (objHelper != null) {
			objHelper.close();

			objHelper = null;
		}
	}

	protected DBHelper(Context context) {
		// SQLiteOpenHelper compares version 3 with the version stored in the file to decide
		// whether to run onCreate or onUpgrade.
		super(context, "GameCenter.db", null, 3);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			// If execSQL throws, setTransactionSuccessful is skipped and endTransaction in finally
			// rolls the transaction back, so no partial table is left.
			db.beginTransaction();

			String sqlDownload = "CREATE TABLE downloadInfo (" + "gameId INT "
					+ "PRIMARY KEY," + " type INT," + "gameName CHAR, "
					+ "gameIcon CHAR, " + "url CHAR KEY, " + "realUrl CHAR, "
					+ "packageName CHAR, " + "fileSize INT DEFAULT 0, "
					+ "downloadState INT DEFAULT 0, " + "logTime DATETIME, "
					+ "noticed INT DEFAULT 0, " + "version CHAR, "
					+ "versionCode INT DEFAULT 0)";
			db.execSQL(sqlDownload);
			Log.d("dbhelper", "create table success...................");
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sqlAddRealUrl = "ALTER TABLE downloadInfo  ADD realUrl CHAR";
		String sqlAddVersion = "ALTER TABLE downloadInfo  ADD version CHAR";
		String sqlAddVersionCode = "ALTER TABLE downloadInfo  ADD versionCode INT default 0";
		
		// A file at version 1 runs all three ALTER statements. Any higher stored version below 3
		// runs only the version and versionCode statements.
		if (oldVersion < 2) {
			db.execSQL(sqlAddRealUrl);
			db.execSQL(sqlAddVersion);
			db.execSQL(sqlAddVersionCode);
		}else{
			db.execSQL(sqlAddVersion);
			db.execSQL(sqlAddVersionCode);
		}
		System.out.println("数据库升级了");
	}

	private String createChatMessageTable() {
		return "create table message_t ("
				+ "id           INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "uname        TEXT not null," + "jid          TEXT not null,"
				+ "flag\t\t\tINTEGER default 0,"
				+ "status\t    INTEGER default 0,"
				+ "isReaded\t\tINTEGER default 0,"
				+ "msgText\t    TEXT ,"
				+ "contentType  INTEGER default 0,"
				+ "createTime  \tNUMERIC default 0,"
				+ "originalTime NUMERIC default 0);";
	}

	private String createBbsMessageTable() {
		return "create table bbs_msg (" + "msgId        INTEGER PRIMARY KEY,"
				+ "receiver     INTEGER default 0,"
				+ "sender       INTEGER default 0,"
				+ "count\t\tINTEGER default 0,"
				+ "isRemind\t    INTEGER default 0,"
				+ "isMultiUser\tINTEGER default 0,"
				+ "msgType\t    INTEGER default 0,"
				+ "nickName  \tCHAR," + "icons \t\tCHAR,"
				+ "msgTitle  \tCHAR," + "msgBody  \tCHAR,"
				+ "msgTime  \tCHAR," + "extInfo \t\tCHAR,"
				+ "isRead\t    INTEGER default 0,);";
	}

}
