/*
 * Tile for one emoticon. When inflated, it claims the next id from a static counter in
 * EmoticonKeyboard and loads the matching image from assets. When clicked, it appends that
 * emoticon's text to the shared input field. The id also serves as the index into
 * EmoticonKeyboard.sArray, so tiles must be inflated in the same order as that list, with the
 * counter starting at the list's first index.
 */
package com.braroza.utils.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.braroza.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

public class EmoticonKeyboardItem extends LinearLayout {
	private static final String TAG = "EmoticonKeyboardKey";
	private static final String gifPath = "BraroZa/www/style/default/global/img/emotions/";
	private Context mContext;

	public interface OnItemClickListener {
		public void onItemClick(View v);
	}

	public OnItemClickListener mOnItemClickListener;

	public void setOnItemClickListener(OnItemClickListener oicl) {
		mOnItemClickListener = oicl;
	}

	public EmoticonKeyboardItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	/**
	 * Appends the text after whatever mInput already holds and moves the cursor to the end, rather
	 * than inserting at the current cursor.
	 */
	private void setTextToView(EmoticonKeyboard.EmotionEntity ee) {
		Log.i(TAG, "gif title is : " + ee.getText());
		EditText ext = EmoticonKeyboard.mInput;
		String text = ext.getText().toString();
		StringBuffer buffer = new StringBuffer();
		buffer.append(text);
		buffer.append(ee.getText());
		String str = buffer.toString();
		ext.setText(str);
		ext.setSelection(str.length());
	}

	@Override
	public void setId(int id) {
		super.setId(id);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Post-increment: with the counter at 0, this tile gets id 0 and the counter becomes 1.
		// Then sArray.get(id - 1) below and sArray.get(v.getId()) in the click handler both refer
		// to entry 0.
		setId(EmoticonKeyboard.id++);
		ImageView content = (ImageView) findViewById(R.id.content);
		try {
			Log.i(TAG, "id =" + EmoticonKeyboard.id + "   sArray.size = "
					+ EmoticonKeyboard.sArray.size());
			InputStream ims = mContext.getAssets().open(
					gifPath
							+ EmoticonKeyboard.sArray.get(
									EmoticonKeyboard.id - 1).getPath());
			content.setScaleType(ImageView.ScaleType.FIT_CENTER);
			Bitmap bm = BitmapFactory.decodeStream(ims);
			content.setImageBitmap(bm);

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i(TAG, "onClick ...  view id = " + v.getId());
				setTextToView(EmoticonKeyboard.sArray.get(v.getId()));
			}
		});
		Log.i(TAG, "onFinishInflate ...  ");
	}

}
