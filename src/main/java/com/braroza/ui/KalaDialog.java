/*
 * Creates a centred, square loading dialog with a progress bar and a message, built either from
 * the default loading layout or from a caller's layout resource. Every constructor funnels into
 * the five-argument one, which defaults to contentId 0, 65 by 65 dp and a loading message;
 * contentId 0 selects the default layout.
 */
package com.braroza.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.braroza.R;

/*
 * 
 * 进度条对话框 
 * 
 */
public class KalaDialog extends Dialog {

	/**
	 * Sizes are in dp and are multiplied by screen density before use.
	 */
	private static int default_width = 65; //默认宽度
	private static int default_height = 65;//默认高度
	private static int default_paing = 70;
	private static int text_height = 18;  //提示框高度
	private static String default_msg = "数据加载中……";
	private ProgressBar mBar;
	private TextView mTextMsg;
	
	public KalaDialog(Context context) {
		this(context,0);
	}

	public KalaDialog(Context context,int contentId) {
		this(context, contentId, default_width, default_height, default_msg);
	}

	public KalaDialog(Context context,int contentId,String msg) {
		this(context,contentId,default_width, default_height, msg);
	}

	public KalaDialog(Context context, String msg) {
		this(context,0,default_width, default_height, msg);
	}
	
	public KalaDialog(Context context,int contentId,int width , int height , String msg) {
		super(context,R.style.gc_kala_dialog);
		// Only the default layout assigns mBar and mTextMsg, so setMessage needs contentId 0.
		if(contentId == 0) {
			this.setContentView(R.layout.braroza_loading_dialog);
			mTextMsg = (TextView)this.findViewById(R.id.loading_dialog_message);
			mBar = (ProgressBar) this.findViewById(R.id.loading_dialog_bar);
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
			// The window is a square whose side is the bar height plus text height, margins and
			// padding: with defaults, zero margins and density 2.0, (65 + 18 + 70) * 2 = 306 px.
			params.width = (int) ((barLp.bottomMargin + height + text_height
					+ textLp.topMargin + default_paing) * density);
			params.height = params.width;
			params.gravity = Gravity.CENTER;
			window.setAttributes(params);
		}else {
			LayoutInflater inflater = LayoutInflater.from(context);
			View view = inflater.inflate(contentId, null);
			view.setBackgroundResource(R.drawable.braroza_loading_dialog_bg);
			this.setContentView(view);
			// The inflated root's layout params are read as FrameLayout params once setContentView
			// has attached it.
			FrameLayout.LayoutParams barLp = (FrameLayout.LayoutParams) view.getLayoutParams();
			Window window = getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			float density = getDensity(context);
			// A custom layout is sized the same way but leaves out the text top margin; with
			// defaults, zero margin and density 2.0 the square is also 306 px.
			params.width = (int) ((barLp.bottomMargin + height + text_height + default_paing) * density);
			params.height = params.width;
			params.gravity = Gravity.CENTER;
			window.setAttributes(params);
		}
	}
	
	public void setMessage(String msg) {
		mTextMsg.setText(msg);
	}
	
	private float getDensity(Context context) {
		Resources resources = context.getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		return dm.density;
	}
	
}
