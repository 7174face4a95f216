/*
 * Builds a three-tab friends screen on top of TabActivity, which supplies mTvTitle, mBbackTogame
 * and mKalaTab. initTab adds chat (index 0), friend list (1) and search (2) tabs, each hosting its
 * own activity under a string key. The header button, the chat list and the friend list switch
 * tabs by these indices. onResume looks up the hosted activities by key to reload the chat
 * sessions and register this activity as their switch listener.
 */
package com.braroza.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.braroza.GlobalData;
import com.braroza.friend.FriendListActivity;
import com.braroza.friend.SearchFriendActivity;

public class FriendTabActivity extends TabActivity implements View.OnClickListener,
		ChatSessionList.SwitchTabListener, FriendListActivity.SwitchToSearchListener {
	private static final String TYPE_CHAT = "chat";
	private static final String TYPE_FRIENDLIST = "friendlist";
	private static final String TYPE_SEARCH = "search";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The window feature request and fullscreen flags come before super.onCreate, since a
		// window feature must be requested before any content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (GlobalData.needStatusBar) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	@Override
	protected void initTab() {
		if (mTvTitle != null) {
			mTvTitle.setText("好友");
		}
		mBbackTogame.setText("新建");
		mBbackTogame.setVisibility(View.VISIBLE);
		mBbackTogame.setOnClickListener(this);
		mKalaTab.addView(getView(TYPE_CHAT, getChatSessionIntent()), "聊天");
		mKalaTab.addView(getView(TYPE_FRIENDLIST, getFriendListIntent()), "好友");
		mKalaTab.addView(getView(TYPE_SEARCH, getSearchFriendIntent()), "找好友");
	}

	private Intent getSearchFriendIntent() {
		Intent i = new Intent(this, SearchFriendActivity.class);
		return i;
	}

	private Intent getFriendListIntent() {
		Intent i = new Intent(this, FriendListActivity.class);
		return i;
	}

	private Intent getChatSessionIntent() {
		Intent i = new Intent(this, ChatSessionList.class);
		return i;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Listeners are set again on every resume; a hosted activity that is not there yet comes
		// back null and is skipped.
		Activity act = getActivity(TYPE_CHAT);
		if (act != null) {
			((ChatSessionList) (act)).reload();
			((ChatSessionList) (act)).setSwitchTabListener(this);
		}
		Activity friend = getActivity(TYPE_FRIENDLIST);
		if (friend != null) {
			((FriendListActivity) friend).setSwitchSearchListener(this);
		}

	}

	@Override
	public void onClick(View v) {
		// The header button jumps to index 1, the friend list, the same as switchToFriend.
		mKalaTab.setCurrentView(1);		
	}

	@Override
	public void switchToFriend() {
		mKalaTab.setCurrentView(1);
	}

	@Override
	public void switchToSearch() {
		mKalaTab.setCurrentView(2);
	}
}
