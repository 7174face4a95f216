package com.braroza.component.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Pull-to-refresh around a ListView: ready to pull down when the first item is fully shown, up
 * when the last one is; tells an OnLastItemVisibleListener when the list is scrolled to its end.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {

	private OnLastItemVisibleListener mOnLastItemVisibleListener;
	private boolean mLastItemVisible;
	private boolean mShowIndicator = true;
	private View mEmptyView;
	private LoadingLayout mListHeader;

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		InternalListView lv = new InternalListView(context, attrs);
		lv.setId(android.R.id.list);
		lv.setOnScrollListener(this);
		// The list's first row (position 0, so callers map position p to item p - 1): a header that
		// shows a refresh started from the top within the list, hidden otherwise.
		mListHeader = new LoadingLayout(context);
		mListHeader.setVisibility(View.GONE);
		FrameLayout frame = new FrameLayout(context);
		frame.addView(mListHeader, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lv.addHeaderView(frame, null, false);
		return lv;
	}

	@Override
	protected boolean onRefreshShownInView(boolean refreshing) {
		if (refreshing && getCurrentMode() == Mode.PULL_DOWN_TO_REFRESH) {
			mListHeader.refreshing();
			mListHeader.setVisibility(View.VISIBLE);
			getRefreshableView().setSelection(0);
			return true;
		}
		mListHeader.reset();
		mListHeader.setVisibility(View.GONE);
		return false;
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView lv = getRefreshableView();
		if (lv.getCount() == 0 || lv.getChildCount() == 0) {
			return true;
		}
		return lv.getFirstVisiblePosition() == 0 && lv.getChildAt(0).getTop() >= lv.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullUp() {
		ListView lv = getRefreshableView();
		int count = lv.getCount();
		if (count == 0 || lv.getChildCount() == 0) {
			return true;
		}
		View last = lv.getChildAt(lv.getChildCount() - 1);
		return lv.getLastVisiblePosition() == count - 1 && last.getBottom() <= lv.getHeight() - lv.getPaddingBottom();
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		mOnLastItemVisibleListener = listener;
	}

	public void setShowIndicator(boolean show) {
		mShowIndicator = show;
	}

	public boolean getShowIndicator() {
		return mShowIndicator;
	}

	/** Shows emptyView in the list's place while the adapter is empty. */
	public final void setEmptyView(View emptyView) {
		if (mEmptyView != null && mEmptyView.getParent() == this) {
			removeViewInLayout(mEmptyView);
		}
		if (emptyView != null) {
			ViewParent parent = emptyView.getParent();
			if (parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(emptyView);
			}
			((EmptyViewMethodAccessor) getRefreshableView()).setEmptyViewInternal(emptyView);
			ViewGroup.LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f);
			addViewInLayout(emptyView, indexOfChild(getRefreshableView()) + 1, lp, true);
		}
		mEmptyView = emptyView;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		mLastItemVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && mLastItemVisible && mOnLastItemVisibleListener != null) {
			mOnLastItemVisibleListener.onLastItemVisible();
		}
	}

	class InternalListView extends ListView implements EmptyViewMethodAccessor {

		public InternalListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setEmptyView(View emptyView) {
			PullToRefreshListView.this.setEmptyView(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}
	}
}
