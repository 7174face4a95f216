/*
 * A LinearLayout that ignores its orientation and places its non-GONE children itself, in a grid
 * of at most two columns with a gap in pixels between cells. onLayout sizes the cells from the
 * measured size and the count of visible children. setChildVisible and setChildGone choose which
 * children are visible, and addNewView tops the child count up to four ImageViews.
 */
package com.braroza.utils.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class BrarozaImageView extends LinearLayout {

	private Context context;

	/**
	 * Pixel gap between cells, both across and down.
	 */
	private int gap = 2;

	public BrarozaImageView(Context context) {
		super(context);
		this.context = context;
	}

	public BrarozaImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int startLeft = getPaddingLeft();
		int startTop = getPaddingTop();
		int visibilityChildCount = getVisibilityChildCount();
		int mHeight = getMeasuredHeight();
		int mWidth = getMeasuredWidth();
		// One visible child fills a single cell; two give two columns and two half-height rows,
		// with startTop moved so the single row is centred; three or four give a 2x2 grid.
		int rows = visibilityChildCount == 1 ? 1 : 2;
		int col = visibilityChildCount > 1 ? 2 : 1;
		int defWidth = (mWidth - getPaddingLeft() - getPaddingRight() - (col == 1 ? 0 : gap)) / col;
		int defHeight = (mHeight - getPaddingBottom() - getPaddingTop() - (rows == 1 ? 0 : gap)) / rows;
		if (visibilityChildCount == 2) {
			startTop = (mHeight - defHeight) / 2;
		}
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View childView = getChildAt(i);
			if (childView.getVisibility() != View.GONE) {
				// The bottom edge uses defWidth, so each cell is a square as wide as a column;
				// defHeight only sets the step between rows.
				childView.layout(startLeft, startTop, startLeft + defWidth, startTop + defWidth);
				startLeft += defWidth + gap;
				// Wrapping uses the child index, GONE children included: with four visible
				// children, rows break after children 1 and 3.
				if ((i + 1) % 2 == 0) {
					startTop += defHeight + gap;
					startLeft = getPaddingLeft();
				}
			}
		}
	}
	
	/**
	 * Hides the last showCount children and shows the rest, with showCount clamped to
	 * 0..childCount; with 4 children and showCount 1, child 3 is GONE and children 0 to 2 are
	 * visible.
	 */
	public void setChildGone(int showCount) {
		int childCount = getChildCount();
		if (showCount > childCount) {
			showCount = childCount;
		}
		if (showCount < 0) {
			showCount = 0;
		}
		for (int i = childCount - 1; i >= 0; i--) {
			View childView = getChildAt(i);
			if (i >= childCount - showCount) {
				if (childView.getVisibility() != View.GONE) {
					childView.setVisibility(View.GONE);
				}
			} else {
				if (childView.getVisibility() != View.VISIBLE) {
					childView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * 设置图像控件的可见个数
	 * 
	 * @param visibilityCount
	 *            可见的个数
	 */
	public void setChildVisible(int visibilityCount) {
		// Shows the first visibilityCount children and hides the rest, with the count clamped to
		// 0..childCount.
		int childCount = getChildCount();
		if (visibilityCount > childCount) {
			visibilityCount = childCount;
		}
		if (visibilityCount < 0) {
			visibilityCount = 0;
		}
		for (int i = 0; i < childCount; i++) {
			View childView = getChildAt(i);
			if (i < visibilityCount) {
				if (childView.getVisibility() != View.VISIBLE) {
					childView.setVisibility(View.VISIBLE);
				}
			} else {
				if (childView.getVisibility() != View.GONE) {
					childView.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * The loop runs (visibilityCount + num) = 4 - childCount times, so the child count always ends
	 * at four: one child and any count up to 4 adds three ImageViews. Counts above 4, or an
	 * existing four children, add nothing.
	 */
	public void addNewView(int visibilityCount) {
		int childCount = getChildCount();
		if (visibilityCount <= 4) {
			if (childCount == 4) {
				return;
			} else {
				int num = 4 - (childCount + visibilityCount);
				for (int i = 0; i < visibilityCount + num; i++) {
					ImageView iv = new ImageView(context);
					iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
					addView(iv);
				}
			}
		}
	}

	/**
	 * 返回view中已经可以显示的子控件个数
	 * 
	 * @return 可显示的子控件总数
	 */
	private int getVisibilityChildCount() {
		int size = 0;
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View childView = getChildAt(i);
			if (childView.getVisibility() != View.GONE) {
				size++;
			}
		}
		return size;
	}

}
