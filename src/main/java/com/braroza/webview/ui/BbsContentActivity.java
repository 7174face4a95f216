/*
 * Shows a forum-thread page with a reply button, plus an options menu that flips the order of
 * replies. The chosen order is kept in private preferences under "order", so the menu always
 * offers the opposite choice next time. The selected item id, 0 or 1, is passed to the page's
 * script.
 */
package com.braroza.webview.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

public class BbsContentActivity extends BottomBtnActivity
{
	private SharedPreferences mBbsOrder;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// These presets go in before super.onCreate because the base copies any matching intent
		// extras over them, so extras win.
		mPage = "game-bbscontent";
		mBtnText = "回复";
		mBtnIcon = null;
		mToPage = "game-subreply";
		
		super.onCreate(savedInstanceState, false);
		
		initBottomBtn();
		
		mBbsOrder = getSharedPreferences("bbs_order", Context.MODE_PRIVATE);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		menu.clear();
		
		boolean order = mBbsOrder.getBoolean("order", false);
		if (order) {
			menu.add(0, 0, 1, "正序查看");
		}
		else {			
			menu.add(0, 1, 1, "倒序查看");
		}
		
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		String js = String.format("javascript:gc.reverseReplies(%s);", item.getItemId());
		
		mNormolWebview.mWebview.loadUrl(js);
		
		// Item id 1 stores true and id 0 stores false; after picking id 1, the next menu shows
		// only id 0.
		mBbsOrder.edit().putBoolean("order", item.getItemId() != 0).commit();
		return super.onOptionsItemSelected(item);
	}
}
