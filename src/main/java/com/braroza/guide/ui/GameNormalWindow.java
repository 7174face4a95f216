/*
 * Floating window service that shows a guide web page filling the screen, with the content chosen
 * by data sent from other windows. sHistory is a static stack of window ids shared by every
 * instance and seeded with 3. Back closes the top id and focuses the previous window, falling back
 * to the search window and then the tab window; the home event closes all normal windows and
 * resets the stack. In landscape, createAndAttachView registers a receiver for web scroll
 * broadcasts that hides or shows the header, and onDestroy unregisters it only if it was
 * registered.
 */
package com.braroza.guide.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braroza.GlobalData;
import com.braroza.floatwindows.FloatWindowService;
import com.braroza.floatwindows.WindowLayout;
import com.braroza.guide.R;
import com.braroza.webview.GuideApi;
import com.braroza.webview.GuideDownloadWebview;

import java.util.ArrayList;

public class GameNormalWindow extends FloatWindowService {


    private static final String TAG = "GameNormalWindow";
    /**
     * The last element is the id of the window treated as current. onHomeEvent restores the same
     * single seed value as this static block.
     */
    public static ArrayList<Integer> sHistory = new ArrayList<Integer>();

    static {
        sHistory.add(3);
    }

    private GuideDownloadWebview mGuideDownloadView;
    private View mTopView;
    private LayoutInflater mInflater;
    private FrameLayout mContainer;
    private ImageView mBackView;
    private TextView mTitleView;
    private RelativeLayout mReturnBar;
    private int mScreenWidth;
    private int mScreenHeight;
    // 滚动广播只在横屏时注册
    private boolean mScrollReceiverRegistered;

    @Override
    public String getAppName() {
        return null;
    }

    @Override
    public int getAppIcon() {
        return 0;
    }

    /**
     * The web view receives the raw title, while the title bar falls back to the default text when
     * it is null or empty. parseBoolean yields true only for "true" in any letter case, so a
     * missing isList disables refresh. Without a url, the page comes from GuideApi using the page
     * and param extras.
     */
    @Override
    public void onReceiveData(int id, int flag, Bundle args, Class<? extends FloatWindowService> fromCls, int fromId) {
        super.onReceiveData(id, flag, args, fromCls, fromId);

        String title = args.getString("title");
        mGuideDownloadView.setTitle(title);
        if (title == null || title.equals("")) {
            title = "搜索结果";
        }
        mTitleView.setText(title);

        String url = args.getString("url");
        //是否允许下拉刷新
        String strIsList = args.getString("isList");
        boolean isRefresh = Boolean.parseBoolean(strIsList);
        mGuideDownloadView.setRefreshEnable(isRefresh);

        if (url != null) {
            mGuideDownloadView.download(url);
        } else {
            String source = args.getString("page");
            String param = args.getString("param");
            url = GuideApi.getUrl(source, param, GlobalData.needStatusBar);
            mGuideDownloadView.mWebview.loadUrl(url);
        }

        if (flag == 0) {
            mReturnBar.setVisibility(View.GONE);

        } else {
            mReturnBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only a back key release is consumed. For example, with history [3, 5], window 5 is closed
     * and removed; then window 3 is focused if it exists, otherwise search window 1, otherwise tab
     * window 0.
     */
    @Override
    public boolean onKeyEvent(int id, WindowLayout layout, KeyEvent keyEvent) {
        boolean consumed = false;
        if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                int currentId = sHistory.get(sHistory.size() - 1);
                FloatWindowService.close(getApplicationContext(), GameNormalWindow.class, currentId);
                sHistory.remove(sHistory.size() - 1);
                int prevId = sHistory.get(sHistory.size() - 1);
                if (isExistingId(prevId)) {
                    focus(prevId);
                } else {
                    if (isExistingId(1, SearchWindow.class)) {
                        focus(1, SearchWindow.class);
                    } else {
                        if (isExistingId(0, GameTabWindow.class)) {
                            focus(0, GameTabWindow.class);
                        }
                    }
                }
                consumed = true;
            }
        }
        return consumed;
    }

    /**
     * Orientation is judged from the size stored by getParams. If both values are still zero, 0 <
     * 0 is false and the portrait layout is used.
     */
    @Override
    public void createAndAttachView(int id, FrameLayout frame) {
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view;
        if (mScreenHeight < mScreenWidth) {
            view = mInflater.inflate(R.layout.normal_window_land_layout, frame, true);
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.braroza.klwebview.SCROLL_ACTION_UP");
            filter.addAction("com.braroza.klwebview.SCROLL_ACTION_DOWN");
            registerReceiver(mWebViewScrollRev, filter);
            mScrollReceiverRegistered = true;
        } else {
            view = mInflater.inflate(R.layout.normal_window_layout, frame, true);
        }

        mTopView = view.findViewById(R.id.top);
        // The header starts hidden, and in landscape the scroll receiver shows or hides it.
        mTopView.setVisibility(View.INVISIBLE);

        mContainer = (FrameLayout) view.findViewById(R.id.container);

        mGuideDownloadView = new GuideDownloadWebview(getApplicationContext(), "test", false);
        mContainer.addView(mGuideDownloadView);

        mBackView = (ImageView) view.findViewById(R.id.back_btn);
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The on-screen back button reuses the back-key path with a synthetic release
                // event. The id and layout arguments are not read there.
                onKeyEvent(0, null, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
        });

        mReturnBar = (RelativeLayout) view.findViewById(R.id.return_bar);
        mReturnBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The return bar acts as home: it hides the tab window and closes every normal
                // window.
                onHomeEvent();
            }
        });
        mTitleView = (TextView) view.findViewById(R.id.title);

    }

    @Override
    public void onHomeEvent() {
        // Resetting the history to [3] keeps the next back press from reading ids of windows that
        // were just closed.
        FloatWindowService.hide(getApplicationContext(), GameTabWindow.class, 0);
        FloatWindowService.closeAll(getApplicationContext(), GameNormalWindow.class);
        sHistory.clear();
        sHistory.add(3);
    }

    // 接收网页的滚动事件
    public BroadcastReceiver mWebViewScrollRev = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "on receive ... action is : " + intent.getAction());
            // A downward scroll hides the header and an upward scroll shows it again.
            if (intent.getAction().equals("com.braroza.klwebview.SCROLL_ACTION_DOWN")) {
                Log.i(TAG, "open full screen ! ");
                hideHead(mTopView, mContainer);
            }
            if (intent.getAction().equals("com.braroza.klwebview.SCROLL_ACTION_UP")) {
                Log.i(TAG, "exit full screen ! ");
                showHead(mTopView, mContainer);
            }
        }
    };

    private void showHead(View v, View o) {
        Animation a1 = AnimationUtils.loadAnimation(this, R.anim.slide_out_top);// 显示头部动画
        v.startAnimation(a1);

        v.setVisibility(View.VISIBLE);
    }

    private void hideHead(View v, View o) {
        Animation a2 = AnimationUtils.loadAnimation(this, R.anim.slide_in_top);
        v.startAnimation(a2);

        v.setVisibility(View.INVISIBLE);
    }

    /**
     * Stores the current screen size for createAndAttachView and sizes the window to the full
     * screen.
     */
    @Override
    public FloatWindowLayoutParams getParams(int id, WindowLayout layout) {
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        mScreenHeight = getResources().getDisplayMetrics().heightPixels;
        return new FloatWindowLayoutParams(id, mScreenWidth, mScreenHeight, Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != mGuideDownloadView) {
            mGuideDownloadView.onDestroy();
        }
        // The flag matches the landscape-only registration, so portrait windows never call
        // unregisterReceiver on a receiver that was never registered.
        if (mScrollReceiverRegistered) {
            unregisterReceiver(mWebViewScrollRev);
            mScrollReceiverRegistered = false;
        }
    }
}
