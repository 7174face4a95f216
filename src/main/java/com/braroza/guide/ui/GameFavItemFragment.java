/*
 * Lists the favorites saved for one game through the AbsFavoriteFragment hooks getFavoriteDatas
 * and getItemView. setGameId must be called before data is loaded. Rows are plain TextViews built
 * in code, with alternating backgrounds and the FavData stored as the tag. Tapping a row opens the
 * strategy page in GuideDownloadActivity when the fragment has an activity, and otherwise in a
 * floating GameNormalWindow.
 */
package com.braroza.guide.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.braroza.GlobalData;
import com.braroza.floatwindows.FloatWindowService;
import com.braroza.guide.R;
import com.braroza.guide.data.FavData;
import com.braroza.guide.data.FavItem;
import com.braroza.guide.utils.FavoriteHelper;
import com.braroza.service.GameProcessMonitorTask;
import com.braroza.webview.ui.GuideDownloadActivity;

import java.util.Collections;
import java.util.List;

public class GameFavItemFragment extends
		AbsFavoriteFragment<FavData> implements View.OnClickListener {

	private String gameId;
	/**
	 * Sizes are in dp and converted to pixels with getDP. For example, at density 2.0 the 55 dp
	 * row height becomes 110 px.
	 */
	private int itemHeight = 55;
	private int itemMargin = 30;
	private int textSize = 10;
	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	private float getDP() {
		return getFragmentContext().getResources().getDisplayMetrics().density;
	}

	@Override
	int getLayoutRes() {
		return R.layout.fav_item_list_fragment_layout;
	}

	/**
	 * Returns an empty list when there is no FavItem for the game or it has no items, so the
	 * adapter never receives null.
	 */
	@Override
	List<FavData> getFavoriteDatas() {
		List<FavData> data = Collections.emptyList();
		FavItem favItem = FavoriteHelper.getInstance().getFavItem(gameId,
				getFragmentContext());
		if (null != favItem && null != favItem.items) {
			data = favItem.items;
		}
		return data;
	}

	@Override
	View getItemView(View convertView, FavData fav, int position) {
		if (null == convertView) {
			convertView = genItemTextView();
		}
		TextView item = (TextView) convertView;
		item.setText(fav.title);
		item.setOnClickListener(this);
		item.setTag(fav);
		// Even positions get the white background and odd positions the grey one. For example, row
		// 0 is white, row 1 grey and row 2 white.
		if (position % 2 == 0) {
			item.setBackgroundResource(R.drawable.favorite_list_item_white_bg);
		} else {
			item.setBackgroundResource(R.drawable.favorite_list_item_grey_bg);
		}
		return convertView;
	}

	/**
	 * Only called when there is no view to reuse. The row height and left padding are converted
	 * from dp once per created view.
	 */
	private TextView genItemTextView() {
		TextView tv = new TextView(getFragmentContext());
		int height = (int) (itemHeight * getDP());
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT, height);
		tv.setLayoutParams(params);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setPadding((int) (itemMargin * getDP()), 0, 0, 0);
		tv.setTextColor(Color.BLACK);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		return tv;
	}

	/**
	 * When getActivity() is null, the prepared Intent is not used and the page opens in a floating
	 * window instead.
	 */
	private void openStrategyPage(FavData fav) {
		Intent intent = new Intent();
		intent.putExtra("strategyUrl", fav.url);
		intent.putExtra("title", "攻略详情");
		intent.putExtra("isList", fav.strategyType);
		intent.putExtra("fullScrean", true);
		intent.setClass(getFragmentContext(),
				GuideDownloadActivity.class);
		if(getActivity() == null) {
			openWindow(getFragmentContext(),fav);
		} else {
			getFragmentContext().startActivity(intent);
		}
		

	}

	/**
	 * Shows the normal window under the id given by GameProcessMonitorTask, then sends it the
	 * bundle with flag 1 as if from GameTabWindow 0. A non-zero flag makes that window show its
	 * return bar, and isList "false" turns off pull-to-refresh.
	 */
	private void openWindow(Context context ,FavData fav) {
		Bundle bundle = new Bundle();
		bundle.putString("gameId",fav.gameId);
		bundle.putString("url",fav.url);
		bundle.putString("title",fav.title);
		bundle.putString("icon", fav.thumb);
		bundle.putString("isList","false");

		int normalWindowID = GameProcessMonitorTask.getNormalWindowID();
		FloatWindowService.show(GlobalData.sApplication,GameNormalWindow.class, normalWindowID);
		FloatWindowService.sendData(GlobalData.sApplication,GameNormalWindow.class,normalWindowID,1,bundle,GameTabWindow.class,0);
	}

	@Override
	public void onClick(View v) {
		// Views without a FavData tag are ignored.
		FavData tag = (FavData) v.getTag();
		if (null != tag) {
			openStrategyPage(tag);
		}
	}
}
