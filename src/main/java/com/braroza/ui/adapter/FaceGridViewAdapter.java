/*
 * Supplies one page of the emotion picker grid. The three-argument constructor reads the smiley
 * texts from EmotionParser, and setFacesRange slices out the page. getView then loads each face's
 * image from the app assets and tags it with its face text.
 */
package com.braroza.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.braroza.R;
import com.braroza.component.EmotionParser;

import java.io.IOException;

public class FaceGridViewAdapter extends BaseAdapter {

	private Context mContext;

	public static final int HEIGHT = 40;
	public static final int MARGIN = 15;
	public static final int COLUMNNUM = 6;

	private EmotionParser mEP;

	private String mText[];
	public String mImageIds[];
	
	public FaceGridViewAdapter(Context c) {
		mContext = c;
	}

	public FaceGridViewAdapter(Context c, int numPerPage, int pageNum) {
		mContext = c;
		mEP = new EmotionParser(c);
		mText = mEP.getmSmileyTexts();

		setFacesRange(numPerPage, pageNum);
	}

	/**
	 * A page starts at pageNum*numPerPage, so with 20 per page, page 2 covers texts 40 to 59.
	 * Slots past the end of the texts stay null on the last page. Invalid arguments return and
	 * leave the previous page unchanged.
	 */
	public void setFacesRange(int numPerPage, int pageNum) {
		if ((numPerPage <= 0) || (pageNum < 0)) {
			return;
		}
		int iniPos = pageNum * numPerPage;
		mImageIds = new String[numPerPage];
		for (int i = 0; i < numPerPage; i++) {
			if ((iniPos + i) < mText.length)
				mImageIds[i] = mText[iniPos + i];
		}
	}

	public int getCount() {
		return mImageIds.length;
	}

	public String getItem(int position) {
		return mImageIds[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		if (view == null) {
			LayoutInflater factory = LayoutInflater.from(mContext);
			view = factory.inflate(
					R.layout.braroza_brow_item, null);
		}

		ImageView imageView = (ImageView) view
				.findViewById(R.id.braroza_id_iv_bi_brow);
		Bitmap bitmap = null;
		// The asset path is basePath plus the file name mapped from the face text. An IOException
		// leaves the bitmap null, so the image is cleared.
		try {
			bitmap = BitmapFactory.decodeStream(mContext.getAssets().open(
					mEP.basePath + mEP.mEmotionToRes.get(mImageIds[position])));
		} catch (IOException e) {
			e.printStackTrace();
		}
		imageView.setImageBitmap(bitmap);
		imageView.setTag(mImageIds[position]);
		return view;
	}

}
