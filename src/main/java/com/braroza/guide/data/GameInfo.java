/*
 * Serializable game record; UserMessageReceiver copies appId, cName, packageName and strategyUrl
 * from it into GameTabActivity extras.
 */
package com.braroza.guide.data;

import java.io.Serializable;

public class GameInfo implements Serializable {
	private static final long serialVersionUID = 3987165509894586759L;
	public int appId;
	public String packageName;
	public String icon;
	public boolean hasStrategy;
	public String cName;
	public String strategyUrl;
	public String independentPackage;
}
