/*
 * Shows a game's guide as a floating window with two swipeable pages, a web page for the game's
 * URL and a list of its latest guides, under an action bar with back, search and a more menu.
 * createAndAttachView inflates the layout and fills the pager with placeholder pages.
 * onReceiveData later stores the game's id, title, url, package and icon, builds the download
 * fragment, replaces the pager adapter with one built from that Bundle, and saves a GameData
 * record. The more menu starts an app download, sharing, an offline guide download or adding a
 * launcher shortcut, all reading the fields that onReceiveData fills.
 */
package com.braroza.guide.ui;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.astuetz.viewpager.extensions.FixedTabsView;
import com.astuetz.viewpager.extensions.TabsAdapter;
import com.astuetz.viewpager.extensions.ViewPagerTabButton;
import com.braroza.GlobalData;
import com.braroza.component.Tool;
import com.braroza.floatwindows.FloatWindowService;
import com.braroza.floatwindows.WindowLayout;
import com.braroza.guide.Logic;
import com.braroza.guide.R;
import com.braroza.guide.data.GameData;
import com.braroza.guide.data.SearchData;
import com.braroza.guide.utils.SerializableUtils;
import com.braroza.openapi.BraroZaApi;
import com.braroza.ui.BaseUi;
import com.braroza.universal.utils.LogUtil;
import com.braroza.utils.net.AbsResponseListener;
import com.braroza.utils.ui.ActionBar;
import com.braroza.utils.ui.GuideBaseUI;
import com.braroza.utils.ui.MoreMenu;
import com.braroza.webview.GuideDownloadWebview;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class GameTabWindow extends FloatWindowService implements MoreMenu.MoreMenuEventListener, ViewPager.OnPageChangeListener{

	private static final String TAG = "GameTabWindow";
	
	/**
	 * Page the pager shows first when it is set up.
	 */
	private final static int TAB_HOMEPAGE_INDEX = 0;
	
	private ViewPager mViewPager;
	
	/**
	 * Holds the service itself, set in createAndAttachView, so anonymous listeners can use it as a
	 * Context.
	 */
	private Context mContext;
	
	/**
	 * These five fields are assigned only in onReceiveData and stay null until then, so menu
	 * actions taken earlier see null values.
	 */
	private String mTitle;
	private String mGameId;
	private String mUrl;
	private String mPkgName;
	private String mIconPath;
	
	private LayoutInflater mInflater;
	
	/**
	 * Both fragments are driven by hand (onCreate, then onCreateView) rather than through a
	 * FragmentManager; their views are added straight into this window's layout.
	 */
	private DownloadFragment mDownloadFragment;//下载图册
	private GameFavItemFragment mFragment;//最新攻略fragment
	private View favouriteListView;//最新攻略ListView
	private ViewGroup downloadRootView;//下载图册
	
	private GuideDownloadWebview gameWebview;
	
	private MoreMenu mMoreMenu;
	
	private View root;

	@Override
	public String getAppName() {
		return "GameTabWindow";
	}
	
	@Override
	public int getAppIcon() {
		return R.drawable.icon;
	}

	@Override
	public void createAndAttachView(int id, FrameLayout frame) {
        Log.i(TAG, "createAndAttachView() ...");
        mContext = this;
        mInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, inflate returns the frame itself, so later findViewById calls
        // search the inflated tree inside it.
        root = mInflater.inflate(R.layout.braroza_window_tab_layout, frame, true);
        downloadRootView = (ViewGroup)root.findViewById(R.id.braroza_woda_window_tab_download_layout);

		RelativeLayout bar = (RelativeLayout)root.findViewById(R.id.braroza_id_status_bar);
		bar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides window id 0 of this class rather than closing it; the back action closes
				// all of them.
				FloatWindowService.hide(mContext, GameTabWindow.class, 0);
			}
		});
        
        // Runs after mContext and mInflater are set, because the placeholder pager adapter
        // inflates its pages with mInflater and initActionBar inflates the menu from mContext.
        initTabsAndViewPager(root);
        initActionBar(root);
}
 
	@Override
	public boolean onBringToFront(int id, WindowLayout window) {
		Log.i(TAG, "onBringToFront() ... id = " + id);
		return true;
	}
	
	/**
	 * Must run after onReceiveData has set mGameId, mUrl and mTitle, since they are copied into
	 * the fragment's arguments before onCreate reads them.
	 */
	private void initFragment() {
		mDownloadFragment = new DownloadFragment();
		mDownloadFragment.setExtraContext(getApplicationContext());
		Bundle b = new Bundle();
		b.putString("appId", mGameId);
		b.putString("url", mUrl);
		b.putString("title", mTitle);
		mDownloadFragment.setArguments(b);
		mDownloadFragment.onCreate(null);
		View v = mDownloadFragment.onCreateView(mInflater, (ViewGroup) downloadRootView, null);
		downloadRootView.addView(v);
	}
	
	/**
	 * Tabs and pager are linked through FixedTabsView, which also forwards page changes to this
	 * class so onPageSelected can refresh the favourites list.
	 */
	private void initTabsAndViewPager(View root) {
        FixedTabsView fixedTabs = (FixedTabsView) root.findViewById(R.id.tabs);
        fixedTabs.setAdapter(new FixedTabsAdapter());

        mViewPager = (ViewPager) root.findViewById(R.id.viewPager);
        mViewPager.setAdapter(new FixedPagerAdapter(null));
        mViewPager.setCurrentItem(TAB_HOMEPAGE_INDEX);
        
        fixedTabs.setViewPager(mViewPager); 
        fixedTabs.setOnPageChangeListener(this);
	}
	
	/**
	 * Builds the more menu once, up front, and adds three action items: back closes every
	 * GameTabWindow, search opens SearchWindow, and more toggles the popup menu.
	 */
	private void initActionBar(View root) {
		mMoreMenu = (MoreMenu) LayoutInflater.from(mContext).inflate(R.layout.more_menu_content,
                null);
		mMoreMenu.setMoreMenuEventListener(this);
		ActionBar actionbar = (ActionBar) root.findViewById(R.id.actionbar);
		// 返回
		actionbar.addActions(actionbar.new ActionItem(0, 
				R.drawable.braroza_woda_icon_blue_top_bar_back_nor_btn, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.i(TAG, "back click ....");
						FloatWindowService.closeAll(getApplicationContext(), GameTabWindow.class);
					}
		}));
		// 搜索
		actionbar.addActions(actionbar.new ActionItem(1, 
				R.drawable.braroza_woda_icon_blue_top_bar_find_nor_btn, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.i(TAG, "search click ....");
						// The search window is shown first and then sent the game id under request
						// code 1, naming this window (id 0) as the sender.
						FloatWindowService.show(mContext, SearchWindow.class, 1);
						Bundle data = new Bundle();
						data.putString("gameId", mGameId);
						data.putBoolean("needStatusBar", true);
						FloatWindowService.sendData(mContext, SearchWindow.class, 1, 1, data, GameTabWindow.class, 0);
					}
		}));
		//更多
		actionbar.addActions(actionbar.new ActionItem(1, 
				R.drawable.woda_topbar_more_menu_btn_selector, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.i(TAG, "more menu click ....");
						// A tap while the menu is showing dismisses it; otherwise the menu is
						// shown anchored to the tapped button.
						if (mMoreMenu == null) {
							mMoreMenu = (MoreMenu) LayoutInflater.from(mContext).inflate(R.layout.more_menu_content,
									null);
						} else if (mMoreMenu.isShowing()) {
							mMoreMenu.dismiss();
						} else {
							showMoreMenuView(v);
						}
					}
					
					// measure(0, 0) gives the menu its width before it is shown. Example: menu 300
					// px wide, button 60 px wide and 40 px tall at screen y = 50 gives x offset
					// -(300 - 60) = -240 and y offset -50 + 20 = -30.
					private void showMoreMenuView(View v) {
						int[] arrayOfInt = new int[2];
						v.getLocationOnScreen(arrayOfInt);
						mMoreMenu.measure(0, 0);
						mMoreMenu.showMoreMenuPopupWindow(
								v,
								-(mMoreMenu.getMeasuredWidth() - v.getWidth()),
								-arrayOfInt[1] + v.getHeight() / 2);
					}
		}));
	}
	
	/**
	 * Sizes the window to the full display width and height in pixels.
	 */
	@Override
	public FloatWindowLayoutParams getParams(int id, WindowLayout window) {
		int width = getResources().getDisplayMetrics().widthPixels;
		int height = getResources().getDisplayMetrics().heightPixels;;	
		
		return new FloatWindowLayoutParams(id, width, height, Integer.MIN_VALUE, Integer.MIN_VALUE);	
	}
	
	/**
	 * Each field is set before initFragment and the new FixedPagerAdapter run, because both read
	 * mGameId, mTitle and mUrl. The GameData record is saved under its id as a string, so a
	 * non-numeric game id is stored under the key "-1".
	 */
	@Override
	public void onReceiveData(int id, int requestCode, Bundle data, Class<? extends FloatWindowService> fromCls, int fromId) {
		super.onReceiveData(id, requestCode, data, fromCls, fromId);
		mGameId = data.getString("gameId");
		mTitle = data.getString("title");
		mUrl = data.getString("url");
		mPkgName = data.getString("packageName");
		mIconPath = data.getString("icon");
		initFragment();
		mViewPager.setAdapter(new FixedPagerAdapter(data));
		Log.i(TAG,"gameid  = "+mGameId);
		
		GameData gd = new GameData();
		gd.setId(parseId(mGameId));
		gd.setIconPath(mIconPath);
		gd.setUrl(mUrl);
		gd.setLabel(mTitle);
		gd.setPackageName(mPkgName);
		SerializableUtils.saveObject(gd, "" + gd.getId(), this);
	}
	
	/**
	 * Returns -1 on any parse failure: "123" gives 123, while null or "abc" gives -1.
	 */
	private int parseId(String mGameId) {
		int id = -1;
		try {
			id = Integer.parseInt(mGameId);
		} catch (Exception e) {
		}
		return id;
	}

	/**
	 * Chooses by network type: "none" only shows a tip, any type other than "wifi" asks for
	 * confirmation and downloads on the positive button, and "wifi" downloads at once.
	 */
	private void onPrepareDownload() {
		String type = Tool.getNetWorkType();
		BaseUi baseUi = new GuideBaseUI(this);
		if ("none".equals(type))
		{
			baseUi.showTip("对不起，您的网络有故障，无法离线下载.");
		}
		else if (!"wifi".equals(type))
		{
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						downloadGame();
					}
				}
			};
			baseUi.showConfirm("离线下载", "当前网络不是WIFI，是否继续？", listener);
		}
		else
		{
			downloadGame();
		}
	}
	
	private void downloadGame() {
		// Unlike parseId, this throws NumberFormatException when mGameId is null or not numeric.
		int gameId = Integer.parseInt(mGameId);
		SearchData.getDownloadUrls(gameId, new AbsResponseListener() {
			
			@Override
			public void onSuccess(int requestId, JSONObject objResult) {
				try {
					// A missing "list" or "sizeList" makes getJSONArray throw, which ends in the
					// toast below; a missing "totalSize" reads as 0.
					JSONArray list = objResult.getJSONArray("list");
					JSONArray sizeList = objResult.getJSONArray("sizeList");
					long totalSize = objResult.optLong("totalSize");
					GameTabActivity.DownloadGuide[] guides = new GameTabActivity.DownloadGuide[list.length()];
					for (int i=0; i<list.length(); i++) {
						GameTabActivity.DownloadGuide guide = new GameTabActivity.DownloadGuide();
						guide.url = list.optString(i);
						// Sizes fall back to 0 for entries past the end of sizeList, since optLong
						// also returns 0 out of range. Example: list of 3 and sizeList of 2 gives
						// index 2 a size of 0.
						guide.size = i > sizeList.length() ? 0 : sizeList.optLong(i);
						guides[i] = guide;
					}
					// Hands the URL list to the fragment built in initFragment, which exists
					// whenever this menu path was reached.
					mDownloadFragment.download(totalSize, guides);
				} catch (JSONException e) {
					LogUtil.e("GameTabActivity", "parse json error", e);
					Toast.makeText(getApplicationContext(), "解析下载列表时出现异常 无法下载", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The web view exists only after a data-built pager adapter has been created.
		if(gameWebview!=null)
		{
			gameWebview.onDestroy();
		}
	}
	
	@Override
	public void onStateChange(int state) {
	}
	
	/**
	 * Positions 0 to 3 are download app, share, offline download and shortcut; any other position
	 * does nothing.
	 */
	@Override
	public void onItemClick(View v, int position) {
		
			switch (position) {
			case 0:
				// 下载游戏
			{
				BraroZaApi.getInstance(null).reportAction(1.0f, "GameTabWindow", "ACTION_DOWNLOAD_GAME", 0, "" + GlobalData.m_appId);
				Logic.downApk(this, mPkgName);
			}
				break;
			case 1:
				// 分享
			{
				String shareTitle="";
				String shareMsg = mContext.getResources().getString(R.string.braroza_woda_menu_share_content);
				String appUrl=mContext.getResources().getString(R.string.braroza_woda_menu_share_download_link);

				Intent i = new Intent(android.content.Intent.ACTION_SEND);
				i.setType("text/*");
				i.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
				i.putExtra(Intent.EXTRA_TEXT, shareMsg+appUrl);
				// NEW_TASK is needed because the activity is started from a service Context rather
				// than from an activity.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(i);
			}
				break;
			case 2:
				// 离线下载
				if (mDownloadFragment != null) {
					BraroZaApi.getInstance(null).reportAction(1.0f, "GameTabWindow", "ACTION_DOWNLOAD_TREK", 0, "" + GlobalData.m_appId);
					onPrepareDownload();
				}
				break;
			case 3:
				// 快捷方式
			{
				boolean hasShortcut = hasShortcut();
				// The check matches the same name that addShortcut gives the shortcut, mTitle
				// followed by the guide suffix.
				if (hasShortcut) {
					Toast.makeText(getApplicationContext(), "已经有  " + mTitle + " 快捷方式了", Toast.LENGTH_SHORT).show();
				} else {
					addShortcut();
				}
			}
				break;
			default:
				break;
			}
	}
	
	/**
	 * Queries the launcher's favorites provider for a shortcut with that title. A null cursor, for
	 * example when no such provider exists, counts as no shortcut; the cursor is closed whenever
	 * one is returned.
	 */
	private boolean hasShortcut() {
		boolean isInstallShortcut = false;
		final ContentResolver cr = getContentResolver();
		Uri CONTENT_URI = Uri.parse("content://com.android.launcher2.settings/favorites?notify=true");
		Cursor c = cr.query(CONTENT_URI, new String[] { "title", "iconResource" },
				"title=?", new String[] { mTitle+"攻略" }, null);
		if (c != null && c.getCount() > 0) {
			isInstallShortcut = true;
		}
		if (c != null) {
			c.close();
		}
		return isInstallShortcut;
	}
	
	/**
	 * The shortcut opens BootupActivity with an action extra plus the game id, title and url, and
	 * a flag asking it to start an activity.
	 */
	public void addShortcut() {
		Intent addIntent = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		Parcelable icon = Intent.ShortcutIconResource.fromContext(
				getApplicationContext(), R.drawable.braroza_woda_logo_square);
		addIntent.putExtra("duplicate", true);
		Intent myIntent = new Intent(getApplicationContext(),BootupActivity.class);
		myIntent.putExtra("action", "com.braroza.guide.action.GOTO_GAME_TAB_ACTIVITY");
		myIntent.putExtra("gameId", mGameId);
		myIntent.putExtra("title", mTitle);
		myIntent.putExtra("url", mUrl);
		myIntent.putExtra("need_start_activity", true);
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, mTitle+"攻略");
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
				myIntent);
		sendBroadcast(addIntent);
		
		BraroZaApi.getInstance(null).reportAction(1.0f, "GameTabActivity", "ACTION_SHORT_CUT", 0, "" + GlobalData.m_appId);
		
		Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_str_shortcut),
				Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Looks up a drawable whose name is held in the game_icon string, in the same package as that
	 * string. Falls back to the square logo when the name is empty or getIdentifier finds nothing
	 * (it returns 0).
	 */
	public int getResourceIdFromName() {
		Resources resources = getResources();
		String iconName = getString(R.string.game_icon);
		String packageName = resources.getResourcePackageName(R.string.game_icon);
		int res;
		if (TextUtils.isEmpty(iconName))
			res = R.drawable.braroza_woda_logo_square;
		else
			res = resources.getIdentifier(iconName, "drawable", packageName);
		if (res <= 0)
			res = R.drawable.braroza_woda_logo_square;
		return res;
	}
	
	/**
	 * Supplies one tab per title; a position beyond the two titles gets a tab with no text.
	 */
	public class FixedTabsAdapter implements TabsAdapter {

        private String mTitles[] = {getResources().getString(R.string.tab_title_homepage),
        		getResources().getString(R.string.tab_title_fav) };

		@Override
        public View getView(int position) {
			ViewPagerTabButton tab = (ViewPagerTabButton)mInflater.inflate(R.layout.tab_fixed, null);
        	if (position < mTitles.length) {
        		tab.setText(mTitles[position]);
        	}
        	return tab;
        }

	}
	
	/**
	 * Builds every page view up front and keeps them for the adapter's lifetime. A null Bundle
	 * gives two placeholder layouts. Otherwise it sets the action bar title and adds the web view,
	 * then the favourites list, so index 1 is the list that onPageSelected refreshes.
	 */
	public class FixedPagerAdapter extends PagerAdapter {
        private ArrayList<View> mArrayList = new ArrayList<View>();

        public FixedPagerAdapter(Bundle data) {
        	if (data == null) {
                LinearLayout page1 = (LinearLayout)mInflater.inflate(R.layout.window_content_page1, null);
                mArrayList.add(page1);
                LinearLayout page2 = (LinearLayout)mInflater.inflate(R.layout.window_content_page2, null);
                mArrayList.add(page2);
        	} else {
				ActionBar actionbar = (ActionBar) root.findViewById(R.id.actionbar);
				actionbar.setTitle(data.getString("title"));
        		
                gameWebview = new GuideDownloadWebview(GameTabWindow.this, "", data.getString("url"), true);
                mArrayList.add(gameWebview);
			
				mFragment = new GameFavItemFragment();
				mFragment.setContext(getApplicationContext());
				mFragment.onCreate(null);
				mFragment.setGameId(mGameId);
				LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
				favouriteListView = mFragment.onCreateView(inflater, null, null);
				mArrayList.add(favouriteListView);
        	}
        }

        @Override
        public int getCount() {
            return mArrayList.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mArrayList.get(position), 0);
            return mArrayList.get(position);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mArrayList.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return super.getPageTitle(position);
        }

    }

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int index) {
		// Index 1 is the favourites list, which is refreshed each time it is selected, but only
		// once a data-built adapter has created mFragment.
		if (index == 1 && mFragment != null) {
			mFragment.refresh();
		}
	}
}
