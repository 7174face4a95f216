package com.braroza.universal.data;

/**
 * 要下载的应用
 */
public class AppInfo
{
	private int appId;

	private int fileSize;

	private String downloadUrl;

	private String cName;

	private String packageName;

	private String icon;

	private String version;

	private int versionCode;

	// 最低兼容的系统版本(SDK_INT), 0为不限
	private int mininumOSCode;

	public AppInfo(int appId, int fileSize, String downloadUrl, String cName, String packageName, String icon,
			String version, int versionCode)
	{
		this.appId = appId;
		this.fileSize = fileSize;
		this.downloadUrl = downloadUrl;
		this.cName = cName;
		this.packageName = packageName;
		this.icon = icon;
		this.version = version;
		this.versionCode = versionCode;
	}

	public int getAppId()
	{
		return appId;
	}

	public int getFileSize()
	{
		return fileSize;
	}

	public String getDownloadUrl()
	{
		return downloadUrl;
	}

	public String getcName()
	{
		return cName;
	}

	public String getPackageName()
	{
		return packageName;
	}

	public String getIcon()
	{
		return icon;
	}

	public String getVersion()
	{
		return version;
	}

	public int getVersionCode()
	{
		return versionCode;
	}

	public int getMininumOSCode()
	{
		return mininumOSCode;
	}
}
