/*
 * Floating search window shown through FloatWindowService, with an edit field, a search-history
 * list and several close controls. onReceiveData picks the history store from the sender's code:
 * the global guide history for 0, per-game history otherwise. It touches views, so it must come
 * after createAndAttachView. A typed search saves the keyword to that store and then opens results
 * either as a GuideNormalActivity page or, for per-game searches with the status bar shown, as
 * data sent to a GameNormalWindow floating window.
 */
package com.braroza.guide.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.braroza.floatwindows.FloatWindowService;
import com.braroza.floatwindows.WindowLayout;
import com.braroza.guide.R;
import com.braroza.guide.data.SearchData;
import com.braroza.service.GameProcessMonitorTask;
import com.braroza.webview.ui.GuideNormalActivity;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SearchWindow extends FloatWindowService implements OnClickListener ,  OnEditorActionListener , AdapterView.OnItemClickListener
{
	private static final String TAG ="SearchWindow";
	/**
	 * Comes from the sender's bundle. It decides both the return bar's visibility and where
	 * per-game results open.
	 */
	private boolean needStatusBar;
	private EditText mEditView;
	private List<String>mSearchHis;
	private SearchData mSearchData = new SearchData();
	private ListView mListView;
	/**
	 * 0 means a global guide search; any other value means a per-game search and is forwarded to
	 * GameNormalWindow.
	 */
	private int mRetCode;
	private RelativeLayout mReturnBar;
	private View deleteBtn;
	/**
	 * History store name handed to SearchData. It stays the global default until onReceiveData
	 * switches it.
	 */
	private String mSearchCacheName = GAME_SEARCH_CACHE;
	public static final String GAME_SEARCH_CACHE  ="Search_history";
	/**
	 * Joined with the game id so each game keeps its own history, e.g. game 42 uses
	 * game_guide_single_history_42.
	 */
	public static final String SINGLE_HISTORY = "game_guide_single_history_";
	private String mGameId ;
	private MyTextWatcher watcher =new MyTextWatcher();
		
	@Override
	public String getAppName()
	{
		return null;
	}

	@Override
	public int getAppIcon()
	{
		return 0;
	}

	@Override
	public void createAndAttachView(int id, FrameLayout frame)
	{
		// After 500 ms, on the Timer's own thread, toggles the soft keyboard only when width is
		// less than height. In landscape the keyboard is left alone.
		Timer t = new Timer();
		t.schedule(new TimerTask() {
			
			@Override
			public void run()
			{
				int screenWidth = getResources().getDisplayMetrics().widthPixels;
				int screenHeight = getResources().getDisplayMetrics().heightPixels;
				if (screenWidth <screenHeight){
					InputMethodManager imm =(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}, 500);
		
		LayoutInflater inflater =  (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.search_window_layout, frame,true);
		RelativeLayout title =(RelativeLayout) view.findViewById(R.id.title_layout);
		ImageView backBtn = (ImageView) view.findViewById(R.id.search_back_btn);
		ImageView searchBtn = (ImageView) view.findViewById(R.id.search_start_btn);
		mEditView = (EditText) view.findViewById(R.id.search_keywords_text);
		mListView = (ListView) view.findViewById(R.id.search_history_list);
		RelativeLayout outside = (RelativeLayout) view.findViewById(R.id.outside) ;
		mReturnBar =(RelativeLayout) view.findViewById(R.id.braroza_id_status_bar);
		// A null listener still marks the title clickable, so taps on it are consumed and not
		// passed to its parents.
		title.setOnClickListener(null);
		mEditView.setOnEditorActionListener(this);
		mEditView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		mListView.setOnItemClickListener(this);
		// The first load uses the default global history. onReceiveData reloads the list once the
		// target store is known.
		mListView.setAdapter(getSearchAdapter());
		backBtn.setOnClickListener(this);
		searchBtn.setOnClickListener(this);
		outside.setOnClickListener(this);
		mReturnBar.setOnClickListener(this);
		deleteBtn = view.findViewById(R.id.top_bar_delete_btn);
		deleteBtn.setOnClickListener(this);
		mEditView.addTextChangedListener(watcher);
		
	}

	@Override
	public FloatWindowLayoutParams getParams(int id, WindowLayout vg)
	{
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		int screenHeight = getResources().getDisplayMetrics().heightPixels;
		// Sized to the full screen in pixels as measured at the time of the call.
		FloatWindowService.FloatWindowLayoutParams params = new FloatWindowService.FloatWindowLayoutParams(id,screenWidth ,screenHeight ,Integer.MIN_VALUE, Integer.MIN_VALUE);
		return params;
	}


	@Override
	public boolean onKeyEvent(int id, WindowLayout vg, KeyEvent event)
	{
		
		boolean ret = false;
		int action = event.getAction();
		int keycode = event.getKeyCode();
		// Only the key-up of back is handled. It closes window 1 and refocuses GameTabWindow 0 if
		// that exists. Any other key returns false, so it is not consumed.
		if (action == KeyEvent.ACTION_UP){
			switch (keycode){
			case KeyEvent.KEYCODE_BACK:
				close(1);
				if (isExistingId(0, GameTabWindow.class)){
					focus(0, GameTabWindow.class);
				}
				ret = true;
				break;
				
			}
		}
		return ret;
	}

	@Override
	public void onReceiveData(int id, int code, Bundle data, Class<? extends FloatWindowService> from, int fromId)
	{
		this.mRetCode = code;
		// A bundle without this key counts as showing the status bar.
		needStatusBar = data.getBoolean("needStatusBar", true);
		//搜索历史的获取记录
		//游戏攻略获取记录
		if(mRetCode==0) {
			mSearchCacheName = GAME_SEARCH_CACHE ;
		}else{
			mGameId = data.getString("gameId");
			mSearchCacheName = SINGLE_HISTORY+mGameId;
		}
		mListView.setAdapter(getSearchAdapter());
		
		if(needStatusBar) {
			mReturnBar.setVisibility(View.VISIBLE);
		}else {
			mReturnBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		switch (id){
		// The status bar hides GameTabWindow 0 and closes every SearchWindow, not just this one.
		case R.id.braroza_id_status_bar:
			FloatWindowService.hide(getApplicationContext(), GameTabWindow.class, 0);
			FloatWindowService.closeAll(getApplicationContext(), SearchWindow.class);
			break;
			
		case R.id.search_back_btn:
			close(1);
			break;
			
		case R.id.search_start_btn:
			onSearchClick();
			break;
			
		case R.id.top_bar_delete_btn:
			mEditView.getText().clear();
			break;
			
		case R.id.outside:
			close(1);
			break;
		}
		
	}
	/**
	 * The window closes first. Non-empty text is then saved to the current history and searched;
	 * empty text only closes.
	 */
	private void onSearchClick() {
		//搜索调转搜索结果界面
		close(1);
		if (!mEditView.getText().toString().equals("")){
			mSearchData.putSearchHistory(mEditView.getText().toString(), this ,mSearchCacheName);
			String text = mEditView.getText().toString();
			gotoSearch(text);	
		}
	}
	
	private void gotoSearch(String text)
	{
		// Code 0 opens the guide-search page as an activity. A per-game search with the status bar
		// shows the GameNormalWindow whose id GameProcessMonitorTask supplies, then sends it the
		// page, params and mRetCode. Without the status bar, the per-game page opens as an
		// activity. Example: game 7 and text abc give &searchText=abc&gameId=7.
		if(mRetCode==0) {
			Intent i = new Intent(SearchWindow.this , GuideNormalActivity.class);
			i.putExtra("page", "guide-search");
			i.putExtra("param", "&searchText=" +text);
			// FLAG_ACTIVITY_NEW_TASK is needed because a Service, not an Activity, starts it.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);

			// Activity paths close this service's windows; the floating path leaves them open.
			closeAll();
		}else  {
			if (needStatusBar){
				
				// 单机游戏攻略游戏详情
				Bundle data = new Bundle();
				data.putString("page", "guide-search_content");
				data.putString("param", "&searchText=" + text+"&gameId="+mGameId);
				Class<GameNormalWindow>c =GameNormalWindow.class;
				int id = GameProcessMonitorTask.getNormalWindowID();
				FloatWindowService.show(this, c, id);
				FloatWindowService.sendData(this, c, id, mRetCode, data, SearchWindow.class, 0);
			}else {
				Intent i = new Intent(this , GuideNormalActivity.class);
				i.putExtra("page", "guide-search_content");
				i.putExtra("param", "&searchText=" +text+"&gameId="+mGameId);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				
				closeAll();
			}
			
			}
		
		
	}
	
	/**
	 * Also refreshes mSearchHis, which onItemClick indexes, so the field matches the list it
	 * backs.
	 */
	private ArrayAdapter<String> getSearchAdapter(){
		mSearchHis =  mSearchData.getSearchHistory(this , mSearchCacheName);
		return new ArrayAdapter<String>(this, R.layout.search_item_layout, mSearchHis);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		// The search action and IME_NULL (for example a hardware Enter) both run the search.
		// Returning false lets the editor's default handling continue.
		if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) { 
			onSearchClick();
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos,
			long arg3)
	{
		// A picked history entry is searched directly, without the close(1) and history save that
		// onSearchClick does.
		String  text  = mSearchHis.get(pos).toString();
		gotoSearch(text);
		
	}
	
	/**
	 * Shows the clear button only while the field holds text.
	 */
	private class MyTextWatcher implements TextWatcher{

		@Override
		public void afterTextChanged(Editable edit)
		{
			if (TextUtils.isEmpty(edit.toString())){
				deleteBtn.setVisibility(View.GONE);
			} else {
				deleteBtn.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after)
		{
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count)
		{
			
		}

		
	}
	
}
