/*
 * Holds one strategy search result; showText supplies its title as the text a search item shows.
 */
package com.braroza.guide.data;

import com.braroza.utils.ui.BrarozaBlueTopbar;

/** 搜索攻略数据类 */
public class SearchInfo implements BrarozaBlueTopbar.SearchItemText {
    public String title;
    public String gameId;
    public String url;

    @Override
    public String showText() {
        return title;
    }

}
