/*
 * Shows an image that can be moved, zoomed and rotated under a fixed crop frame, and returns the
 * part of the screen inside that frame as a new bitmap. A TouchImageView and a FrameView are
 * stacked at full size with the frame on top, and the image and transform calls go straight to the
 * image view. getCropBitmap captures the whole root view, shifts the frame's coordinates into
 * screenshot coordinates, and cuts out that rectangle. The frame view is held in a static field,
 * so the most recently created CropView, or onDestroy, decides what every instance reads.
 */
package com.braroza.utils.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class CropView extends FrameLayout {
	private TouchImageView touchView;
	public static FrameView frameView;
	public static int offSet = 20;

	public CropView(Context context) {
		super(context);
		init(context);
	}

	public CropView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.setBackgroundColor(Color.BLACK);
		// The context is cast to Activity, so this view must be created with an activity context.
		touchView = new TouchImageView((Activity) context);
		touchView.setScaleType(ImageView.ScaleType.MATRIX);
		FrameLayout.LayoutParams p = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		p.gravity = Gravity.CENTER;
		addView(touchView, p);
		frameView = new FrameView(context);
		addView(frameView, p);
	}

	public void setFreeRotateEnable(boolean isRotate) {
		touchView.setFreeRotate(isRotate);
	}

	public void rotate() {
		touchView.rotate();
	}

	public void setScaleBig() {
		touchView.Zoom((float) 1.05);
	}

	public void setScaleSmall() {
		touchView.Zoom((float) 0.95);
	}

	public void setImageResource(int resId) {
		touchView.setImageResource(resId);
	}

	public void setImageURI(Uri uri) {
		touchView.setImageURI(uri);
	}

	public void setImageBitmap(Bitmap bm) {
		touchView.setImageBitmap(bm);
	}


	/**
	 * When isNull is true, the root view is drawn into a fresh bitmap. When it is false, the root
	 * view's drawing cache is returned, and that cache may be null.
	 */
	private Bitmap takeScreenShot(boolean isNull) {
		View view = this.getRootView();
		if (view.willNotCacheDrawing())
			view.setWillNotCacheDrawing(false);
		if (view.willNotDraw())
			view.setWillNotDraw(false);
		Bitmap bitmap = null;
		if (isNull)
			bitmap = loadBitmapFromView(view);
		else {
			view.setDrawingCacheEnabled(true);
			view.buildDrawingCache();
			bitmap = view.getDrawingCache();
		}
		return bitmap;
	}

	int statusBarHeight = 0;
	int titleBarHeight = 0;

	/**
	 * Records the top of the window's visible area as the status bar height, along with the
	 * content view's top. The difference between the two is kept as the title bar height.
	 */
	private void getBarHeight(Activity ac) {
		Rect frame = new Rect();
		ac.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		statusBarHeight = frame.top;
		contenttop = ac.getWindow().findViewById(Window.ID_ANDROID_CONTENT)
				.getTop();
		titleBarHeight = contenttop - statusBarHeight;
	}

	private int contenttop;

	public Bitmap getCropBitmap(Activity ac) {
		getBarHeight(ac);
		Bitmap disBmp = takeScreenShot(false);
		boolean ownsBmp = false;
		int screenHeight = frameView.getHeight();
		int frameX = frameView.frame.left;
		int frameY = frameView.frame.top;
		int frameWidth = frameView.frame.width();
		int frameHeight = frameView.frame.height();
		// A null drawing cache triggers the drawing fallback. The bitmap made that way is owned
		// here and is recycled below.
		if (disBmp == null) {
			disBmp = takeScreenShot(true);
			ownsBmp = true;
		}
		int displayHeight = ac.getWindowManager().getDefaultDisplay()
				.getHeight();
		// When the frame view is shorter than the display, its coordinates start below the bars,
		// so frameY is moved into screenshot coordinates. For example, a frame top of 100 with
		// contenttop 75 gives 175. A contenttop of zero falls back to the status bar height.
		if (screenHeight < displayHeight)
			if (contenttop == 0)
				frameY = frameView.frame.top + statusBarHeight;
			else
				frameY = frameView.frame.top + contenttop;
		int leftOffSet = 0;
		int topOffSet = 0;
		int rightOffSet = 0;
		int bottomOffSet = 0;
		Bitmap retBmp = null;
		if (disBmp == null) {
			retBmp = null;
		} else {
			// The frame rectangle must lie inside the screenshot, because createBitmap rejects
			// regions past its bounds. All four offsets are zero, so the crop is exactly the
			// frame.
			retBmp = Bitmap.createBitmap(disBmp, frameX + leftOffSet, frameY
					+ topOffSet, frameWidth - rightOffSet, frameHeight
					- bottomOffSet);
			// A screenshot rendered here is recycled once copied, so callers receive only the
			// cropped bitmap. The drawing cache bitmap belongs to the view and is left alone.
			if (ownsBmp && disBmp != null && !disBmp.isRecycled()) {
				disBmp.recycle();
			}
		}
		return retBmp;
	}

	public static Bitmap loadBitmapFromView(View v) {
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		// The view is laid out at the origin with its current size before drawing, so it renders
		// into the bitmap from the top-left. A zero width or height makes createBitmap throw.
		v.layout(0, 0, v.getWidth(), v.getHeight());
		v.draw(c);
		return b;
	}

	/**
	 * Releases each child image view's resources, the root drawing cache used for screenshots, and
	 * all children. Because frameView is static, clearing it here affects every CropView.
	 */
	public void onDestroy() {
		for (int i = 0; i < this.getChildCount(); i++) {
			View view = this.getChildAt(i);
			if (view instanceof TouchImageView) {
				((TouchImageView) view).onDestroy();
			}
		}
		this.getRootView().destroyDrawingCache();
		this.getRootView().setDrawingCacheEnabled(false);
		this.removeAllViews();
		touchView = null;
		frameView = null;
		System.gc();
	}
}
