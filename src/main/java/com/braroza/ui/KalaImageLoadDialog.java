/*
 * Creates a centred, square dialog with a progress bar and a percentage text, sized the same way
 * as KalaDialog's default layout; ImageScaleActivity updates it through setProgress and setMessage
 * during downloads.
 */
package com.braroza.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.braroza.R;

/*
 * 
 * 进度条对话框 
 * 
 */
public class KalaImageLoadDialog extends Dialog {

	private static int default_width = 65; //默认宽度
	private static int default_height = 65;//默认高度
	private static int default_paing = 70;
	private static int text_height = 18;  //提示框高度
	/**
	 * Starting text, which is replaced by percentages as progress arrives.
	 */
	private static String default_msg = "0%";
	private ProgressBar mBar;
	private TextView mTextMsg;

	public KalaImageLoadDialog(Context context) {
		this(context,default_width, default_height, default_msg);
	}
	
	public KalaImageLoadDialog(Context context,String msg) {
		this(context,default_width, default_height, msg);
	}
	
	public KalaImageLoadDialog(Context context,int width , int height , String msg) {
		super(context,R.style.gc_kala_dialog);
		this.setContentView(R.layout.braroza_loading_image_dialog);
		mTextMsg = (TextView)this.findViewById(R.id.loading_image_dialog_message);
		mBar = (ProgressBar) this.findViewById(R.id.loading_image_dialog_bar);
		LinearLayout.LayoutParams barLp = (LinearLayout.LayoutParams) mBar.getLayoutParams();
		LinearLayout.LayoutParams textLp = (LinearLayout.LayoutParams) mTextMsg.getLayoutParams();
		mTextMsg.setText(msg);
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		float density = getDensity(context);
		textLp.height = (int)(text_height*density);
		barLp.width = (int)(width*density);
		barLp.height = (int)(height*density);
		mBar.setLayoutParams(barLp);
		// Side of the square window in px: with defaults, zero margins and density 1.5, (65 + 18 +
		// 70) * 1.5 = 229.5, truncated to 229.
		params.width = (int) ((barLp.bottomMargin + height + text_height
				+ textLp.topMargin + default_paing) * density);
		params.height = params.width;
		params.gravity = Gravity.CENTER;
		window.setAttributes(params);
	}
	
	public void setProgress(int progress) {
		// These null checks make the setters do nothing if the layout lacks either view.
		if (mBar != null) {
			mBar.setProgress(progress);
		}
	}
	
	public void setMessage(String msg) {
		if (mTextMsg != null) {
			mTextMsg.setText(msg);
		}
	}
	
	private float getDensity(Context context) {
		Resources resources = context.getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		return dm.density;
	}
	
}
