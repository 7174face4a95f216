/*
 * Holds the state of one game download as a serializable record whose fields callers read and
 * write directly. The status and type constants are plain ints that callers store in downloadState
 * and type. toString gives a short JSON snapshot for logging, and copy builds a second record
 * carrying most of the current fields.
 */
package com.braroza.universal.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载信息的数据格式
 * 
 */
public class DownloadInfo implements Serializable
{

	// 没有设置，默认是0
	public static final int STATUS_DOWNLOADING = 0;

	// 等待中
	public static final int STATUS_WAITING = 1;

	// 暂停
	public static final int STATUS_PAUSED = 2;

	// 完成
	public static final int STATUS_COMPLETE = 3;

	// 失败
	public static final int STATUS_FAILED = 4;

	// 安装
	public static final int STATUS_INSTALL = 5;

	// 取消
	public static final int STATUS_CANCEL = 6;

	// 下载
	public static final int STATUS_DOWNLOAD = 7;

	public static final int TYPE_DOWNLOAD = 10; // 普通的单机游戏下载

	public static final int TYPE_UPDATE = 11; // 单机游戏更新

	public static final int TYPE_OTHER = 12; // 非单机游戏下载

	public static final int TYPE_UPGRATE = 13; // 游戏大厅升级

	/**
	 * Starts as TYPE_DOWNLOAD, so a record from either constructor counts as a plain download
	 * until a caller sets another type.
	 */
	public int type = TYPE_DOWNLOAD;

	public long completTime;

	public int downlaodTimes;

	public int downloadState;

	// 是否提示过,0没有提示过
	public int noticed;

	public int currentState;

	// 文件大小
	public int fileSize = 0;

	private static final long serialVersionUID = 1L;

	public int gameId;

	// 游戏名称
	public String gameName;

	public String gameIcon;

	// 下载的url
	public String url;

	// 真实的下载url
	public String realUrl;

	// 包名称
	public String packageName = "";

	// 下载百分比
	public int completeSize = 0;

	// 下载网络类型
	public String downlaodNet;

	// 被插入时间
	public long logTime = System.currentTimeMillis();

	// 下载的速度值
	public float[] downlaodSpeed = new float[3];

	public boolean isFirstDownload = false;

	// 版本信息
	public String mVersion;

	public int mVersionCode;

	public DownloadInfo()
	{
	}

	/**
	 * @param gameId
	 *            游戏id
	 * @param gameName
	 *            游戏名称
	 * @param gameIcon
	 *            游戏icon
	 * @param url
	 *            游戏的下载地址
	 * @param packageName
	 *            包名称
	 */
	public DownloadInfo(int gameId, int gameVersionCode, String gameVesion, String gameName, String gameIcon, String url, String packageName, int size)
	{
		// The doc comment above leaves out gameVersionCode, gameVesion and size; they go into
		// mVersionCode, mVersion and fileSize.
		this.gameId = gameId;
		this.gameName = gameName;
		this.gameIcon = gameIcon;
		this.url = url;
		this.packageName = packageName;
		this.fileSize = size;
		this.mVersion = gameVesion;
		this.mVersionCode = gameVersionCode;
	}

	@Override
	public String toString()
	{
		// Only six fields are written: gameId, fileSize, gameName, gameIcon, completeSize and
		// downloadState. Everything else is left out of the string.
		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put("gameId", gameId);
			jsonObject.put("fileSize", fileSize);
			jsonObject.put("gameName", gameName);
			jsonObject.put("gameIcon", gameIcon);
			jsonObject.put("completeSize", completeSize);
			jsonObject.put("downloadState", downloadState);
		}
		catch (JSONException e)
		{
			// The exception is only printed, so the result holds whatever keys were put before the
			// failure.
			e.printStackTrace();
		}

		return jsonObject.toString();
	}

	/**
	 * Fields not assigned below (isFirstDownload, currentState, mVersion, mVersionCode) keep the
	 * defaults of the no-argument constructor in the copy.
	 */
	public DownloadInfo copy()
	{
		// The new record gets logTime set to the current time; it is overwritten with this
		// record's logTime further down.
		DownloadInfo info = new DownloadInfo();
		info.completeSize = this.completeSize;
		info.completTime = this.completTime;
		info.downlaodNet = this.downlaodNet;
		// The speed array is assigned by reference, so a change to one record's entries shows up
		// in the other.
		info.downlaodSpeed = downlaodSpeed;
		info.downlaodTimes = downlaodTimes;
		info.downloadState = downloadState;
		info.fileSize = fileSize;
		info.gameIcon = gameIcon;
		info.gameId = gameId;
		info.gameName = gameName;
		info.logTime = logTime;
		info.noticed = noticed;
		info.packageName = packageName;
		info.realUrl = realUrl;
		info.type = type;
		info.url = url;
		return info;
	}
}
