/*
 * Emoji input bar built as a LinearLayout: after inflation it finds by id an edit box, a send
 * button, an emoji toggle button and a hidden, paged emoji panel among its children, and wires
 * them together. The panel holds PAGENUM grids of faces inside a ShareViewGroup, with one dot
 * image per page that onScreenChangedListener highlights as pages change. Tapping a face inserts
 * its image-spanned text at the cursor through EmotionParser. Tapping send hides the panel and
 * hands the text to the listener set by setOnSendMessageListener. An optional character limit from
 * setMaxInputNum is kept by a TextWatcher that truncates longer text.
 */
package com.braroza.component;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.braroza.R;
import com.braroza.ui.adapter.FaceGridViewAdapter;
import com.braroza.universal.view.ChatKeyboard;
import com.braroza.utils.ui.ShareViewGroup;

/**
 * 表情发送
 * 
 */
public class BrowsView extends LinearLayout {

	
	/**
	 * Each page grid shows 18 faces in 6 columns, that is 3 rows; the adapter receives this count
	 * with the page index to pick its slice of faces.
	 */
	public static final int FACENUM_PERPAGE = 18;
	public static final int PAGENUM = 5;
	private Context context;

	// 底部

		private View mbottomBrow;
		private ShareViewGroup mbottomPager;
		private LinearLayout mbottomDots;
		private ImageButton imageBrow;
		private Button sendContent;
		private EditText mEditText;
		private EmotionParser mEP;
		private boolean mCanceledOnTouchOutside;
		private ChatKeyboard.OnSendMessageListener listener;
		private ImageView[] mImageViews;
		/**
		 * Maximum text length kept in the edit box; 0 means no limit, and then no watcher is
		 * attached.
		 */
		private int maxInput =0;
		
		
	public BrowsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
	}

	
	/**
	 * Attaches the truncating watcher only when the edit box already exists, that is after
	 * inflation; if called earlier, initBottomView attaches it instead once it finds maxInput
	 * non-zero.
	 */
	public void setMaxInputNum(int maxInput){
		this.maxInput = maxInput;
		if (maxInput!=0 && mEditText != null) {
			mEditText.addTextChangedListener(textWatcher);
		}
	}
	
    @Override
	protected void onFinishInflate() {
    	System.out.println("onFinishInflate");
		// Child views are looked up by id here, so the inflated layout must contain every id used
		// in initBottomView, or the calls on the views it finds fail.
		initBottomView();
		super.onFinishInflate();
	}

    /**
     * 初始化底部
     */
	private void initBottomView(){
		
		mbottomBrow = findViewById(R.id.braroza_id_bl_ll_bottom_brow);
		
		// The emoji panel starts hidden; the emoji button toggles it.
		mbottomBrow.setVisibility(GONE);
		mbottomPager = ((ShareViewGroup) findViewById(R.id.braroza_id_bl_vp_vPager));
		mbottomDots = ((LinearLayout) findViewById(R.id.braroza_id_bl_ll_dots_group));
		
		imageBrow=((ImageButton) findViewById(R.id.braroza_bl_ib_bottom_brow));	
		
		mEditText = (EditText) findViewById(R.id.braroza_bl_ib_bottom_edit);
		sendContent = (Button) findViewById(R.id.braroza_bl_ib_bottom_send);
		mbottomPager.setOnScreenChangedListener(onScreenChangedListener);
		sendContent.setOnClickListener(clickListener);
		imageBrow.setOnClickListener(clickListener);
		if(maxInput!=0){
		 mEditText.addTextChangedListener(textWatcher);
		}
		mEditText.setOnClickListener(clickListener);
		// The parser must exist before any face is tapped, since the grid listeners call it.
		mEP = new EmotionParser(context);
		initPopupWindow();	
		}
	
	/**
	 * 设置消息回调
	 * 
	 * @param listener
	 */
	public void setOnSendMessageListener(ChatKeyboard.OnSendMessageListener listener) {
		this.listener = listener;
	}
	@SuppressWarnings("deprecation")
	private void initPopupWindow() {
		
		// Builds one grid per page and a dot at the same index, so dot i matches pager child i;
		// dot 0 starts focused because the pager begins on the first page.
		mImageViews = new ImageView[PAGENUM];
		for (int i = 0; i < PAGENUM; i++) {
			FaceGridViewAdapter adapter = new FaceGridViewAdapter(context,FACENUM_PERPAGE, i);

			GridView view = new GridView(context);
			view.setAdapter(adapter);
			view.setNumColumns(6);
			view.setSelector(new BitmapDrawable());
			view
					.setOnItemClickListener(new FaceItemClickListener(adapter));

			mbottomPager.addView(view);

			mImageViews[i] = new ImageView(context);

			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			mImageViews[i].setLayoutParams(params);

			if (i == 0) {
				mImageViews[i]
						.setImageResource(R.drawable.braroza_pager_focus_dot);
			} else {
				mImageViews[i]
						.setImageResource(R.drawable.braroza_pager_origin_dot);
			}

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			mbottomDots.addView(mImageViews[i], i, layoutParams);
		}
	}
	
	
	private class FaceItemClickListener implements AdapterView.OnItemClickListener {

		private FaceGridViewAdapter faceAdapter;

		public FaceItemClickListener(FaceGridViewAdapter faceAdapter) {
			this.faceAdapter = faceAdapter;
		}

		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			
			// The face text comes from the adapter of the tapped grid; the parser wraps it in an
			// image span, so the edit box still holds the face's text under the image.
			String faceName = ((FaceGridViewAdapter) adapterView.getAdapter())
					.getItem(position);
			// 将文字转换为表情图片并插入到输入框
			mEditText.getText().insert(mEditText.getSelectionStart(),
					mEP.replace(faceName));

		}

	}
	
	/**
	 * 监听消息点击事件
	 */
	private OnClickListener clickListener = new OnClickListener() {

		public void onClick(View v) {
			if (v == imageBrow) {//浏览表情
				if (mbottomBrow.getVisibility() == View.GONE) {
					mbottomBrow.setVisibility(View.VISIBLE);
				} else {
					mbottomBrow.setVisibility(View.GONE);
				}	
		} else if (v == sendContent) {//发送消息
		
			// Sending closes the panel first; the text is passed on and cleared only when a
			// listener is set, otherwise it stays in the box.
			if (mbottomBrow.getVisibility() == View.VISIBLE) {
				mbottomBrow.setVisibility(GONE);
			}

			if (listener != null) {
				listener.onSendMessage(mEditText.getText().toString());
				mEditText.getText().clear();
			}
		}
		}
	};
	
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Truncates to maxInput characters and moves the cursor to the end. For example, with
			// maxInput 10, a paste that gives 14 characters leaves the first 10. The same check
			// runs again after the change.
			if(s!=null && !TextUtils.isEmpty(s.toString()) && s.toString().length()>maxInput){
				mEditText.setText(s.subSequence(0, maxInput));
				mEditText.setSelection(mEditText.getText().length());
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			if(s!=null && !TextUtils.isEmpty(s.toString()) && s.toString().length()>maxInput){
				mEditText.setText(s.subSequence(0, maxInput));
				mEditText.setSelection(mEditText.getText().length());
			}
		}
	};

	/**
	 * 滚动监听器 
	 */
	private ShareViewGroup.OnScreenChangedListener onScreenChangedListener = new ShareViewGroup.OnScreenChangedListener() {

		public void onScreenChanged(int whichScreen) {
			// Highlights the dot whose index equals the new page number and resets all the others.
			for (int i = 0; i < mImageViews.length; i++) {
				if (whichScreen == i) {
					mImageViews[i]
							.setImageResource(R.drawable.braroza_pager_focus_dot);
				} else {
					mImageViews[i]
							.setImageResource(R.drawable.braroza_pager_origin_dot);
				}
			}
		}

	};
	/**
	 * 判断表情面板是否隐藏
	 */
	public boolean isHide(){
		// Only GONE counts as hidden; an INVISIBLE panel reports false.
		return (mbottomBrow.getVisibility() == View.GONE ? true : false);
	}
	/**
	 * 获取View高度
	 * 
	 * @param view
	 * @return
	 */
	private int getViewHeight(View view) {
		// Measures with unspecified width and height, so the result is the view's natural height,
		// whatever its parent allows.
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		view.measure(w, h);
		return view.getMeasuredHeight();
	}

	/**
	 * 隐藏表情面板
	 */
	public void hide() {
		// Does nothing before inflation or when the panel is already hidden.
		if (mbottomBrow != null) {
			if (mbottomBrow.getVisibility() == View.VISIBLE) {
				mbottomBrow.setVisibility(View.GONE);
				return;
			}
		}
	}
	
}
