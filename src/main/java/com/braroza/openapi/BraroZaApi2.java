/*
 * Keeps one shared instance tied to the most recently passed activity and uses it to build intents
 * for, and launch, the forum, FAQ and sub-post web screens. getUrl is static and builds a local
 * page address from GlobalData settings, adding login and theme values only when they are set.
 */
package com.braroza.openapi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;

import com.braroza.GlobalData;
import com.braroza.webview.ui.BbsContentActivity;
import com.braroza.webview.ui.BbsListActivity;
import com.braroza.webview.ui.FaqListActivity;
import com.braroza.webview.ui.NormalActivity;

public class BraroZaApi2 {

    /**
     * 实例
     */
    protected static BraroZaApi2 m_obj;
    /**
     * 当前的activity
     */
    public Activity m_ac;

    public BraroZaApi2(Activity ac) {
        m_ac = ac;
    }

    /**
     * Reuses the shared instance when the activity is null or unchanged, so a null argument before
     * any instance exists returns null. Any different activity replaces the instance, while
     * callers still holding the old object keep the old activity.
     */
    public static BraroZaApi2 getInstance(Activity ac) {
        Activity oldac = null;
        if (m_obj == null) {
            oldac = null;
        } else {
            oldac = m_obj.m_ac;
        }

        if (ac == null || ac == oldac) {
            return m_obj;
        }
        m_obj = new BraroZaApi2(ac);
        return m_obj;
    }

    /**
     * The parameters sit after the '#!' fragment marker. A null specParam leaves an empty segment,
     * so the address gets two ampersands in a row. Uid and token are appended only as a pair, when
     * both are non-null.
     */
    public static String getUrl(String page, String specParam) {
        String url = String.format("%s/BraroZa/www",
                GlobalData.resPath);
        url = String.format("%s/androidIndex.html#!appId=%s&channel=%s", url,
                GlobalData.m_appId, GlobalData.channel);
        url += String.format(
                "&page=%s&%s&gameVersion=%s&sdkVersion=%s", page,
                specParam == null ? "" : specParam, GlobalData.gameVersion,
                GlobalData.sdkVersion);

        if (GlobalData.getUid() != null && GlobalData.getToken() != null) {
            url += String.format("&uid=%s&token=%s", GlobalData.getUid(),
                    GlobalData.getToken());
        }

        if (GlobalData.theme != null) {
            url += String.format("&theme=%s", GlobalData.theme);
        }
        return url;
    }

    public Intent getFAQIntent() {
        Intent intent = new Intent(m_ac, FaqListActivity.class);
        return intent;
    }

    public Intent getBbsIntent() {
        Intent intent = new Intent(m_ac, BbsListActivity.class);
        return intent;
    }

    @SuppressLint("DefaultLocale")
    public void openBbsContentActivity(int postId, int boardId) {
        Intent i = new Intent(m_ac, BbsContentActivity.class);
        // Formats with the default locale, which is why the lint warning is suppressed. The opened
        // page receives all three ids packed into the single 'param' extra.
        String param = String.format(
                "gameId=%d&postId=%d&boardId=%d",
                GlobalData.m_appId, postId, boardId);
        i.putExtra("param", param);
        m_ac.startActivityForResult(i, 0);
    }

    public void openBbsSubpostActivity() {
        Intent i = new Intent(m_ac, NormalActivity.class);
        i.putExtra("page", "game-subpost");
        m_ac.startActivityForResult(i, 0);
    }

}
