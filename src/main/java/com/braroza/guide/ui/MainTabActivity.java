package com.braroza.guide.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.braroza.guide.Logic;
import com.braroza.guide.R;
import com.braroza.utils.ui.BlueTabActivity;

import java.util.ArrayList;

/**
 * The main screen: the strategy grids, the favourites, the full version and the root guide, one
 * tab each under the blue top bar.
 */
public class MainTabActivity extends BlueTabActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFragments = new ArrayList<Fragment>();
		mTitles = new ArrayList<String>();
		addTab(new PageGuideFragment(), R.string.main_tab_guide);
		addTab(new FavListFragment(), R.string.main_tab_fav);
		addTab(new FullVersionFragment(), R.string.main_tab_full);
		addTab(new RootFragmentMain(), R.string.main_tab_root);
		init();
		mTopBar.setTitle(getString(R.string.app_name));
	}

	private void addTab(Fragment fragment, int titleRes) {
		mFragments.add(fragment);
		mTitles.add(getString(titleRes));
	}

	/** The main screen is the last one: back leaves the app. */
	@Override
	protected void onBackBtnClick() {
		Logic.exitApp(this);
	}

	@Override
	public void onBackPressed() {
		Logic.exitApp(this);
	}
}
