/*
 * Pairs a row of equal-width title tabs with a ShareViewGroup pager, where tab i and page i share
 * index i. Pages are either plain views or activities hosted through a LocalActivityManager.
 * setParentActivity must run before addIntent or dispatchCreate, or those calls do nothing.
 * Tapping a tab calls setCurrentView with the tab's view id. Paging reports back through
 * onScreenChanged, which updates tab selection and forwards the index to the caller's listener.
 * Activity pages after the first start as gray placeholders and are only started the first time
 * they are shown.
 */
package com.braroza.utils.ui;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braroza.R;

import java.util.HashMap;

/**
 * 
 * @ClassName: KalaTab
 * @Description: 带滑动切换页面的TabHost
 * 
 */
public class KalaTab extends LinearLayout {

    /**
     * Number of tabs added so far. It gives the next title id and bar id (id+100), and zero marks
     * that the next page added is the first.
     */
    private int id = 0;
    private Context context;
    private int mResId;
    private int mTextColor;
    private ShareViewGroup mShareViewGroup;
    private LinearLayout mTitleViewGroup;

    /**
     * Title TextView ids equal their page index, so a tap maps straight to a page.
     */
    private OnClickListener onClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            setCurrentView(v.getId());
        }
    };

    private ShareViewGroup.OnScreenChangedListener onScreenChangedListener = new ShareViewGroup.OnScreenChangedListener() {

        @Override
        public void onScreenChanged(int whichScreen) {
            // 占位页面在首次切换到时才加载真正的Activity
            View view = mShareViewGroup.getChildAt(whichScreen);
            // A placeholder is replaced in the same slot by the decor view of its started
            // activity. The intent is looked up by page index in mIntents, and the activity id is
            // the intent's string form.
            if (view.getTag() != null && view.getTag().toString().equals(EMPTY)) {
                Intent intent = mIntents.get(whichScreen);
                mShareViewGroup.removeView(view);
                mShareViewGroup.addView(getView(intent.toString(), intent), whichScreen);
            }

            setViewSelected(whichScreen);
            if (listener != null)
                listener.onScreenChanged(whichScreen);
        }
    };

    public KalaTab(Context context) {
        super(context);
        init(context);
    }

    public KalaTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        mTitleViewGroup = new LinearLayout(context);
        mTitleViewGroup.setOrientation(LinearLayout.HORIZONTAL);
        mTitleViewGroup.setGravity(Gravity.CENTER);
        mTitleViewGroup.setBackgroundColor(0xfff2dbbc);

        LinearLayout.LayoutParams rparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, (int) context.getResources().getDimension(
                        R.dimen.kalatab_height));
        mTitleViewGroup.setLayoutParams(rparams);

        mShareViewGroup = new ShareViewGroup(context);

        setOrientation(LinearLayout.VERTICAL);
        addView(mTitleViewGroup);
        LinearLayout.LayoutParams vparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

        mShareViewGroup.isCycle = false;
        addView(mShareViewGroup, vparams);

        mShareViewGroup.setOnScreenChangedListener(onScreenChangedListener);
        mResId = R.drawable.braroza_kalatab_title_bg;
        mTextColor = 0xff000000;
    }

    /**
     * 
     * @Title: setTitleBackgroundDrawable
     * @Description: 设置标题栏背景图片
     * @param resId
     * @return: void
     */
    public void setTitleBackgroundDrawable(int resId) {
        // Child 0 of each tab layout is the title TextView and child 1 is the bottom bar. The
        // stored mResId also applies to tabs added later.
        if (mTitleViewGroup != null && mTitleViewGroup.getChildCount() > 0) {
            for (int i = 0; i < mTitleViewGroup.getChildCount(); i++) {
                ((RelativeLayout) mTitleViewGroup.getChildAt(i)).getChildAt(0).setBackgroundResource(resId);
            }
        }
        mResId = resId;
    }

    /**
     * 
     * @Title: setTitleTextColor
     * @Description: 设置标题文字颜色
     * @param color
     * @return: void
     */
    public void setTitleTextColor(int color) {
        if (mTitleViewGroup != null && mTitleViewGroup.getChildCount() > 0) {
            for (int i = 0; i < mTitleViewGroup.getChildCount(); i++) {
                // 每个标签是一个RelativeLayout, 第一个子View为标题TextView
                RelativeLayout titleLayout = (RelativeLayout) mTitleViewGroup.getChildAt(i);
                ((TextView) titleLayout.getChildAt(0)).setTextColor(color);
            }
        }
        mTextColor = color;
    }

    private LocalActivityManager manager;

    /**
     * 
     * @Title: setParentActivity
     * @Description: 设置父Activity
     * @param activity
     * @return: void
     */
    public void setParentActivity(Activity activity) {
        // singleMode is true, so the manager keeps at most one hosted activity resumed at a time.
        manager = new LocalActivityManager(activity, true);
    }

    public void dispatchCreate(Bundle savedInstanceState) {
        // Passes the saved state on to the hosted activities; it has an effect only after
        // setParentActivity.
        if (manager == null)
            new Throwable("LocalActivityManager is null please call setParentActivity(Activity activity) first");
        else
            manager.dispatchCreate(savedInstanceState);
    }

    /**
     * 
     * @Title: addView
     * @Description: 添加view
     * @param view
     * @param title
     * @return: void
     */
    public void addView(View view, String title) {
        // The page and its tab are both appended, so they take the same next index.
        mShareViewGroup.addView(view);
        addTab(title);
    }

    private HashMap<Integer, Intent> mIntents;

    private static final String EMPTY = "empty";

    public void addIntent(Intent intent, String title, int pos) {
        if (manager == null)
            new Throwable("LocalActivityManager is null please call setParentActivity(Activity activity) first");
        else {
            if (mIntents == null)
                mIntents = new HashMap<Integer, Intent>(3);

            View view = null;
            // Only the first tab added, of either kind, starts its activity at once. Later ones
            // get a gray placeholder tagged EMPTY, which onScreenChanged swaps out.
            if (id == 0)
                view = getView(intent.toString(), intent);
            else {
                view = new View(context);
                view.setBackgroundColor(Color.GRAY);
                view.setTag(EMPTY);
                LinearLayout.LayoutParams vparams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
                view.setLayoutParams(vparams);
            }

            if (pos >= 0)
                mShareViewGroup.addView(view, pos);
            else
                mShareViewGroup.addView(view);

            // The key is the page index of the new view. Keys of the pages after an inserted one
            // move up by one.
            if (pos >= 0) {
                // Walks from the highest old index down to pos, so no key is overwritten before it
                // moves. Example: with pages 0..2 and an insert at 1, the child count is now 4, so
                // k runs 2 then 1, moving 2→3 and 1→2; the new intent then takes key 1.
                for (int k = mShareViewGroup.getChildCount() - 2; k >= pos; k--) {
                    Intent moved = mIntents.remove(k);
                    if (moved != null)
                        mIntents.put(k + 1, moved);
                }
                mIntents.put(new Integer(pos), intent);
            } else
                mIntents.put(mShareViewGroup.getChildCount() - 1, intent);

            addTab(title);
            // addTab always appends, so the new tab is moved to pos afterward to line up with its
            // page.
            if (pos >= 0)
                moveLastTab(pos);
        }
    }

    public void addIntent(Intent intent, String title) {
        addIntent(intent, title, -1);
    }

    private void moveLastTab(int pos) {
        View tab = mTitleViewGroup.getChildAt(mTitleViewGroup.getChildCount() - 1);
        mTitleViewGroup.removeView(tab);
        mTitleViewGroup.addView(tab, pos);
        // Renumbers every tab after the move, so title ids equal positions again and bar ids are
        // position plus 100. The id counter is left as it is.
        for (int i = 0; i < mTitleViewGroup.getChildCount(); i++) {
            RelativeLayout titleLayout = (RelativeLayout) mTitleViewGroup.getChildAt(i);
            titleLayout.getChildAt(0).setId(i);
            titleLayout.getChildAt(1).setId(i + 100);
        }
    }

    private void addTab(String title) {
        LinearLayout.LayoutParams bparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        bparams.gravity = Gravity.CENTER;
        // Weight 1 on every tab splits the row width evenly.
        bparams.weight = 1;// 平分
        RelativeLayout titleLayout = new RelativeLayout(context);
        titleLayout.setLayoutParams(bparams);
        TextView titleView = new TextView(context);
        ColorStateList csl = context.getResources()
                .getColorStateList(R.color.braroza_kalatab_text_bg);
        // A color state list lets the text color follow the view's state, such as selected.
        titleView.setTextColor(csl);
        titleView.setTextSize(16);
        titleView.setGravity(Gravity.CENTER);
        titleView.setBackgroundResource(mResId);
        titleView.setText(title);
        titleView.setId(id);
        RelativeLayout.LayoutParams tparams = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        tparams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleLayout.addView(titleView, tparams);
        // 添加底部bar
        View barView = new View(context);
        barView.setBackgroundResource(R.drawable.braroza_kalatab_move_bar_bg);
        // Offsetting the bar id by 100 keeps it apart from title ids while there are fewer than
        // 100 tabs.
        barView.setId(id + 100);// 用于选中效果
        RelativeLayout.LayoutParams rparams = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, (int) context.getResources().getDimension(
                        R.dimen.kalatab_bar_height));
        rparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        barView.setLayoutParams(rparams);
        titleLayout.addView(barView);

        mTitleViewGroup.addView(titleLayout, bparams);
        titleView.setOnClickListener(onClickListener);
        if (id == 0)
            mTitleViewGroup.setSelected(true);
        id++;
    }

    private ShareViewGroup.OnScreenChangedListener listener;

    /**
     * 
     * @Title: setOnScreenChangedListener
     * @Description: 设置页面滑动监听函数
     * @param listener
     * @return: void
     */
    public void setOnScreenChangedListener(ShareViewGroup.OnScreenChangedListener listener) {
        this.listener = listener;
    }

    /**
     * 
     * @Title: setViewSelected
     * @Description: 设置选中的标签
     * @param index
     * @return: void
     */
    private void setViewSelected(int index) {
        // An out-of-range index is ignored. Selecting a tab's RelativeLayout also selects its
        // title and bar, which drives their state-dependent drawables and text color.
        if (mTitleViewGroup != null && mTitleViewGroup.getChildCount() > index) {
            for (int i = 0; i < mTitleViewGroup.getChildCount(); i++) {
                if (i == index) {
                    mTitleViewGroup.getChildAt(i).setSelected(true);
                    mShareViewGroup.getChildAt(i).requestFocus();
                } else
                    mTitleViewGroup.getChildAt(i).setSelected(false);
            }
        }
    }

    /**
     * 
     * @Title: setCurrentView
     * @Description: 切换到指定页面
     * @param index
     * @return: void
     */
    public void setCurrentView(int index) {
        // Tab selection is updated at once, before the pager moves.
        setViewSelected(index);
        mShareViewGroup.getChildAt(index).requestFocus();
        mShareViewGroup.snapToScreen(index);
    }

    public View getView(String id, Intent intent) {
        // Starts the activity under this id through the manager, or reuses one already started
        // under it, and returns its window's decor view for use as a page. Needs setParentActivity
        // first.
        return manager.startActivity(id, intent).getDecorView();
    }

    // 当Activity销毁的时候，释放资源
    public void dispatchDestroy() {
        // Passing true also finishes the hosted activities.
        if (manager != null)
            manager.dispatchDestroy(true);
    }

    public Activity getActivity(String id) {
        // Ids are the intent toString values used when the pages were started.
        return manager.getActivity(id);
    }
}
