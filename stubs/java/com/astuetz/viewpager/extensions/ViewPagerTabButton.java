// Stand-in for the ViewPagerTabButton of astuetz's ViewPagerExtensions (no Maven artifact):
// a tab's label, own code.
package com.astuetz.viewpager.extensions;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ViewPagerTabButton extends TextView {
	public ViewPagerTabButton(Context context) {
		super(context);
	}

	public ViewPagerTabButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
