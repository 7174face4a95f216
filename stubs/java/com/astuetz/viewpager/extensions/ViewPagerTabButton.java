// Stand-in for ViewPagerExtensions' ViewPagerTabButton, which no registry serves: the button of
// one tab, inflated from layout tab_fixed; FixedTabsView marks the current one selected.
package com.astuetz.viewpager.extensions;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ViewPagerTabButton extends Button {

	public ViewPagerTabButton(Context context) {
		super(context);
	}

	public ViewPagerTabButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
