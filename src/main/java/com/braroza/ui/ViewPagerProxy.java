/*
 * A ViewPager that turns the two caught exceptions from touch interception into a plain "not
 * intercepted" result.
 */
package com.braroza.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ViewPagerProxy extends ViewPager {

	// called by xml file
	public ViewPagerProxy(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

	public ViewPagerProxy(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Stays false when the superclass throws, so the event goes on to child views instead of
		// crashing.
		boolean bRet = false;
		try {
			bRet = super.onInterceptTouchEvent(event);
		} catch (IllegalArgumentException e) {
		} catch (ArrayIndexOutOfBoundsException e) {
		}
		return bRet;
	}
}
