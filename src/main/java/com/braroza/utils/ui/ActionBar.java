/*
 * Inflates a title bar layout into itself and offers a text title, a status-bar strip that can be
 * shown, hidden or made clickable, and image buttons placed in left or right containers. Buttons
 * are ActionItem instances, an inner class tied to the bar's context, so they are built from an
 * existing bar and passed back to addActions, which places each one by its type code.
 */
package com.braroza.utils.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braroza.guide.R;

public class ActionBar  extends RelativeLayout {
    
    private static final String TAG = ActionBar.class.getSimpleName();
    private Context mContext;
    private View mStatusBar;
    /**
     * Type codes read by addActions: left and right place the item, while middle is accepted but
     * adds nothing.
     */
    public static class ActionType {
        public static final  int TYPE_LEFT_ACTION = 0;
        public static final int TYPE_RIGHT_ACTION = 1;
        public static final int TYPE_MIDDLE_ACTION = 2;
    }
    public ActionBar(Context context) {
        this(context, null);
    }

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Setting even a null click listener makes the bar clickable, so touches on its empty
        // areas are consumed instead of reaching the views beneath it.
        setOnClickListener(null);
        LayoutInflater.from(context).inflate(R.layout.actionbar_layout, this);
        mStatusBar= findViewById(R.id.braroza_id_status_bar);
    }
    
    public void setTitle(String title) {
        TextView telView = (TextView) findViewById(R.id.actionbar_title);
        // A null title hides the text with INVISIBLE, which keeps its space in the layout, rather
        // than clearing it.
        if (title == null){
            telView.setVisibility(View.INVISIBLE);
        }else{
            telView.setVisibility(View.VISIBLE);
            telView.setText(title);
        }
    }

    public void addActions(ActionItem actionItem) {
        switch (actionItem.type) {
            case ActionType.TYPE_LEFT_ACTION:
                LinearLayout leftactionview = (LinearLayout) findViewById(R.id.title_left_action_container);
                leftactionview.addView(actionItem);
                break;
            case ActionType.TYPE_MIDDLE_ACTION:
                break;
            case ActionType.TYPE_RIGHT_ACTION:
                LinearLayout rightactionview = (LinearLayout) findViewById(R.id.title_right_action_container);
                rightactionview.addView(actionItem);
                break;
            default:
                break;
        }
        invalidate();
    }
    public void enableStatusBar(boolean isenable){
        int visible =View.GONE;
        if (isenable){
            visible=View.VISIBLE;
        }
        mStatusBar.setVisibility(visible);
    }
    public void setStatusbarClickListener(OnClickListener listener){
        mStatusBar.setOnClickListener(listener);
    }
    /**
     * Non-static, so creating one needs a bar instance, as in bar.new ActionItem(...). The
     * three-argument form stores the placement code that addActions reads, while the one-argument
     * form leaves the code at 0, which is the left code.
     */
    public class ActionItem extends ImageView {
        int type;
        public ActionItem(Context context) {
            super(context);
        }

        public ActionItem(int type,int actionres,OnClickListener onActionClickListner) {
            super(ActionBar.this.mContext);
            this.type=type;
            this.setImageResource(actionres);
            this.setOnClickListener(onActionClickListner);
        }
    }
    
}
