/*
 * Fills the shared favorites screen from AbsFavoriteFragment with the saved favorite games, each
 * drawn by a GameStrategyFavView. Tapping a game opens GameTabActivity and tapping one of its
 * guides opens GuideDownloadActivity, both through extras.
 */
package com.braroza.guide.ui;

import android.content.Intent;
import android.view.View;

import com.braroza.guide.R;
import com.braroza.guide.data.FavData;
import com.braroza.guide.data.FavItem;
import com.braroza.guide.utils.FavoriteHelper;
import com.braroza.guide.view.GameStrategyFavView;
import com.braroza.webview.ui.GuideDownloadActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 收藏列表的实现页面
 */
public class FavListFragment extends AbsFavoriteFragment<FavItem> implements GameStrategyFavView.OnItemClickListener {

    @Override
    int getLayoutRes() {
        return R.layout.fav_fragment_layout;
    }

    @Override
    List<FavItem> getFavoriteDatas() {
        // The LinkedHashMap values are copied in insertion order, so the list keeps the order
        // FavoriteHelper stores them in.
        LinkedHashMap<String, FavItem> result = FavoriteHelper.getInstance().getAllFavData(getFragmentContext());
        ArrayList<FavItem> list = new ArrayList<FavItem>();
        list.addAll(result.values());
        return list;
    }

    @Override
    View getItemView(View convertView, FavItem sub, int index) {
        // A recycled row is refilled and given the listener again, so it always shows and reports
        // the item now bound to it.
        if (convertView == null) {
            convertView = getLayoutInflater(null).inflate(R.layout.game_strategy_fav, null);
        }
        GameStrategyFavView view = (GameStrategyFavView) convertView;
        view.fillData(sub);
        view.setOnItemClickListener(this);
        return convertView;
    }

    @Override
    public void onItemClick(FavItem game) {
        openGamePage(game);
    }

    @Override
    public void onSubItemClick(FavData subFav) {
        openStrategyPage(subFav);
    }

    private void openGamePage(FavItem game) {
        // 打开游戏
        Intent intent = new Intent();
        intent.putExtra("url", game.gameUrl);
        intent.putExtra("title", game.title);
        // Passes the id under "gameId", the key the download notification also uses to reopen
        // GameTabActivity.
        intent.putExtra("gameId", game.gameId);
        intent.putExtra("packageName", game.gamePackage);
        intent.setClass(getFragmentContext(), GameTabActivity.class);
        getFragmentContext().startActivity(intent);
    }

    private void openStrategyPage(FavData subFav) {
        Intent intent = new Intent();
        // The guide opens full screen, titled as the guide details page, with strategyType passed
        // under "isList".
        intent.putExtra("strategyUrl", subFav.url);
        intent.putExtra("title", "攻略详情");
        intent.putExtra("isList", subFav.strategyType);
        intent.putExtra("fullScrean", true);
        intent.setClass(getFragmentContext(), GuideDownloadActivity.class);
        getFragmentContext().startActivity(intent);
    }
}
