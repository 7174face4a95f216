/*
 * A lazily created singleton that holds an EmotionParser and a static Context, so getContext works
 * without the instance.
 */
package com.braroza;

import android.content.Context;

import com.braroza.component.EmotionParser;
import com.braroza.universal.utils.LogUtil;

public class KalaContext {
	private EmotionParser mParser;
	private static KalaContext kalaContext;
	private static Context ctx;

	private KalaContext() {
	};

	public static KalaContext getInstance() {
		if (kalaContext == null) {
			synchronized (KalaContext.class) {
				kalaContext = new KalaContext();
			}
		}
		return kalaContext;
	}

	public void setContext(Context ctx) {
		KalaContext.ctx = ctx;
		// If constructing EmotionParser throws, the error is logged and mParser keeps its previous
		// value, which may be null.
		try {
			mParser = new EmotionParser(ctx);
		} catch (Exception e) {
			LogUtil.e("KalaContext", "error", e);
		}
	}

	public static Context getContext() {
		return ctx;
	}

	public EmotionParser getEmotionParser() {
		// When setContext has not produced a parser, one is built from GlobalData.sApplication on
		// the first request and reused afterwards.
		if (null == mParser) {
			mParser = new EmotionParser(GlobalData.sApplication);
		}
		return mParser;
	}

}
