/*
 * A top bar layout with a title and a back button, both looked up when the layout finishes
 * inflating. enableStatusBar shows a status strip; tapping it finishes the given activity and
 * broadcasts "action_braroza_back_to_game". The same method registers a receiver for that action
 * which finishes the activity, so every activity that enabled the strip closes when any one strip
 * is tapped. onDestroy with the same activity unregisters that receiver.
 */
package com.braroza.utils.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braroza.R;

/**
 * 普通Topbar
 * 
 */
@SuppressLint("ResourceAsColor")
public class NormalTopbar extends LinearLayout {
	private View mStatusBar;

	/**
	 * Non-null only between enableStatusBar and onDestroy.
	 */
	private BroadcastReceiver mReceiver;

	public TextView mTitleView;

	private ImageButton back;

	public NormalTopbar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 启用状态栏
	 */
	public void enableStatusBar(final Activity ac) {
		mStatusBar = findViewById(R.id.braroza_id_status_bar);
		mStatusBar.setVisibility(VISIBLE);
		View backGame = mStatusBar.findViewById(R.id.braroza_id_status_bar_text);

		View.OnClickListener onBarClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ac.finish();
				// The tapping activity's own receiver also gets this broadcast, so it is finished
				// both directly and by its receiver.
				Intent intent = new Intent("action_braroza_back_to_game");
				v.getContext().sendBroadcast(intent);
			}
		};

		backGame.setOnClickListener(onBarClickListener);
		mStatusBar.setOnClickListener(onBarClickListener);

		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("action_braroza_back_to_game")) {
					ac.finish();
				}
			}
		};

		// Registered on the view's context, which onDestroy expects to be the same activity it is
		// given.
		getContext().registerReceiver(mReceiver, new IntentFilter("action_braroza_back_to_game"));
	}

	/**
	 * Clearing the field lets a second call do nothing, since unregistering a receiver that is not
	 * registered throws IllegalArgumentException.
	 */
	public void onDestroy(Activity ac) {
		if (mReceiver != null) {
			ac.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}

	/**
	 * The back button first gets a listener that does nothing; activateBackView replaces it with
	 * one that finishes the activity.
	 */
	private void initView() {
		mTitleView = (TextView) findViewById(R.id.bar_title);
		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
			}
		};

		back = (ImageButton) findViewById(R.id.ll_top_bar_left_back);
		back.setOnClickListener(onClickListener);
	}

	/**
	 * Needs onFinishInflate to have run so that back is set.
	 */
	public void setBackBarResource(int rId) {
		back.setImageResource(rId);
	}

	@Override
	protected void onFinishInflate() {
		// Runs before the super call, so the title and back views are set before any inflate
		// handling in the base class.
		initView();
		super.onFinishInflate();
	}

	public void activateBackView(final Activity ac) {
		if (back != null) {
			View.OnClickListener onClickListener = new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					ac.finish();
				}
			};

			back.setOnClickListener(onClickListener);
		}
	}

	/**
	 * Returns null when the layout has no back button or inflation has not finished.
	 */
	public View getBackView() {
		if (back != null) {
			return back;
		}
		return null;
	}

	/**
	 * 点击触发,当主动点击下载
	 */
	public interface OnDownloadBtnClickListener {
		/**
		 * 点击触发
		 */
		void onClick(View view);
	}

	/**
	 * 搜索框获取或者失去焦点触发
	 */
	public interface OnSearchInputFocusListener {
		/**
		 * 搜索框获取或者失去焦点触发
		 * 
		 * @param v
		 * @param hasFocus
		 *            获取为true,失去为false
		 */
		void onFocus(View v, boolean hasFocus);
	}

	public void setTitle(CharSequence text) {
		if (mTitleView != null) {
			mTitleView.setText(text);
		}
	}

	public boolean titleVisible() {
		// Unlike setTitle, there is no null check, so this needs bar_title to have been found at
		// inflation.
		return mTitleView.getVisibility() == View.VISIBLE;
	}

}
