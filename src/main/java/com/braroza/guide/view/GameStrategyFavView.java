package com.braroza.guide.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braroza.guide.R;
import com.braroza.guide.data.FavData;
import com.braroza.guide.data.FavItem;
import com.braroza.universal.utils.ImageLoaderFactory;

/**
 * One game of the favourites list (layout game_strategy_fav): a header with the game's icon and
 * title, and one line per favourite strategy page. A tap on the header or on a line goes to the
 * listener.
 */
public class GameStrategyFavView extends LinearLayout {

	public interface OnItemClickListener {
		void onItemClick(FavItem game);

		void onSubItemClick(FavData subFav);
	}

	private ImageView mIcon;
	private TextView mTitle;
	private LinearLayout mItems;
	private OnItemClickListener mListener;
	private FavItem mGame;

	public GameStrategyFavView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mIcon = (ImageView) findViewById(R.id.fav_game_icon);
		mTitle = (TextView) findViewById(R.id.fav_game_title);
		mItems = (LinearLayout) findViewById(R.id.fav_game_items);
		findViewById(R.id.fav_game_header).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null && mGame != null) {
					mListener.onItemClick(mGame);
				}
			}
		});
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mListener = listener;
	}

	public void fillData(FavItem game) {
		mGame = game;
		mTitle.setText(game.title);
		ImageLoaderFactory.getInstance().createImageLoader(getContext()).displayImage(game.gameThum, mIcon);
		mItems.removeAllViews();
		if (game.items == null) {
			return;
		}
		for (final FavData fav : game.items) {
			TextView item = (TextView) inflate(getContext(), R.layout.game_strategy_fav_item, null);
			item.setText(fav.title);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onSubItemClick(fav);
					}
				}
			});
			mItems.addView(item);
		}
	}
}
