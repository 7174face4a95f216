package com.braroza.guide.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.astuetz.viewpager.extensions.FixedTabsView;
import com.astuetz.viewpager.extensions.TabsAdapter;
import com.astuetz.viewpager.extensions.ViewPagerTabButton;
import com.braroza.GlobalData;
import com.braroza.component.Tool;
import com.braroza.floatwindows.FloatWindowService;
import com.braroza.guide.Logic;
import com.braroza.guide.R;
import com.braroza.guide.data.SearchData;
import com.braroza.openapi.BraroZaApi;
import com.braroza.universal.utils.LogUtil;
import com.braroza.utils.net.AbsResponseListener;
import com.braroza.utils.ui.GuideBaseUI;
import com.braroza.utils.ui.MoreMenu;
import com.braroza.webview.GuideDownloadWebview;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One game's strategy screen: the strategy page and the game's favourites in two tabs, with
 * search and the more-menu actions (download game, share, offline download, shortcut).
 */
public class GameTabActivity extends SherlockFragmentActivity implements MoreMenu.MoreMenuEventListener {

	/** One zip of a game's offline strategy. */
	public static class DownloadGuide {
		public String url;
		public long size;
	}

	private static final int MENU_SEARCH = 1;
	private static final int MENU_MORE = 2;

	private String mTitle;
	private String mGameId;
	private String mUrl;
	private String mPkgName;
	private boolean mNeedStartActivity;

	private GuideDownloadWebview mWebview;
	private GameFavItemFragment mFavFragment;
	private DownloadFragment mDownloadFragment;
	private MoreMenu mMoreMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_tab_activity);
		readExtras(getIntent());
		getSupportActionBar().setTitle(mTitle);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		mWebview = new GuideDownloadWebview(this, mTitle, mUrl, false);
		mFavFragment = new GameFavItemFragment();
		mFavFragment.setGameId(mGameId);
		// the pager's instantiateItem below swaps in the restored favourites fragment, if any

		ViewPager pager = (ViewPager) findViewById(R.id.game_tab_pager);
		pager.setAdapter(new PagerAdapter());
		FixedTabsView tabs = (FixedTabsView) findViewById(R.id.game_tab_tabs);
		tabs.setAdapter(new TitleAdapter());
		tabs.setViewPager(pager);
		tabs.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (position == 1) {
					mFavFragment.refresh();
				}
			}
		});

		mDownloadFragment = (DownloadFragment) getSupportFragmentManager().findFragmentById(R.id.game_tab_download);
		if (mDownloadFragment == null) {
			mDownloadFragment = new DownloadFragment();
			Bundle b = new Bundle();
			b.putString(DownloadFragment.EXTRA_APPID, mGameId);
			b.putString(DownloadFragment.EXTRA_URL, mUrl);
			b.putString(DownloadFragment.EXTRA_TITLE, mTitle);
			mDownloadFragment.setArguments(b);
			getSupportFragmentManager().beginTransaction().add(R.id.game_tab_download, mDownloadFragment).commit();
		}

		mMoreMenu = (MoreMenu) LayoutInflater.from(this).inflate(R.layout.more_menu_content, null);
		mMoreMenu.setMoreMenuEventListener(this);
	}

	/** gameId comes as a String from the screens and as an int from the new-strategy notification. */
	private void readExtras(Intent i) {
		Bundle extras = i.getExtras() == null ? new Bundle() : i.getExtras();
		mTitle = extras.getString("title");
		mUrl = extras.getString("url");
		mPkgName = extras.getString("packageName");
		Object id = extras.get("gameId");
		mGameId = id == null ? null : String.valueOf(id);
		mNeedStartActivity = extras.getBoolean("need_start_activity", false);
	}

	public String getGameId() {
		return mGameId;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_SEARCH, 0, R.string.overlay_search).setIcon(R.drawable.braroza_woda_icon_blue_top_bar_find_nor_btn)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(0, MENU_MORE, 1, R.string.game_tab_more).setIcon(R.drawable.woda_topbar_more_menu_btn_selector)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		case MENU_SEARCH:
			// The game's own search: SearchWindow without its status bar, results opened as an activity.
			FloatWindowService.show(this, SearchWindow.class, 1);
			Bundle data = new Bundle();
			data.putString("gameId", mGameId);
			data.putBoolean("needStatusBar", false);
			FloatWindowService.sendData(this, SearchWindow.class, 1, 1, data, FloatWindowService.class, 0);
			return true;
		case MENU_MORE:
			if (mMoreMenu.isShowing()) {
				mMoreMenu.dismiss();
			} else {
				View anchor = findViewById(R.id.game_tab_tabs);
				mMoreMenu.showMoreMenuPopupWindow(anchor, 0, 0);
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {
		// Opened from a shortcut or a notification, the app's main screen comes next.
		if (mNeedStartActivity) {
			startActivity(new Intent(this, MainTabActivity.class));
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMoreMenu.dismiss();
		mWebview.onDestroy();
	}

	@Override
	public void onStateChange(int state) {
	}

	@Override
	public void onItemClick(View v, int position) {
		mMoreMenu.dismiss();
		switch (position) {
		case 0:
			BraroZaApi.getInstance(this).reportAction(1.0f, "GameTabActivity", "ACTION_DOWNLOAD_GAME", 0, "" + GlobalData.m_appId);
			Logic.downApk(this, mPkgName);
			break;
		case 1:
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("text/*");
			i.putExtra(Intent.EXTRA_SUBJECT, "");
			i.putExtra(Intent.EXTRA_TEXT, getString(R.string.braroza_woda_menu_share_content)
					+ getString(R.string.braroza_woda_menu_share_download_link));
			startActivity(Intent.createChooser(i, getString(R.string.menu_shard)));
			break;
		case 2:
			BraroZaApi.getInstance(this).reportAction(1.0f, "GameTabActivity", "ACTION_DOWNLOAD_TREK", 0, "" + GlobalData.m_appId);
			onPrepareDownload();
			break;
		case 3:
			addShortcut();
			break;
		default:
			break;
		}
	}

	private void onPrepareDownload() {
		String type = Tool.getNetWorkType();
		GuideBaseUI baseUi = new GuideBaseUI(this);
		if ("none".equals(type)) {
			baseUi.showTip(getString(R.string.game_tab_no_network));
		} else if (!"wifi".equals(type)) {
			baseUi.showConfirm(getString(R.string.menu_download_offline), getString(R.string.game_tab_not_wifi),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == DialogInterface.BUTTON_POSITIVE) {
								downloadGuides();
							}
						}
					});
		} else {
			downloadGuides();
		}
	}

	/** Asks the server for the game's zips and hands them to the download fragment. */
	void downloadGuides() {
		SearchData.getDownloadUrls(Integer.parseInt(mGameId), new AbsResponseListener() {
			@Override
			public void onSuccess(int requestId, JSONObject objResult) {
				try {
					JSONArray list = objResult.getJSONArray("list");
					JSONArray sizeList = objResult.getJSONArray("sizeList");
					DownloadGuide[] guides = new DownloadGuide[list.length()];
					for (int i = 0; i < list.length(); i++) {
						guides[i] = new DownloadGuide();
						guides[i].url = list.optString(i);
						guides[i].size = sizeList.optLong(i);
					}
					mDownloadFragment.download(objResult.optLong("totalSize"), guides);
				} catch (JSONException e) {
					LogUtil.e("GameTabActivity", "parse json error", e);
					Toast.makeText(getApplicationContext(), R.string.game_tab_bad_list, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(int requestId, int errorCode, String message, JSONObject objResult) {
				// the request has no screen of its own: the tip (the server's message) goes on this one
				setContext(GameTabActivity.this);
				super.onError(requestId, errorCode, message, objResult);
			}
		});
	}

	private void addShortcut() {
		Intent shortcut = new Intent(getApplicationContext(), BootupActivity.class);
		shortcut.putExtra("action", BootupActivity.ACTION_TOTO_GAME_TAB_ACT);
		shortcut.putExtra("gameId", mGameId);
		shortcut.putExtra("title", mTitle);
		shortcut.putExtra("url", mUrl);
		shortcut.putExtra("packageName", mPkgName);
		shortcut.putExtra("need_start_activity", true);
		Parcelable icon = Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.braroza_woda_logo_square);
		Intent add = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		add.putExtra("duplicate", false);
		add.putExtra(Intent.EXTRA_SHORTCUT_NAME, mTitle + "攻略");
		add.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		add.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut);
		sendBroadcast(add);
		BraroZaApi.getInstance(this).reportAction(1.0f, "GameTabActivity", "ACTION_SHORT_CUT", 0, "" + GlobalData.m_appId);
		Toast.makeText(getApplicationContext(), R.string.toast_str_shortcut, Toast.LENGTH_SHORT).show();
	}

	private class TitleAdapter implements TabsAdapter {
		@Override
		public View getView(int position) {
			ViewPagerTabButton tab = (ViewPagerTabButton) getLayoutInflater().inflate(R.layout.tab_fixed, null);
			tab.setText(position == 0 ? R.string.tab_title_homepage : R.string.tab_title_fav);
			return tab;
		}
	}

	private class PagerAdapter extends FragmentPagerAdapter {
		PagerAdapter() {
			super(getSupportFragmentManager());
		}

		@Override
		public Fragment getItem(int position) {
			return position == 0 ? new StrategyPageFragment() : mFavFragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object item = super.instantiateItem(container, position);
			if (position == 1) {
				mFavFragment = (GameFavItemFragment) item;
				mFavFragment.setGameId(mGameId);
			}
			return item;
		}

		@Override
		public int getCount() {
			return 2;
		}
	}

	/** The strategy page: the activity's web view. */
	public static class StrategyPageFragment extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View web = ((GameTabActivity) getActivity()).mWebview;
			if (web.getParent() != null) {
				((ViewGroup) web.getParent()).removeView(web);
			}
			return web;
		}
	}
}
