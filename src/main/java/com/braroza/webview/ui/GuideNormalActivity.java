/*
 * Hosts a guide web page whose URL GuideApi builds from the page and param extras, inside a
 * GuideNormalWebview with a search-capable top bar. While the activity lives, it listens for
 * package install and removal broadcasts. On each one it refetches the user's game list and hands
 * the result to the page's showMyAppStrategy script, if the page defines it. Tapping the search
 * bar opens a floating search window, focusing the input fills suggestions from saved history, and
 * picking a suggestion copies its text into the field.
 */
package com.braroza.webview.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.braroza.GlobalData;
import com.braroza.floatwindows.FloatWindowService;
import com.braroza.guide.data.SearchData;
import com.braroza.guide.data.SearchInfo;
import com.braroza.guide.ui.SearchWindow;
import com.braroza.ui.KalaActivity;
import com.braroza.universal.utils.SystemUtils;
import com.braroza.utils.net.AbsResponseListener;
import com.braroza.utils.ui.BrarozaBlueTopbar;
import com.braroza.webview.GuideApi;
import com.braroza.webview.GuideNormalWebview;
import com.braroza.webview.PageRedirectLogic;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GuideNormalActivity extends KalaActivity implements BrarozaBlueTopbar.OnSearchBarClickListener,BrarozaBlueTopbar.OnSearchInputFocusListener,BrarozaBlueTopbar.OnSearchItemClickListener
{
	private GuideNormalWebview view;
	private BroadcastReceiver mAppReceiver;
	private SearchData mData=new SearchData();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		

		Intent intern = getIntent();
		String page = intern.getStringExtra("page");
		String param = intern.getStringExtra("param");
		String url = GuideApi.getUrl(page, param, GlobalData.needStatusBar);
		
		view = new GuideNormalWebview(this, "", false);
		view.initTopBar();

		// Search stays off when the extra is absent.
		boolean enableSearch = getIntent().getBooleanExtra("search_enable", false);
		Log.i("guide_debug", "enable = " + enableSearch);
		view.enableSearch(enableSearch);
		
		setContentView(view);
		view.mWebview.loadUrl(url);

		initTopBar();

		registerAppReceiver();

		PageRedirectLogic pageLogic = new PageRedirectLogic(view);

		// The page extra is required, since the equals check below dereferences it.
		pageLogic.redirectPage(page);

		// The guide-allgame page also turns on the top bar's search button.
		if(page.equals("guide-allgame") )
			view.mTopBar.enableSearchButton(true);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onResume()
	{
		super.onResume();
		
		if (Build.VERSION.SDK_INT >= 11) {
			view.mWebview.onResume();
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onPause()
	{
		super.onPause();
		
		if (Build.VERSION.SDK_INT >= 11) {
			view.mWebview.onPause();
		}
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		
		view.mWebview.onStop();
	}

	private void initTopBar()
	{
		view.getTopbar().setOnSearchBarClickListener(this); 
		view.getTopbar().setOnSearchItemClickListener(this);
	}

	private void registerAppReceiver()
	{
		// The null check stops a repeated call from registering a second receiver.
		if (mAppReceiver == null) {
			mAppReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					SystemUtils.d("GameCenter", intent.getAction() + ", registerAppReceiver onReceive");

					// 更新用户游戏列表
					SearchData.getUserGameApp(new AbsResponseListener() {
						@Override
						public void onSuccess(int requestId, JSONObject objResult) {
							SystemUtils.d("GameCenter", "getUserGameApp javascript:gc.showMyAppStrategy.");

							// The "gc.showMyAppStrategy &&" guard skips the call on pages without
							// that function. The JSON result is inlined as its argument.
							view.mWebview.loadUrl("javascript:gc.showMyAppStrategy && gc.showMyAppStrategy(" + objResult.toString() + ")");
						}
						
					}, true, null);
					
				}
			};
		
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_PACKAGE_ADDED);
			filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
			filter.addDataScheme("package");
			registerReceiver(mAppReceiver, filter);
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Clearing the field prevents a second unregister, which would throw
		// IllegalArgumentException.
		if (mAppReceiver != null) {
			unregisterReceiver(mAppReceiver);
			mAppReceiver = null;
		}

		view.onDestroy();
	}

	@Override
	public void onSearchBarClick(String text) {

		Bundle bundle=new Bundle();
		bundle.putBoolean("needStatusBar", false);
		
		KalaActivity context=GuideNormalActivity.this;
		// The window is shown before the data is sent to it. The bundle asks it not to reserve
		// space for a status bar.
		FloatWindowService.show(context, SearchWindow.class, 1);
		FloatWindowService.sendData(context, SearchWindow.class, 1, 0, bundle, FloatWindowService.class, 0);
	}

	@Override
	public void onFocus(View v, boolean hasFocus) {
		if(hasFocus){//获取焦点
			List<String> l=mData.getSearchHistory(this.getApplicationContext(), "Search_history");
			List<BrarozaBlueTopbar.SearchItemText> titles=new ArrayList<BrarozaBlueTopbar.SearchItemText>();
			// Each history string becomes a SearchInfo with only its title set, so an empty
			// history yields an empty suggestion list.
			for(String t:l){
				SearchInfo info=new SearchInfo();
				info.title=t;
				titles.add(info);
			}
			
    		view.getTopbar().setListData(titles);
		}
	}

	@Override
	public void onItemClickListener(BrarozaBlueTopbar.SearchItemText t, int position) {
		EditText text = view.getTopbar().getSearchEditText();
		// Clearing before appending replaces whatever was typed rather than adding to it.
		text.getEditableText().clear();
		text.getEditableText().append(t.showText());
	}
}
