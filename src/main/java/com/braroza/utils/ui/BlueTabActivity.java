/*
 * Hosts a tabbed screen: a pager of the fragments in mFragments, a fixed tab strip labelled from
 * mTitles, and a top bar whose back button finishes the activity by default. Subclasses fill both
 * lists and then call init after onCreate has set the layout, because init looks up views in that
 * layout and both adapters read the lists on demand.
 */
package com.braroza.utils.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;

import com.astuetz.viewpager.extensions.FixedTabsView;
import com.astuetz.viewpager.extensions.TabsAdapter;
import com.astuetz.viewpager.extensions.ViewPagerTabButton;
import com.braroza.guide.R;
import com.braroza.guide.ui.AngryActionbar;

import java.util.ArrayList;

public class BlueTabActivity extends AngryActionbar {
	/**
	 * Builds one tab button for each pager position. A position past the end of mTitles gets a tab
	 * with no label set.
	 */
	public class FixedTabsAdapter implements TabsAdapter {
		private Activity mContext;

		public FixedTabsAdapter(Activity ctx) {
			mContext = ctx;
		}

		@Override
		public View getView(int position) {
			final ViewPagerTabButton tab = (ViewPagerTabButton) mContext
					.getLayoutInflater().inflate(R.layout.tab_fixed,
							null);

			if (position < mTitles.size()) {
				tab.setText(mTitles.get(position));
			}


			return tab;
		}
	}

	public class SectionsPagerAdapter extends FragmentPagerAdapter {
		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {


			return mFragments.get(position);
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The labels shown on the tabs come from FixedTabsAdapter.getView, so no page title is
			// supplied here.
			return "";
		}
	}

	private SectionsPagerAdapter mSectionsPagerAdapter;

	private ViewPager mViewPager;

	protected ArrayList<Fragment> mFragments;
	protected ArrayList<String> mTitles;
	protected FixedTabsView mFixedTabs;
	protected BrarozaBlueTopbar mTopBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.braroza_tab_temp);
	}

	/**
	 * The lookups only find views once setContentView has run in onCreate. Before that they return
	 * null and the calls on them fail.
	 */
	public void init() {

		initTab();
		setupTopBar();
	}

	private void setupTopBar() {
		mTopBar = (BrarozaBlueTopbar) findViewById(R.id.main_top_bar);
		ImageButton view = (ImageButton) findViewById(R.id.ll_top_bar_left_back);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackBtnClick();
			}
		});
	}

	protected void enableTopBar() {

	}

	/**
	 * Override this to change what the top bar's back button does.
	 */
	protected void onBackBtnClick() {
		finish();
	}

	private void initTab() {
		// The pager is created and given its adapter first, so that setViewPager binds the tab
		// strip to a pager that is ready.
		initViewPager();
		mFixedTabs = (FixedTabsView) findViewById(R.id.main_tabs);
		FixedTabsAdapter mFixedTabsAdapter = new FixedTabsAdapter(this);
		mFixedTabs.setAdapter(mFixedTabsAdapter);
		mFixedTabs.setViewPager(mViewPager);
	}

	private void initViewPager() {
		mViewPager = (ViewPager) findViewById(R.id.main_tab_pager);
		mSectionsPagerAdapter = new SectionsPagerAdapter(
				getSupportFragmentManager());
		mViewPager.setAdapter(mSectionsPagerAdapter);
		mViewPager.setCurrentItem(0);
		mViewPager.setPageMargin(0);
	}
}
