/*
 * A small menu that shows in a popup window anchored below another view and offers four tappable
 * items. After inflation each item view gets its label, its icon, an Integer tag from 0 to 3 and
 * one shared click listener. The popup is built on the first show and then reused. Showing or
 * dismissing the menu through this class reports OPEN or CLOSE to the listener. Tapping an item
 * closes the popup and passes the item's tag to onItemClick as its index.
 */
package com.braroza.utils.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.braroza.guide.GuideApplication;
import com.braroza.guide.R;

public class MoreMenu extends LinearLayout {
	/**
	 * Null until the first showMoreMenuPopupWindow call, then kept and reused, so later shows keep
	 * the first measured size.
	 */
	private PopupWindow mMoreMenuPopupWindow;

	private MoreMenuEventListener mMoreMenuEventListener;

	public MoreMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMoreMenuEventListener(MoreMenuEventListener listener) {
		this.mMoreMenuEventListener = listener;
	}

	/**
	 * Callback for the host. OPEN and CLOSE are the only values this class passes to
	 * onStateChange.
	 */
	public interface MoreMenuEventListener {
		public static final int OPEN = 1;
		public static final int CLOSE = 2;

		/**
		 * 点击项触发事件
		 */
		public void onItemClick(View view, int index);

		/**
		 * 打开关闭事件
		 * 
		 * @see {@link MoreMenuEventListener#OPEN}
		 * @see {@link MoreMenuEventListener#CLOSE}
		 */
		public void onStateChange(int state);
	}

	/**
	 * Runs once the child views are inflated, which is why the four items and the divider can be
	 * looked up here and not in the constructor.
	 */
	@Override
	protected void onFinishInflate() {
		ItemClickListener click = new ItemClickListener();

		View item0 = findViewById(R.id.more_menu_item_0);
		View item1 = findViewById(R.id.more_menu_item_1);
		View item2 = findViewById(R.id.more_menu_item_2);
		View item3 = findViewById(R.id.more_menu_item_3);

		View div1 = findViewById(R.id.more_menu_div_1);

		item0.setOnClickListener(click);
		item1.setOnClickListener(click);
		item2.setOnClickListener(click);
		item3.setOnClickListener(click);

		// The first item and its divider are set visible only when the flag is true; otherwise
		// they keep the visibility the layout gives them.
		if (GuideApplication.CAN_DOWNLOAD_GAME) {
			item0.setVisibility(View.VISIBLE);
			div1.setVisibility(View.VISIBLE);
		}

		initMoreMenuItemView(item0, R.string.menu_download_game, R.drawable.woda_topbar_common_icon_download, 0);
		initMoreMenuItemView(item1, R.string.menu_shard, R.drawable.woda_topbar_common_icon_share, 1);
		initMoreMenuItemView(item2, R.string.menu_download_offline, R.drawable.woda_topbar_common_icon_nowifi, 2);
		initMoreMenuItemView(item3, R.string.menu_add_shortcut, R.drawable.woda_topbar_common_icon_shortcut, 3);
	}

	/**
	 * The tag is stored as an autoboxed Integer, which ItemClickListener later casts back to get
	 * the index, for example 2 for the offline-download item.
	 */
	private void initMoreMenuItemView(View view, int textRes, int drawableRes, int tag) {
		view.setTag(tag);
		TextView tv = (TextView) view.findViewById(R.id.more_menu_item_text);
		ImageView img = (ImageView) view.findViewById(R.id.more_menu_item_img);

		tv.setText(textRes);
		img.setImageResource(drawableRes);
	}

	private void createHideMenuPopupWindow() {
		// A zero MeasureSpec means UNSPECIFIED, so the view measures to its natural content size,
		// and that size becomes the popup's width and height.
		measure(0, 0);

		mMoreMenuPopupWindow = new PopupWindow(this, getMeasuredWidth(), getMeasuredHeight());
		mMoreMenuPopupWindow.setOutsideTouchable(true);
		mMoreMenuPopupWindow.setTouchable(true);
		mMoreMenuPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_FROM_FOCUSABLE);
		mMoreMenuPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	public void showMoreMenuPopupWindow(View view, int xOffset, int yOffset) {
		if (mMoreMenuPopupWindow == null) {
			createHideMenuPopupWindow();
		}

		// The guard stops repeated calls from showing twice or sending duplicate OPEN events.
		if (!mMoreMenuPopupWindow.isShowing()) {
			mMoreMenuPopupWindow.showAsDropDown(view, xOffset, yOffset);
			if (mMoreMenuEventListener != null) {
				mMoreMenuEventListener.onStateChange(MoreMenuEventListener.OPEN);
			}
		}
	}

	// if menu is showing , then dismiss it ,esle nop
	public void dismiss() {
		if (mMoreMenuPopupWindow != null && mMoreMenuPopupWindow.isShowing()) {
			mMoreMenuPopupWindow.dismiss();
			if (mMoreMenuEventListener != null) {
				mMoreMenuEventListener.onStateChange(MoreMenuEventListener.CLOSE);
			}
		}
	}

	public void toggle() {
	}

	/**
	 * Reports false before the popup has ever been created.
	 */
	public boolean isShowing() {
		return mMoreMenuPopupWindow == null ? false : mMoreMenuPopupWindow.isShowing();
	}

	private class ItemClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Closes the popup directly instead of through dismiss(), so the listener gets no
			// CLOSE event for an item tap.
			mMoreMenuPopupWindow.dismiss();

			// Views without a tag give null here, and the index check then skips the callback.
			Integer index = (Integer) v.getTag();
			if (mMoreMenuEventListener != null && index != null) {
				mMoreMenuEventListener.onItemClick(v, index);
			}
		}
	}

}
