package com.nostra13.universalimageloader.core;

import android.widget.ImageView;

/**
 * Holds an original tag object together with the {@linkplain ImageView.ScaleType scale type} of an image view.
 */
public final class ImageTag {

	final Object originalObj;
	final ImageView.ScaleType scaleType;

	/**
	 * Both values are stored as given, nulls included, and are never changed.
	 */
	public ImageTag(Object originalObj, ImageView.ScaleType scaleType) {
		this.originalObj = originalObj;
		this.scaleType = scaleType;
	}
}
