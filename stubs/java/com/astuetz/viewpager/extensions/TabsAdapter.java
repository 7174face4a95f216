// Stand-in for ViewPagerExtensions' TabsAdapter (com.astuetz.viewpager.extensions), which no
// registry serves: the view of each tab, asked for by FixedTabsView once per pager page.
package com.astuetz.viewpager.extensions;

import android.view.View;

public interface TabsAdapter {
	View getView(int position);
}
