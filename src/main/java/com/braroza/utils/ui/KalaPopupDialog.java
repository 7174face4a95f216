/*
 * Builds a centered popup list dialog in code. The constructor stacks an optional title and one
 * clickable TextView per item name in a vertical LinearLayout, puts separator lines between items,
 * and sizes the window from the sum of those fixed heights. Each item's view id is its index, and
 * one shared click handler passes that index to the listener set through setOnItemClickListener.
 * show(int) stores a caller-chosen position before showing, so the listener can read it back with
 * getPosition and one dialog can serve several targets.
 */
package com.braroza.utils.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braroza.R;

/**
 * 
 * @ClassName: KalaPopupDialog
 * @Description: 弹出列表框
 */
public class KalaPopupDialog extends Dialog {
    /**
     * Heights and paddings here are raw pixel values given to layout params and setPadding;
     * mTextSize goes to setTextSize, so it is in scaled text units.
     */
    private int mItemHeight = 80; // item高度
    private int mTitleHeight = 45; // 标题高度
    private int mPaddingLeft = 20; // 左边距
    private int mTextSize = 20;
    private int lineHeight = 2;
    private int textColor = 0xff000000;
    private DialogInterface.OnClickListener listener;
    /**
     * Set only by show(int); clicking an item does not change it.
     */
    public int position;

    /**
     * 
     * @param context
     * @param title
     *            对话框标题
     * @param itemNames
     *            item名称
     */
    public KalaPopupDialog(Context context, CharSequence title, String[] itemNames) {
        super(context, R.style.gc_kala_dialog);
        Window window = getWindow();
        WindowManager.LayoutParams wparams = window.getAttributes(); // 获取窗口参数
        // TYPE_PHONE makes the dialog a system-level window rather than one tied only to the
        // owning activity's window.
        window.setType(WindowManager.LayoutParams.TYPE_PHONE);
        int width = window.getWindowManager().getDefaultDisplay().getWidth();
        LinearLayout contentView = new LinearLayout(context);
        LinearLayout.LayoutParams cparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, lineHeight);
        cparams.gravity = Gravity.CENTER;
        contentView.setLayoutParams(cparams);
        contentView.setPadding(35, 35, 35, 35);
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setBackgroundResource(R.drawable.braroza_icon_dialog_bg);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, mItemHeight);

        // Window height is added up by hand from padding and the fixed title, item and line
        // heights, because the window attributes are set before any layout pass. Example: a title
        // plus three items gives 35+35 + 45 + 3*80 + 2*2 = 359.
        int height = contentView.getPaddingTop() + contentView.getPaddingBottom();

        if (!TextUtils.isEmpty(title)) {
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, mTitleHeight);
            params.gravity = Gravity.CENTER_VERTICAL;// 纵向居中对齐
            TextView titleView = new TextView(context);
            titleView.setSingleLine(true);// 单行
            titleView.setTextSize(mTextSize);
            titleView.setPadding(mPaddingLeft, 0, 0, 10);
            titleView.setGravity(Gravity.CENTER_VERTICAL);// 纵向居中对齐
            titleView.setText(title); // 设置标题
            contentView.addView(titleView, titleParams);
            height += titleParams.height;
        }

        for (int i = 0; i < itemNames.length; i++) {
            TextView itemView = getItemView(context, i);
            itemView.setLayoutParams(params);
            itemView.setText(itemNames[i]);
            // The background is chosen by position, so the top and bottom images land on the ends:
            // first of several, sole item, last, or middle.
            if (i == 0 && i != itemNames.length - 1) {
                itemView.setBackgroundResource(R.drawable.braroza_dialog_item_up_bg);
            } else if (i == 0 && i == itemNames.length - 1) {
                itemView.setBackgroundResource(R.drawable.braroza_dialog_item_bg);
            } else if (i == itemNames.length - 1) {
                itemView.setBackgroundResource(R.drawable.braroza_dialog_item_down_bg);
            } else {
                itemView.setBackgroundResource(R.drawable.braroza_dialog_item_middle_bg);
            }
            contentView.addView(itemView);
            // A separator goes only between items, so n items add n-1 lines of lineHeight each.
            if (i != itemNames.length - 1) {
                contentView.addView(getLineView(context), lparams);
                height += lineHeight;
            }
            height += params.height;
        }

        this.setContentView(contentView);
        // Example: a 1080-pixel-wide display gives an 864-pixel-wide dialog.
        wparams.width = width * 4 / 5; // 宽度比
        wparams.height = height;
        wparams.gravity = Gravity.CENTER;
        window.setAttributes(wparams);
        this.setCanceledOnTouchOutside(true);
    }

    /**
     * A null title skips the title row, because TextUtils.isEmpty treats null as empty.
     */
    public KalaPopupDialog(Context context, String[] itemNames) {
        this(context, null, itemNames);
    }

    public void show(int position) {
        this.position = position;
        this.show();
    }

    /**
     * 
     * @Title: getPosition
     * @Description: 获取当前点击的位置
     * @return
     * @return: int
     */
    public int getPosition() {
        return position;
    }

    public void setOnItemClickListener(DialogInterface.OnClickListener listener) {
        this.listener = listener;
    }

    private View.OnClickListener OnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The view id is the item index set in getItemView, so the listener's which
                // argument is the clicked item's index.
                listener.onClick(KalaPopupDialog.this, v.getId()); // 回调item点击
            }
        }
    };

    private TextView getItemView(Context context, int id) {
        TextView itemView = new TextView(context);
        itemView.setTextColor(textColor);
        itemView.setPadding(mPaddingLeft, 0, 0, 0);
        itemView.setTextSize(mTextSize);
        itemView.setId(id);
        itemView.setOnClickListener(OnClickListener);
        itemView.setGravity(Gravity.CENTER_VERTICAL);// 纵向居中对齐
        itemView.setClickable(true);
        return itemView;
    }

    private View getLineView(Context context) {
        View lineView = new View(context);
        lineView.setBackgroundResource(R.drawable.braroza_icon_line_bg);
        return lineView;
    }

}
