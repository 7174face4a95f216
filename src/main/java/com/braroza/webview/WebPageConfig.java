/*
 * Holds one page's display settings that PageRedirectLogic applies when switching to that page.
 */
package com.braroza.webview;

import java.util.Map;

public class WebPageConfig {
	public boolean allowGuest = true;
	// or must
	public String allowHistoryback = "true";
	public boolean hasBottomBar = true;
	// 样式
	public String bcgStyle = "";
	public String title;
	public Map<String, String> otherItems;
}
