/*
 * Plain holder for an installed app's package, name, icon and version.
 */
package com.braroza.universal.data;

public class InstallApp
{
	public String packageName;
	public String appName;
	public String appIcon;
	public String versionName;
	public int versionCode;
}
