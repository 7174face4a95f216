/*
 * Stores download records in the downloadInfo table through the shared DBHelper. Writers get the
 * writable database and run parameterized SQL. Readers run rawQuery, map each row through
 * getDownloadInfo and close the cursor before returning. Only getDownloads fills completeSize,
 * asking KalaDownloader by url; the single-row lookups leave it unset.
 */
package com.braroza.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.braroza.database.DBHelper;
import com.braroza.download.KalaDownloader;
import com.braroza.universal.data.DownloadInfo;

import java.util.ArrayList;
import java.util.List;

public class DownloadDao {

	/**
	 * Obtained once from DBHelper.getInstance; every method asks it for a readable or writable
	 * database on each call rather than holding one open.
	 */
	private final DBHelper dbHelper;

	public DownloadDao(Context ctx) {
		dbHelper = DBHelper.getInstance(ctx);
	}

	public boolean isExists(int gameId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "SELECT COUNT(*) FROM downloadInfo WHERE gameId = ?";
		// The int id is bound as its decimal string, so gameId 42 is passed as "42".
		Cursor c = db.rawQuery(sql, new String[] { gameId + "" });
		// COUNT(*) without GROUP BY always yields exactly one row, so moveToFirst succeeds even
		// when nothing matches, and n is then 0.
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n > 0;
	}

	/**
	 * 新加下载
	 */
	public void addDownload(DownloadInfo download) {
		// REPLACE INTO inserts, or on a unique-key conflict deletes the existing row and inserts
		// this one; realUrl and noticed are not in the column list, so their old values are not
		// carried into the replacing row.
		String sql = "REPLACE INTO downloadInfo(gameId,type, gameName, gameIcon, url, packageName, fileSize, "
				+ "downloadState, logTime, version, versionCode) VALUES (?,?, ?, ?, ?, ?, ?, ?,?,?,?)";
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		// The order of these values must match the column list above: mVersion goes to version and
		// mVersionCode to versionCode.
		Object[] bindArgs = new Object[] { download.gameId, download.type,
				download.gameName, download.gameIcon, download.url,
				download.packageName, download.fileSize, download.downloadState,
				download.logTime, download.mVersion, download.mVersionCode };
		database.execSQL(sql, bindArgs);

	}

	/**
	 * 构建一个downloadInfo
	 */
	private DownloadInfo getDownloadInfo(Cursor cursor) {
		DownloadInfo downloadInfo = new DownloadInfo();
		downloadInfo.gameId = cursor.getInt(cursor.getColumnIndex("gameId"));
		downloadInfo.mVersionCode = cursor.getInt(cursor
				.getColumnIndex("versionCode"));
		// type, noticed and logTime are read with getColumnIndexOrThrow inside try blocks, so a
		// cursor lacking one of them prints the exception and leaves that field as constructed
		// instead of failing the whole row.
		try {
			downloadInfo.type = cursor.getInt(cursor
					.getColumnIndexOrThrow("type"));
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		downloadInfo.gameName = cursor.getString(cursor
				.getColumnIndex("gameName"));
		downloadInfo.gameIcon = cursor.getString(cursor
				.getColumnIndex("gameIcon"));
		downloadInfo.mVersion = cursor.getString(cursor
				.getColumnIndex("version"));
		downloadInfo.url = cursor.getString(cursor.getColumnIndex("url"));
		downloadInfo.realUrl = cursor.getString(cursor
				.getColumnIndex("realUrl"));
		downloadInfo.packageName = cursor.getString(cursor
				.getColumnIndex("packageName"));
		downloadInfo.fileSize = cursor.getInt(cursor
				.getColumnIndex("fileSize"));
		downloadInfo.downloadState = cursor.getInt(cursor
				.getColumnIndex("downloadState"));
		// Both getDownload queries omit noticed from their SELECT, so for them this lookup throws
		// and noticed stays unset.
		try {
			downloadInfo.noticed = cursor.getInt(cursor
					.getColumnIndexOrThrow("noticed"));
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		try {
			downloadInfo.logTime = cursor.getInt(cursor
					.getColumnIndexOrThrow("logTime"));
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return downloadInfo;
	}

	/**
	 * 查询所有下载任务
	 */
	public List<DownloadInfo> getDownloads() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Rows come newest first by logTime, and this is the only query here that selects noticed.
		String sql = "SELECT gameId, type,gameName, gameIcon, url, realUrl,packageName, fileSize, downloadState, noticed, "
				+ "logTime, version, versionCode FROM downloadInfo ORDER BY logTime DESC";
		// No placeholders, so the argument array is empty; an empty table yields an empty list,
		// not null.
		Cursor c = db.rawQuery(sql, new String[] {});
		List<DownloadInfo> list = new ArrayList<DownloadInfo>();
		while (c.moveToNext()) {
			DownloadInfo downloadInfo = getDownloadInfo(c);
			// completeSize is not a table column; it is looked up from KalaDownloader by each
			// row's url.
			downloadInfo.completeSize = KalaDownloader.getCompleteSize(downloadInfo.url);
			list.add(downloadInfo);
		}
		c.close();
		return list;
	}
	
	/**
	 * 根据gameId获取DownloadInfo
	 */
	public DownloadInfo getDownload(int gameId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "SELECT gameId,type, gameName, gameIcon, url,realUrl, packageName, fileSize,  "
				+ "downloadState, logTime, version, versionCode FROM downloadInfo WHERE gameId = ?";
		Cursor cursor = db.rawQuery(sql, new String[] { gameId + "" });
		// Stays null when no row has this gameId; if several rows match, only the first is mapped.
		DownloadInfo downloadInfo = null;
		if (cursor.moveToFirst()) {
			downloadInfo = getDownloadInfo(cursor);
		} 
		cursor.close();
		return downloadInfo;
	}
	
	/**
	 * 根据packageName获取DownloadInfo
	 */
	public DownloadInfo getDownload(String packageName) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "SELECT gameId, type,gameName, gameIcon, url,realUrl, packageName, fileSize,  "
				+ "downloadState, logTime, version, versionCode FROM downloadInfo WHERE packageName = ?";
		Cursor cursor = db.rawQuery(sql, new String[] { packageName });
		DownloadInfo downloadInfo = null;
		if (cursor.moveToFirst()) {
			downloadInfo = getDownloadInfo(cursor);
		}
		cursor.close();
		return downloadInfo;
	}
	
	/**
	 * 根据gameId获取realUrl
	 */
	public String getDownloadRealUrl(int gameId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "SELECT realUrl FROM downloadInfo WHERE gameId = ?";
		Cursor cursor = db.rawQuery(sql, new String[] { gameId + "" });
		// Returns the empty string rather than null when no row has this gameId.
		String realUrl = "";
		if (cursor.moveToFirst()) {
			realUrl = cursor.getString(cursor.getColumnIndex("realUrl"));
		}
		cursor.close();
		return realUrl;
	}
	
	
	/**
	 * 更新realUrl
	 */
	public void setDownloadRealUrl(int gameId, String realUrl){
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		String sql = "UPDATE downloadInfo SET realUrl =? WHERE gameId=?";
		// Applies to every row with this gameId; if none matches, nothing changes and no error is
		// raised.
		Object[] bindArgs = new Object[] { realUrl, gameId };
		database.execSQL(sql, bindArgs);
	}
	
	/**
	 * 更新URL
	 */
	public void updateDownloadUrl(int gameId , String url){
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		String sql = "UPDATE downloadInfo SET url =? WHERE gameId=?";
		Object[] bindArgs = new Object[] { url, gameId };
		database.execSQL(sql, bindArgs);
	}
	
	
	/**
	 * 根据packageName更新下载状态
	 */
	public void updataDownloadState(String packageName, int state) {
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		// Keyed by packageName, so every row sharing that package gets the new state.
		String sql = "UPDATE downloadInfo SET downloadState =? WHERE packageName=?";
		Object[] bindArgs = new Object[] { state, packageName };
		database.execSQL(sql, bindArgs);
	}

	/**
	 * 根据gameId更新下载状态
	 */
	public void updataDownloadState(int state, int gameId) {
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		String sql = "UPDATE downloadInfo SET downloadState =? WHERE gameId=?";
		Object[] bindArgs = new Object[] { state, gameId };
		database.execSQL(sql, bindArgs);
	}

	/**
	 * 更新文件大小
	 */
	public void updataDownloadFileSize(int fileSize, int gameId) {
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		String sql = "UPDATE downloadInfo SET fileSize =? WHERE gameId=?";
		// fileSize is an int here and is read back with getInt, so sizes beyond the int range
		// cannot be stored through this method.
		Object[] bindArgs = new Object[] { fileSize, gameId };
		database.execSQL(sql, bindArgs);
	}

	/**
	 * 更新是否显示了通知
	 */
	public void updataDownloadNotice(int noticed, int gameId) {
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		// noticed is the same column that getDownloads reads back; the single-row getDownload
		// queries never return it.
		String sql = "UPDATE downloadInfo SET noticed =? WHERE gameId=?";
		Object[] bindArgs = new Object[] { noticed, gameId };
		database.execSQL(sql, bindArgs);
	}

	/**
	 * 删除一个下载
	 */
	public void deleteDwonload(int gameId) {
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		// Removes every row with this gameId; the count of deleted rows returned by delete is
		// discarded.
		database.delete("downloadInfo", "gameId=?", new String[] { gameId + "" });
	}

}
