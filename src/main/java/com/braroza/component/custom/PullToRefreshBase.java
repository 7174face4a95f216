package com.braroza.component.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.braroza.R;

/**
 * A vertical layout of a header, the wrapped view T and a footer. When T is at its top (or
 * bottom) and the mode allows it, pulling shows the header (braroza_pull_to_refresh_header);
 * releasing it past the header's height starts a refresh, which onRefreshComplete ends. Styled
 * by the kala* attributes (kalaMode, kalaHeaderBackground, kalaHeaderTextColor,
 * kalaAdapterViewBackground). Views added to it go into T when T is a ViewGroup.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout implements IPullToRefresh<T> {

	static final float FRICTION = 2.0f;

	public static enum Mode {
		DISABLED(0x0), PULL_DOWN_TO_REFRESH(0x1), PULL_UP_TO_REFRESH(0x2), BOTH(0x3);

		final int mIntValue;

		Mode(int value) {
			mIntValue = value;
		}

		static Mode mapIntToValue(int value) {
			for (Mode m : values()) {
				if (m.mIntValue == value) {
					return m;
				}
			}
			return PULL_DOWN_TO_REFRESH;
		}

		boolean canPullDown() {
			return this == PULL_DOWN_TO_REFRESH || this == BOTH;
		}

		boolean canPullUp() {
			return this == PULL_UP_TO_REFRESH || this == BOTH;
		}
	}

	public static enum State {
		RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, MANUAL_REFRESHING, OVERSCROLLING
	}

	public static interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public static interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	public static interface OnPullEventListener<V extends View> {
		void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
	}

	public static interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	private T mRefreshableView;
	private LoadingLayout mHeader;
	private LoadingLayout mFooter;
	private Mode mMode = Mode.PULL_DOWN_TO_REFRESH;
	private Mode mCurrentMode;
	private State mState = State.RESET;
	private boolean mIsBeingDragged;
	private float mInitialY, mLastY, mLastX;
	private int mTouchSlop;
	private boolean mOverScrollEnabled = true;
	private boolean mFilterTouchEvents = true;
	private boolean mDisableScrollingWhileRefreshing = true;
	private boolean mShowViewWhileRefreshing = true;
	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;
	private OnPullEventListener<T> mOnPullEventListener;

	public PullToRefreshBase(Context context) {
		super(context);
		init(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
		if (a.hasValue(R.styleable.PullToRefresh_kalaMode)) {
			mMode = Mode.mapIntToValue(a.getInteger(R.styleable.PullToRefresh_kalaMode, 1));
		}
		mHeader = new LoadingLayout(context);
		mFooter = new LoadingLayout(context);
		if (a.hasValue(R.styleable.PullToRefresh_kalaHeaderBackground)) {
			Drawable bg = a.getDrawable(R.styleable.PullToRefresh_kalaHeaderBackground);
			mHeader.setBackgroundDrawable(bg);
			mFooter.setBackgroundDrawable(bg);
		}
		if (a.hasValue(R.styleable.PullToRefresh_kalaHeaderTextColor)) {
			int color = a.getColor(R.styleable.PullToRefresh_kalaHeaderTextColor, 0xff000000);
			mHeader.mText.setTextColor(color);
			mFooter.mText.setTextColor(color);
		}
		mRefreshableView = createRefreshableView(context, attrs);
		if (a.hasValue(R.styleable.PullToRefresh_kalaAdapterViewBackground)) {
			mRefreshableView.setBackgroundDrawable(a.getDrawable(R.styleable.PullToRefresh_kalaAdapterViewBackground));
		}
		a.recycle();

		super.addView(mHeader, -1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		super.addView(mRefreshableView, -1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
		super.addView(mFooter, -1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		updateUIForMode();
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullDown();

	protected abstract boolean isReadyForPullUp();

	/** Children given to this view (e.g. in a layout file) go into the wrapped view. */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (mRefreshableView instanceof ViewGroup) {
			((ViewGroup) mRefreshableView).addView(child, index, params);
		} else {
			throw new UnsupportedOperationException("Refreshable View is not a ViewGroup so can't addView");
		}
	}

	@Override
	public void removeAllViews() {
		if (mRefreshableView instanceof ViewGroup) {
			((ViewGroup) mRefreshableView).removeAllViews();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateUIForMode();
	}

	/** Hides the header and footer above and below the visible area. */
	private void updateUIForMode() {
		int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		mHeader.measure(spec, spec);
		mFooter.measure(spec, spec);
		mHeader.setVisibility(mMode.canPullDown() ? VISIBLE : GONE);
		mFooter.setVisibility(mMode.canPullUp() ? VISIBLE : GONE);
		int top = mMode.canPullDown() ? -mHeader.getMeasuredHeight() : 0;
		int bottom = mMode.canPullUp() ? -mFooter.getMeasuredHeight() : 0;
		setPadding(0, top, 0, bottom);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (!isPullToRefreshEnabled()) {
			return false;
		}
		if (isRefreshing() && mDisableScrollingWhileRefreshing) {
			return true;
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (isReadyForPull()) {
				mLastY = mInitialY = event.getY();
				mLastX = event.getX();
				mIsBeingDragged = false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (isReadyForPull()) {
				float dy = event.getY() - mLastY;
				float dx = Math.abs(event.getX() - mLastX);
				if (Math.abs(dy) > mTouchSlop && (!mFilterTouchEvents || Math.abs(dy) > dx)) {
					if (mMode.canPullDown() && dy >= 1f && isReadyForPullDown()) {
						mCurrentMode = Mode.PULL_DOWN_TO_REFRESH;
						mIsBeingDragged = true;
					} else if (mMode.canPullUp() && dy <= -1f && isReadyForPullUp()) {
						mCurrentMode = Mode.PULL_UP_TO_REFRESH;
						mIsBeingDragged = true;
					}
					mLastY = event.getY();
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			mIsBeingDragged = false;
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isPullToRefreshEnabled()) {
			return false;
		}
		if (isRefreshing() && mDisableScrollingWhileRefreshing) {
			return true;
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (isReadyForPull()) {
				mLastY = mInitialY = event.getY();
				return true;
			}
			return false;
		case MotionEvent.ACTION_MOVE:
			if (mIsBeingDragged) {
				mLastY = event.getY();
				pullEvent();
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (mIsBeingDragged) {
				mIsBeingDragged = false;
				if (mState == State.RELEASE_TO_REFRESH) {
					setState(State.REFRESHING, true);
					callRefreshListener();
				} else {
					setState(State.RESET, false);
				}
				return true;
			}
			break;
		}
		return false;
	}

	private boolean isReadyForPull() {
		return (mMode.canPullDown() && isReadyForPullDown()) || (mMode.canPullUp() && isReadyForPullUp());
	}

	private void pullEvent() {
		int newScroll;
		int itemHeight;
		if (mCurrentMode == Mode.PULL_UP_TO_REFRESH) {
			newScroll = Math.round(Math.max(mInitialY - mLastY, 0) / FRICTION);
			itemHeight = mFooter.getMeasuredHeight();
		} else {
			newScroll = Math.round(Math.min(mInitialY - mLastY, 0) / FRICTION);
			itemHeight = mHeader.getMeasuredHeight();
		}
		scrollTo(0, newScroll);
		if (newScroll != 0) {
			State next = itemHeight < Math.abs(newScroll) ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
			if (next != mState) {
				setState(next, false);
			}
		}
	}

	private void callRefreshListener() {
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		} else if (mOnRefreshListener2 != null) {
			if (mCurrentMode == Mode.PULL_UP_TO_REFRESH) {
				mOnRefreshListener2.onPullUpToRefresh(this);
			} else {
				mOnRefreshListener2.onPullDownToRefresh(this);
			}
		}
	}

	private void setState(State state, boolean doScroll) {
		mState = state;
		LoadingLayout layout = mCurrentMode == Mode.PULL_UP_TO_REFRESH ? mFooter : mHeader;
		switch (state) {
		case RESET:
			mHeader.reset();
			mFooter.reset();
			onRefreshShownInView(false);
			scrollTo(0, 0);
			mCurrentMode = null;
			break;
		case PULL_TO_REFRESH:
			layout.pullToRefresh();
			break;
		case RELEASE_TO_REFRESH:
			layout.releaseToRefresh();
			break;
		case REFRESHING:
		case MANUAL_REFRESHING:
			layout.refreshing();
			if (doScroll && mShowViewWhileRefreshing && !onRefreshShownInView(true)) {
				scrollTo(0, mCurrentMode == Mode.PULL_UP_TO_REFRESH ? mFooter.getMeasuredHeight()
						: -mHeader.getMeasuredHeight());
			}
			break;
		default:
			break;
		}
		if (mOnPullEventListener != null) {
			mOnPullEventListener.onPullEvent(this, mState, mCurrentMode);
		}
	}

	/**
	 * A refresh starts (true) or ends (false). A subclass that shows a running refresh within the
	 * wrapped view itself answers true, and the header is not scrolled into view.
	 */
	protected boolean onRefreshShownInView(boolean refreshing) {
		return false;
	}

	@Override
	public final T getRefreshableView() {
		return mRefreshableView;
	}

	@Override
	public boolean isPullToRefreshOverScrollEnabled() {
		return mOverScrollEnabled;
	}

	@Override
	public void setPullToRefreshOverScrollEnabled(boolean enabled) {
		mOverScrollEnabled = enabled;
	}

	@Override
	public boolean getFilterTouchEvents() {
		return mFilterTouchEvents;
	}

	@Override
	public void setFilterTouchEvents(boolean filterEvents) {
		mFilterTouchEvents = filterEvents;
	}

	@Override
	public boolean isDisableScrollingWhileRefreshing() {
		return mDisableScrollingWhileRefreshing;
	}

	@Override
	public void setDisableScrollingWhileRefreshing(boolean disableScrollingWhileRefreshing) {
		mDisableScrollingWhileRefreshing = disableScrollingWhileRefreshing;
	}

	@Override
	public boolean getShowViewWhileRefreshing() {
		return mShowViewWhileRefreshing;
	}

	@Override
	public void setShowViewWhileRefreshing(boolean show) {
		mShowViewWhileRefreshing = show;
	}

	@Override
	public boolean isPullToRefreshEnabled() {
		return mMode != Mode.DISABLED;
	}

	@Override
	public boolean isRefreshing() {
		return mState == State.REFRESHING || mState == State.MANUAL_REFRESHING;
	}

	@Override
	public State getState() {
		return mState;
	}

	@Override
	public Mode getMode() {
		return mMode;
	}

	@Override
	public void setMode(Mode mode) {
		if (mode != mMode) {
			mMode = mode;
			updateUIForMode();
		}
	}

	@Override
	public Mode getCurrentMode() {
		return mCurrentMode;
	}

	@Override
	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
		mOnRefreshListener2 = null;
	}

	@Override
	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
		mOnRefreshListener = null;
	}

	@Override
	public void setOnPullEventListener(OnPullEventListener<T> listener) {
		mOnPullEventListener = listener;
	}

	@Override
	public void onRefreshComplete() {
		if (isRefreshing()) {
			setState(State.RESET, false);
		}
	}

	@Override
	public void setRefreshing() {
		setRefreshing(true);
	}

	@Override
	public void setRefreshing(boolean doScroll) {
		if (!isRefreshing()) {
			mCurrentMode = mMode.canPullDown() ? Mode.PULL_DOWN_TO_REFRESH : Mode.PULL_UP_TO_REFRESH;
			setState(State.MANUAL_REFRESHING, doScroll);
		}
	}

	@Override
	public void setScrollAnimationInterpolator(Interpolator interpolator) {
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		mHeader.setSubText(label);
		mFooter.setSubText(label);
	}

	@Override
	public void setLoadingDrawable(Drawable drawable) {
		setLoadingDrawable(drawable, Mode.BOTH);
	}

	@Override
	public void setLoadingDrawable(Drawable drawable, Mode mode) {
		if (mode.canPullDown()) mHeader.mImage.setImageDrawable(drawable);
		if (mode.canPullUp()) mFooter.mImage.setImageDrawable(drawable);
	}

	@Override
	public void setPullLabel(CharSequence pullLabel) {
		setPullLabel(pullLabel, Mode.BOTH);
	}

	@Override
	public void setPullLabel(CharSequence pullLabel, Mode mode) {
		if (mode.canPullDown()) mHeader.mPullLabel = pullLabel;
		if (mode.canPullUp()) mFooter.mPullLabel = pullLabel;
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {
		setRefreshingLabel(refreshingLabel, Mode.BOTH);
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel, Mode mode) {
		if (mode.canPullDown()) mHeader.mRefreshingLabel = refreshingLabel;
		if (mode.canPullUp()) mFooter.mRefreshingLabel = refreshingLabel;
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel) {
		setReleaseLabel(releaseLabel, Mode.BOTH);
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel, Mode mode) {
		if (mode.canPullDown()) mHeader.mReleaseLabel = releaseLabel;
		if (mode.canPullUp()) mFooter.mReleaseLabel = releaseLabel;
	}

	/** The header (or footer): the braroza_pull_to_refresh_header layout with its text, image and progress. */
	static class LoadingLayout extends LinearLayout {
		final TextView mText;
		final TextView mSubText;
		final ImageView mImage;
		final ProgressBar mProgress;
		CharSequence mPullLabel, mRefreshingLabel, mReleaseLabel;

		LoadingLayout(Context context) {
			super(context);
			View.inflate(context, R.layout.braroza_pull_to_refresh_header, this);
			mText = (TextView) findViewById(R.id.braroza_id_pull_to_refresh_text);
			mSubText = (TextView) findViewById(R.id.braroza_id_pull_to_refresh_sub_text);
			mImage = (ImageView) findViewById(R.id.braroza_id_pull_to_refresh_image);
			mProgress = (ProgressBar) findViewById(R.id.braroza_id_pull_to_refresh_progress);
			mPullLabel = context.getString(R.string.pull_to_refresh_pull_label);
			mRefreshingLabel = context.getString(R.string.pull_to_refresh_refreshing_label);
			mReleaseLabel = context.getString(R.string.pull_to_refresh_release_label);
			reset();
		}

		void reset() {
			mText.setText(mPullLabel);
			mImage.setVisibility(VISIBLE);
			mProgress.setVisibility(GONE);
		}

		void pullToRefresh() {
			mText.setText(mPullLabel);
		}

		void releaseToRefresh() {
			mText.setText(mReleaseLabel);
		}

		void refreshing() {
			mText.setText(mRefreshingLabel);
			mImage.setVisibility(INVISIBLE);
			mProgress.setVisibility(VISIBLE);
		}

		void setSubText(CharSequence label) {
			mSubText.setText(label);
			mSubText.setVisibility(label == null ? GONE : VISIBLE);
		}
	}
}
