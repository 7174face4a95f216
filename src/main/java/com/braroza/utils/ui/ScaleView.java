/*
 * Draws a single bitmap through a Matrix so that it fills the screen width, or the height below
 * the status bar when it would be too tall, centred on screen. Each bitmap setter reads the size,
 * builds the placement in initLocation, asks for a redraw and tells the listener. The screen size
 * comes from the Activity the view is built with, so the context must be an Activity. After
 * onDestroy recycles the bitmap and clears the matrix, initLocation returns early and onDraw draws
 * nothing.
 */
package com.braroza.utils.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

@SuppressLint("Override")
public class ScaleView extends View {
	private Bitmap bitmap;
	private boolean isShow = false;// 是否显示
	private int statusBarHeight = 0;
	private Matrix matrix;// 平移、缩放、旋转、弧度
	private int widthScreen, heightScreen;
	private int bWidth, bHeight;
	private Context context;
	private float[] value;
	private OnBitmapChangedListener bcl;

	/**
	 * Filled by GetCrossPoint with the whole-pixel point where the drawn bitmap's diagonals cross.
	 */
	private int centerPoint[] = new int[2];
	
	public ScaleView(Context context) {
		super(context);
		init(context);
	}

	public ScaleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		
		this.context = context;
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		widthScreen = dm.widthPixels;
		heightScreen = dm.heightPixels;
		matrix = new Matrix();
		value = new float[9];
	}

	@Override
	public Matrix getMatrix() {
		return matrix;
	}

	public void setMatrix(Matrix matrix) {
		this.matrix = matrix;
		postInvalidate();
	}

	public boolean isShow() {
		return isShow;
	}

	public int getBitmapWidth() {
		return bWidth;
	}

	public int getBitmapHeight() {
		return bHeight;
	}

	/**
	 * 
	 * @param bitmap
	 *            释放手动调用bitmap.recycle()
	 */
	public void setBitmap(Bitmap bitmap) {
		// initLocation appends to the current matrix rather than replacing it, so the matrix
		// is cleared before a new bitmap is placed.
		this.bitmap = bitmap;
		bWidth = this.bitmap.getWidth();
		bHeight = this.bitmap.getHeight();
		if (matrix != null) {
			matrix.reset();
		}
		initLocation();
		postInvalidate();
		if (bcl != null) {
			bcl.onBitmapChanged(true);
		}
	}

	/**
	 * 
	 * @param bitmap
	 *            释放手动调用bitmap.recycle()
	 */
	public void setThumbBitmap(Bitmap bitmap) {
		bWidth = bitmap.getWidth();
		bHeight = bitmap.getHeight();
		// A landscape thumbnail is rotated 90 degrees into a new filtered bitmap. The matrix is
		// reset afterwards so that initLocation starts from identity, while bWidth and bHeight
		// keep the size before rotation.
		if (bWidth > bHeight) {
			matrix.reset();
			matrix.setRotate(90);
			this.bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
			matrix.reset();
		} else {
			this.bitmap = bitmap;
		}
		initLocation();
		postInvalidate();
		if (bcl != null) {
			bcl.onBitmapChanged(true);
		}
	}

	/**
	 * 手动調用recycle()
	 * 
	 * @param id
	 */
	public void setBitmap(int id) {
		// The decoded bitmap belongs to this view; as noted above, recycling it is left to the
		// caller.
		this.bitmap = BitmapFactory.decodeResource(context.getResources(), id);
		bWidth = this.bitmap.getWidth();
		bHeight = this.bitmap.getHeight();
		if (matrix != null) {
			matrix.reset();
		}
		initLocation();
		postInvalidate();
		if (bcl != null) {
			bcl.onBitmapChanged(true);
		}
	}

	/**
	 * Builds a fresh matrix and places the current bitmap again, but asks for no redraw; isShow
	 * turns true again only if a bitmap is set.
	 */
	public void reset() {
		isShow = false;
		matrix = new Matrix();
		initLocation();
	}

	private void getBarHeight() {
		Rect frame = new Rect();
		((Activity) context).getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		// The top of the visible frame is taken as the status bar height. A result of 0 is asked
		// for again on the next initLocation.
		statusBarHeight = frame.top;
	}

	private void initLocation() {
		if (bitmap == null || matrix == null) {
			return;
		}
		if (statusBarHeight == 0) {
			getBarHeight();
		}
		int bWidth = bitmap.getWidth();
		int bHeight = bitmap.getHeight();
		// Example with a 1080x1920 screen, a 540x960 bitmap and a 60 px bar: moving by (270, 480)
		// centres the bitmap, scale 2 about (540, 990) puts its top at -30 and bottom at 1890, and
		// the later shift of 960 - 930 = 30 puts it at 0 to 1920.
		float offsetX = ((float) (widthScreen - bWidth)) / 2f;
		float offsetY = ((float) (heightScreen - bHeight)) / 2f;
		matrix.postTranslate(offsetX, offsetY);// 平移至屏幕中央

		float bit = ((float) widthScreen) / ((float) bWidth);// 缩放比例
		int sHeight = (int) (((float) bHeight) * bit);
		boolean heightScale = false;// 是否限高
		// When the width fit would overflow the screen height, the scale instead fits the bitmap
		// height to the screen minus the status bar.
		if (sHeight > heightScreen) {
			bit = ((float) (heightScreen - statusBarHeight))
					/ ((float) bHeight);
			heightScale = true;
		}
		matrix.postScale(bit, bit, widthScreen / 2, (heightScreen + statusBarHeight) / 2);// 以屏幕中央为中心缩放

		if (heightScale) {
			matrix.getValues(value);
			// With x and y both 0 this is the mapped y of the bitmap's top-left corner, which the
			// next step moves to the top of the screen.
			float y1 = value[3] * 0 + value[4] * 0 + value[5];
			matrix.postTranslate(0, -y1);
		} else {
			matrix.getValues(value);
			float y1 = value[3] * 0 + value[4] * 0 + value[5];
			float y4 = value[3] * bitmap.getWidth() + value[4]
					* bitmap.getHeight() + value[5];
			// Moves the midpoint between the mapped top-left and bottom-right corners to the
			// vertical middle of the screen.
			float moveToCenterY = heightScreen / 2 - (y1 + (y4 - y1) / 2);
			matrix.postTranslate(0, moveToCenterY);
		}

		isShow = true;
	}

	public void setOnBitmapChangedListener(OnBitmapChangedListener bcl) {
		this.bcl = bcl;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The filter turns on anti-aliasing and bitmap filtering for the scaled draw.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG));
		if (bitmap == null || !isShow || bitmap.isRecycled()) {
			return;
		}
		canvas.save();
		canvas.drawBitmap(bitmap, matrix, null);
		canvas.restore();
	}

	public interface OnBitmapChangedListener {
		void onBitmapChanged(boolean isLoaded);
	}

	public void onDestroy() {
		// Frees the bitmap's pixels and drops every reference; only a new setter call followed by
		// reset can show an image again.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		this.value = null;
		this.bitmap = null;
		this.matrix = null;
		this.bcl = null;
	}

	/**
	 * Maps the four bitmap corners through the matrix, stores where the diagonals P1P4 and P2P3
	 * cross, and returns the top edge's angle in degrees: 0 when there is no rotation and 90 after
	 * a quarter turn clockwise.
	 */
	private double getAngle() {
		if (bitmap == null || matrix == null) {
			return 0;
		}
		float[] f = new float[9];
		matrix.getValues(f);
		
		float x1 = f[0] * 0 + f[1] * 0 + f[2];
		float y1 = f[3] * 0 + f[4] * 0 + f[5];

		float x2 = f[0] * bitmap.getWidth() + f[1] * 0 + f[2];
		float y2 = f[3] * bitmap.getWidth() + f[4] * 0 + f[5];

		float x3 = f[0] * 0 + f[1] * bitmap.getHeight() + f[2];
		float y3 = f[3] * 0 + f[4] * bitmap.getHeight() + f[5];

		float x4 = f[0] * bitmap.getWidth() + f[1] * bitmap.getHeight() + f[2];
		float y4 = f[3] * bitmap.getWidth() + f[4] * bitmap.getHeight() + f[5];
		GetCrossPoint(x1, y1, x4, y4, x2, y2, x3, y3);
		return Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
	}
	
	private void GetCrossPoint(float x1, float y1, float x4, float y4,
			float x2, float y2, float x3, float y3) {
		//线段 P1P4 的参数方程        X = x1 + r*(x4-x1)          Y = y1 + r*(y4-y1)
		//线段 P2P3 的参数方程        X = x2 + s*(x3-x2)          Y = y2 + s*(y3-y2)
		//联立求解,得到交点参数 r, s
		//   x1 + r*(x4-x1) = x2 + s*(x3-x2)
		//   y1 + r*(y4-y1) = y2 + s*(y3-y2)
		float tempLeft  = (x3-x2)*(y1-y4)-(x4-x1)*(y2-y3) ;
		float tempRight = (y1-y2)*(x4-x1)*(x3-x2)+(y3-y2)*x2*(x4-x1)-(y4-y1)*x1*(x3-x2) ;
		// Parallel diagonals make tempLeft zero; the cast then turns an infinite quotient into
		// Integer.MAX_VALUE or MIN_VALUE and NaN into 0.
		centerPoint[0] = (int)((double)tempRight/tempLeft);

		tempLeft  = (x1-x4)*(y3-y2)-(y4-y1)*(x2-x3);
		tempRight=   (x1-x4)*y4*(y3-y2)+(x3-x4)*(y3-y2)*(y1-y4)-(x2-x3)*y3*(y4-y1);
		centerPoint[1] = (int)((double)tempRight/tempLeft);
	}
}
