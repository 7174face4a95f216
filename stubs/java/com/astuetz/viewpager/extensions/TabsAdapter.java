// Stand-in for the TabsAdapter of astuetz's ViewPagerExtensions (no Maven artifact):
// the members that this app calls, own code.
package com.astuetz.viewpager.extensions;

import android.view.View;

public interface TabsAdapter {
	View getView(int position);
}
