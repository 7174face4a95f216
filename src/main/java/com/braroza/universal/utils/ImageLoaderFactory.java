package com.braroza.universal.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Configures universal-image-loader once (memory and disk cache) and hands out its loader.
 */
public class ImageLoaderFactory {

	private static ImageLoaderFactory sInstance;

	public static synchronized ImageLoaderFactory getInstance() {
		if (sInstance == null) {
			sInstance = new ImageLoaderFactory();
		}
		return sInstance;
	}

	public ImageLoader createImageLoader(Context context) {
		ImageLoader loader = ImageLoader.getInstance();
		synchronized (this) {
			if (!loader.isInited()) {
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.cacheInMemory(true).cacheOnDisk(true).build();
				loader.init(new ImageLoaderConfiguration.Builder(context.getApplicationContext())
						.defaultDisplayImageOptions(options).build());
			}
		}
		return loader;
	}
}
