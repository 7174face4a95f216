package com.braroza.guide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braroza.guide.ui.GameTabActivity;
import com.braroza.guide.ui.MainTabActivity;
import com.braroza.guide.utils.SingleVersionHelper;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * The first-run guide: a few pages to swipe through, then Start goes on to the main screen (the
 * game's tab screen in the single version), with the extras that came in.
 */
public class RookieGuide extends Activity {

	private static final int[] PAGES = { R.string.rookie_page_1, R.string.rookie_page_2, R.string.rookie_page_3 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rookie_guide);
		ViewPager pager = (ViewPager) findViewById(R.id.rookie_pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return PAGES.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				TextView page = (TextView) getLayoutInflater().inflate(R.layout.rookie_guide_page, container, false);
				page.setText(PAGES[position]);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		((CirclePageIndicator) findViewById(R.id.rookie_indicator)).setViewPager(pager);
		findViewById(R.id.rookie_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				start();
			}
		});
	}

	private void start() {
		Class<?> next = SingleVersionHelper.isSingleVersion(getApplicationContext()) ? GameTabActivity.class
				: MainTabActivity.class;
		Intent i = new Intent(this, next);
		Bundle b = getIntent().getExtras();
		if (b != null) {
			i.putExtras(b);
		}
		i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}
}
