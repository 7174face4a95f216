/*
 * Pages sideways between ScaleView children laid side by side, and lets the user pan, pinch-zoom,
 * double-tap zoom and rotate the image on the page being shown. Each touch reaches onTouchEvent.
 * When the page is bound and shown, onTouchEvent first sends the touch to scaleTouch, which edits
 * the shared matrices and pushes matrix to the child. It then always sends it to scrollTouch,
 * which moves the layout and, on release, picks a page through snapToScreen or snapToDestination.
 * Page moves run on a Scroller that computeScroll steps each frame. A page left behind is reset
 * after a delay, during which initOk stays false until initView rebinds currentScreenView and
 * matrix to the child at mCurScreen.
 */
package com.braroza.utils.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.braroza.component.OnViewChangeListener;
import com.braroza.universal.utils.SystemUtils;

/**
 * Children are cast to ScaleView during layout and teardown, so every child must be one. The
 * constructors cast the Context to Activity, so the layout needs an Activity context.
 */
@SuppressLint("NewApi")
public class MyScrollLayout extends ViewGroup
{
    
    
    private static final String TAG = "ScrollLayout";
    
    /**
     * Obtained on an ACTION_DOWN while null and recycled only on a release that IsCanMove lets
     * through; its speed is compared with SNAP_VELOCITY.
     */
    private VelocityTracker mVelocityTracker; 
    private int mDefaultScreen = 0;
    
    private Scroller mScroller;
    
    /**
     * Index of the page shown; the snap methods clamp it to 0..childCount-1, and page i starts at
     * scroll x i times the page width.
     */
    private int mCurScreen;
    
    
    /**
     * Pixels per second, since scrollTouch asks the tracker for velocity over 1000 ms; a faster
     * release turns the page even if it was dragged less than half way.
     */
    private static final int SNAP_VELOCITY = 600;
 
    private float mLastMotionX;
    
    /**
     * Last ACTION_MOVE step, previous x minus new x, so it is positive when the finger moves left;
     * ACTION_UP hands it to IsCanMove.
     */
    private int deltaX;

	/**
	 * Display size in pixels, read once in init; snapToTargetScreen, scrollTouch and all image
	 * limit checks use it rather than the view size.
	 */
	private int widthScreen;
    
    private int heightScreen;  // 手机屏幕的高度
    
    private boolean isBottomArrive;
    
    private boolean isTopArrive;

    
    /**
     * Values of mode: NONE after a lift, DRAG after the first finger goes down, ZOOM while a
     * second finger is down.
     */
    private static final int NONE = 0;
    
    private static final int DRAG = 1;
    
    private static final int ZOOM = 2;
    
    
    /**
     * Transform committed to the current page and pushed to it by setMatrix; checkScale,
     * isScaleLimit, getAngle and isScale read it.
     */
    private Matrix matrix = new Matrix(); 
    
    /**
     * Candidate built from savedMatrix on each move; during a pinch it becomes matrix only if
     * checkScaleLimit allows, during a drag only if matrixCheck allows, and both of those read
     * this one.
     */
    private Matrix matrix1 = new Matrix(); 
    
    /**
     * Snapshot of matrix when a finger goes down, so each move applies the whole offset or scale
     * since then instead of adding up per-event steps.
     */
    private Matrix savedMatrix = new Matrix(); 
    
    PointF start = new PointF(); 
    PointF mid = new PointF(); 
    float oldDist = 1f; 
    /** 拖拉照片模式 */ 
    int mode = NONE; 
    
    

    private Context context;
    
    
    /**
     * Page whose delayed reset snapToScreen scheduled, so a second finger going down can run that
     * reset at once.
     */
    private int lastScreen;  // 上一屏
    
    /**
     * isExecute stays true from scheduling until the delayed task or ACTION_POINTER_DOWN runs the
     * reset; isCancel, set by the latter, stops the delayed task from running it again.
     */
    private boolean isCancel = false; // 监听是否取消

	private boolean isExecute = false; // 是否有待执行的重置
    
    /**
     * Set by initView once a child is found and cleared by snapToScreen while a page change is
     * pending; onTouchEvent skips image gestures while it is false.
     */
    private boolean initOk = false; // 是否初始化成功
    
    private boolean matrixCheck;
    
    
    /**
     * Zero means not read yet, so initView, midPoint and rotateAngle call getBarHeight again until
     * the window reports a top inset.
     */
    private int statusBarHeight = 0; // 状态栏高度
    
    /*
     * OnBitmapChangedListener
     */
    private ScaleView.OnBitmapChangedListener bitmapChangedListener = new ScaleView.OnBitmapChangedListener()
    {
        
        @Override
        public void onBitmapChanged(boolean isChange)
        {
           
            // The child's bitmap was replaced, so gesture state and matrix are rebuilt from it;
            // onLayout attaches this listener to each visible child.
            initView();
            
        }
        
    };
    
    /**
     * Diagonal crossing in whole pixels, written by GetCrossPoint and used as pivot by
     * rotateAngle.
     */
    int[] centerPoint = new int[2]; // 旋转中心
    
    private boolean isScale = false; // 是否已经缩放
    
    private boolean isToBoundary = false; // 是否到达边界
    
    private boolean isDrag = false; // 拖动
    
    private boolean isScroll = false; // 屏间滚动
    
    private OnViewChangeListener mOnViewChangeListener;
    
    /**
     * Milliseconds of the ACTION_DOWN that last started or restarted double-tap timing.
     */
    private long time = 0; // 时间
    
    /**
     * A down within 400 ms of time fires onDoubleClick and clears this; a later down only restarts
     * the timing and leaves it true.
     */
    private boolean isDoubleClick = false; // 是否双击
    
    private View.OnClickListener mOnClickListener; // 单击事件
    
    private ScaleView currentScreenView;// 当前屏幕
    /**
     * Where the first finger went down; both the drag offset and the tap test are measured from
     * here.
     */
    float x_down = 0; 
    float y_down = 0; 
    /**
     * Largest distance from the down point on each axis in this gesture; ACTION_UP reads it to
     * tell a tap from a drag, then clears it.
     */
    private float x_move;
    private float y_move;
    /**
     * pointUp marks a lifted second finger and pointDown a second finger going down, and either
     * blocks the click at the final lift; pointUp lasts until the next ACTION_DOWN or click.
     */
    private boolean pointUp = false;
    private boolean pointDown = false;
    private double mLastAngle = 0;
    
    public MyScrollLayout(Context context)
    {
        super(context);
        init(context);
        
    }
    
    public MyScrollLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }
    
    public MyScrollLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
        
    }
    
    private void init(Context context)
    {
        // 初始化
        
        this.context = context;
        // Screen size comes from the Activity's display.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        widthScreen = dm.widthPixels;
        heightScreen = dm.heightPixels;
        
        
        matrix = new Matrix(); 
        
        // While constructing there are no children yet, so initView finds none and initOk stays
        // false; onTouchEvent and the gesture methods call it again later.
        mCurScreen = mDefaultScreen;
        
        initView();
        
        
        mScroller = new Scroller(context);
        
        
    }
    
    /**
     * Toggles zoom: an unscaled image is doubled about the tap point, while a scaled one has its
     * page reset and rebound through initView, so the next double tap zooms again.
     */
    public boolean onDoubleClick(MotionEvent event) 
	{
SystemUtils.d("onDoubleClick"); 
		if(!isScale) 
		{ 
SystemUtils.d("scaleBig"); 
			scale(2, 2, event.getX(), event.getY()); 
			isScale = true;
		} 
		else 
		{ 
SystemUtils.d("reset");	    
			reset(mCurScreen); 
			isScale = false;
			initView();
			invalidate();
		} 
		
		return true; 
	}
    
    
    
    /**
     * Takes the top of the visible window frame as the bar height; if that reads 0 the field stays
     * 0 and later callers retry.
     */
    private void getBarHeight() 
	{
		// 状态栏高度
		Rect frame = new Rect(); 
		((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame); 
		statusBarHeight = frame.top; 	
	}
    
    /**
     * Binds the page at mCurScreen: resets its view and each gesture flag, clears the three
     * matrices and starts matrix from the child's getMatrix. With no child at that index,
     * currentScreenView becomes null and the rest is left as is.
     */
    private void initView() 
    {
    	currentScreenView = (ScaleView) getChildAt(mCurScreen); 
    	if(statusBarHeight == 0) 
    	{
    		getBarHeight();
    	} 
    	
    	if(currentScreenView != null) 
    	{
    		
    		currentScreenView.reset(); 
    		isScale = false;
    		isToBoundary = false;
    		isDrag = false;
    		oldDist = 1f; 
    		matrix.reset(); 
    		matrix1.reset(); 
    		savedMatrix.reset(); 
    		matrix.set(currentScreenView.getMatrix()); 
    		
    		initOk = true;
    	} 
    	
    }
    
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        // Children are placed only when the bounds change; each visible child goes right after the
        // previous one, and GONE children take no slot.
        if (changed)
        {   
            int childLeft = 0;
            final int childCount = getChildCount();
            
            for (int i = 0; i < childCount; i++)
            {
                final View childView = getChildAt(i);
                if (childView.getVisibility() != View.GONE)
                {  
                    
                    ((ScaleView) childView).setOnBitmapChangedListener(bitmapChangedListener);
                    final int childWidth = childView.getMeasuredWidth();
                    
                    childView.layout(childLeft, 0, childLeft + childWidth, childView.getMeasuredHeight());
                    childLeft += childWidth;
                }
            }
        }
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        // Each child gets the layout's own measure specs, so every page is as wide as the layout.
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        MeasureSpec.getMode(widthMeasureSpec);
        
        final int count = getChildCount();
        for (int i = 0; i < count; i++)
        {
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }
        
        
        // Keeps the current page aligned after each measure, e.g. page 2 at width 1080 scrolls to
        // x 2160.
        scrollTo(mCurScreen * width, 0);
    }
    
    /**
     * 根据偏移量回弹
     */
    public void snapToDestination(int screen)
    {

        final int screenWidth = getWidth();
        // Rounds the scroll to the nearest page: at width 1080, scrollX 1700 gives (1700 + 540) /
        // 1080 = 2 and scrollX 1500 gives 1. screen is the page being left.
        final int destScreen = (getScrollX()+ screenWidth/2)/screenWidth;
        snapToScreen(destScreen, screen);
    }
    
    /**
     * 滑动到目标屏
     */
    public void snapToTargetScreen(int target, int screen)
    {
    	// Out-of-range targets are clamped, e.g. 7 with 3 children becomes 2.
    	target = Math.max(0, Math.min(target, getChildCount() - 1));
    	
    	final int delta = target * widthScreen;
    	
    	mCurScreen = target;
    	
        // The slide starts from scroll x 0, not the current position, and lasts as many ms as
        // pixels, so page 2 at 1080 px runs 2160 ms.
        mScroller.startScroll(0,0, delta,0, Math.abs(delta));
        
        if(mOnViewChangeListener != null) 
        {
        	// 从一屏切入新的一屏的监听
        	mOnViewChangeListener.OnViewChange(((ScaleView)getChildAt(mCurScreen)).isShow(), ((ScaleView)getChildAt(mCurScreen)), mCurScreen);
        } 
        
        // Unlike snapToScreen, the page being left is reset at once rather than after the slide.
        reset(screen);  // 重置
        
        initView();
        
        invalidate();
    }
    
    
    public void snapToScreen(int whichScreen, int screen)
    {
        //get the valid layout page
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        // Nothing happens, not even the listener call, when the layout already rests exactly on
        // the requested page.
        if (getScrollX() != (whichScreen * getWidth()))
        {
            
            final int delta = whichScreen * getWidth() - getScrollX();
            mCurScreen = whichScreen;
            
            // Duration in ms equals the pixel distance, e.g. 540 px takes 540 ms; the same value
            // delays the reset below so it runs when the slide ends.
            mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta));
  
            
            
            
         // 如果到新的一屏了，则直接重置上一屏
            if(mCurScreen != screen) 
            {
            	// The reset of the page left behind waits for the slide to end; if isCancel is set
            	// first, the task does nothing and whoever set it owns the reset.
            	initOk = false;
            	isExecute = true;
            	isCancel = false;
            	lastScreen = screen;
            	postDelayed(new Runnable() 
	    		{
				
					@Override
					public void run() 
					{
						if(!isCancel) 
						{
							reset(screen);
							initView();
							isExecute = false;
						} 
					}
	    		}, Math.abs(delta));
            } 
            
            // The listener gets the new page's isShow flag, its view and its index.
            if(mOnViewChangeListener != null) 
            {
            	// 从一屏切入新的一屏的监听
            	mOnViewChangeListener.OnViewChange(((ScaleView)getChildAt(mCurScreen)).isShow(), ((ScaleView)getChildAt(mCurScreen)), mCurScreen);
            } 
            
            
            
            invalidate();
        }
        
    }
    
    @Override
    public void computeScroll()
    {
        // While the Scroller runs, each redraw moves to its next position and asks for another
        // frame; this drives the slides of both snap methods.
        if (mScroller.computeScrollOffset())
        {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }
    
    
    /**
     * a is the x distance from the top-left to the top-right bitmap corner under matrix, and b the
     * y distance from top-left to bottom-right, with the two formulas swapped when that edge's
     * angle is exactly 90 or -90. Returns false only when a fits the screen width and b the height
     * below the bar, e.g. 800 by 600 on 1080 by 1920; true otherwise or with no page bound.
     */
    private boolean checkScale() 
    {
    	boolean flag = true;

    	if(currentScreenView != null) 
    	{
	    	float[]f = new float[9]; 
			matrix.getValues(f); 
	        // 左上
			float x_left_top = f[0]*0 + f[1]*0 + f[2]; 
			float y_left_top = f[3]*0 + f[4]*0 + f[5]; 
	        // 右上
			
			float x_right_top = f[0]*currentScreenView.getBitmapWidth() + f[1]*0 + f[2]; 
			float y_right_top = f[3]*currentScreenView.getBitmapWidth() + f[4]*0 + f[5]; 
        // 右下
			float x_right_bottom = f[0]*currentScreenView.getBitmapWidth() + f[1]*currentScreenView.getBitmapHeight() + f[2]; 
			float y_right_bottom = f[3]*currentScreenView.getBitmapWidth() + f[4]*currentScreenView.getBitmapHeight() + f[5]; 
	            
	        // 获取旋转角度，把弧度化为角度
	        double o = Math.toDegrees(Math.atan2(y_right_top - y_left_top, x_right_top - x_left_top)); 
	        
	        double a, b; 
	        if(o == 90 || o == -90) 
			{
	        	b = Math.abs(x_right_top - x_left_top); 
	     	       a = Math.abs(y_left_top - y_right_bottom);  
			} 
			else 
			{
				a = Math.abs(x_right_top - x_left_top); 
		        b = Math.abs(y_left_top - y_right_bottom); 
			} 
	        
	        
	        
	        if(a < widthScreen && b < heightScreen - statusBarHeight) 
	        {
	        	flag = false; 
	        } 
	        
    	} 
    	
    	return flag; 
    } 
    
    /**
     * Maps the four bitmap corners through matrix and stores where diagonals 1-4 and 2-3 cross in
     * centerPoint; with no page bound centerPoint is left as is.
     */
    private void isScale() 
    {

    	if(currentScreenView != null) 
    	{

	    	float[]f = new float[9]; 
			matrix.getValues(f); 
	
			float x1 = f[0]*0 +f[1]*0 +f[2]; 
			float y1 = f[3]*0 +f[4]*0 +f[5]; 
			float x2 = f[0]*currentScreenView.getBitmapWidth() +f[1]*0 +f[2]; 
			float y2 = f[3]*currentScreenView.getBitmapWidth() +f[4]*0 +f[5]; 
			float x3 = f[0]*0 +f[1]*currentScreenView.getBitmapHeight() +f[2]; 
			float y3 = f[3]*0 +f[4]*currentScreenView.getBitmapHeight() +f[5]; 
			float x4 = f[0]*currentScreenView.getBitmapWidth() +f[1]*currentScreenView.getBitmapHeight() +f[2]; 
			float y4 = f[3]*currentScreenView.getBitmapWidth() +f[4]*currentScreenView.getBitmapHeight() +f[5]; 
		        
			
			
			
			
			double oc = Math.sqrt((x1-x2)*(x1-x2) + (y1-y2)*(y1-y2)); 
			
			
			double od = Math.sqrt((x1-x4)*(x1-x4) + (y1-y4)*(y1-y4)); 
	        
	        
			
	        GetCrossPoint(x1, y1, x4, y4, x2, y2, x3, y3);
    	} 
    }
    
    
    
	// 计算两条对角线的交点作为旋转中心
	private void GetCrossPoint(float x1,float y1,float x4,float y4, float x2,float y2,float x3,float y3)
	{
	    float tempLeft;
	    float tempRight;
	    tempLeft = (x3-x2)*(y1-y4)-(x4-x1)*(y2-y3);
	    tempRight =  (y1-y2)*(x4-x1)*(x3-x2)+(y3-y2)*x2*(x4-x1) -(y4-y1)*x1*(x3-x2);
	    centerPoint[0] = (int)((double) tempRight / tempLeft);
	     
	    tempLeft = (x1-x4)*(y3-y2)-(y4-y1)*(x2-x3);
	    tempRight = (x1-x4)*y4*(y3-y2)+(x3-x4)*(y3-y2)*(y1-y4)-(x2-x3)*y3*(y4-y1);
	    centerPoint[1] = (int)((double) tempRight / tempLeft);
	}
	
    
    @Override
    public void setOnClickListener(View.OnClickListener l) 
    {
    	// The listener is kept here rather than on the view; scaleTouch calls it on a short tap
    	// with this layout as the source.
    	mOnClickListener = l; 
    } 
    
    
    
    /**
     * Tests the candidate matrix1 during a pinch: c is the top-edge length and a the top-left to
     * bottom-right diagonal. True, which refuses the scale, when c >= a and a exceeds 5 *
     * heightScreen, when c < a and c exceeds 5 * widthScreen, or when c is under 0.1 * widthScreen
     * or a under 0.1 * heightScreen; e.g. on a 1080 wide screen c below 108 refuses. No page bound
     * also refuses.
     */
    private boolean checkScaleLimit() 
    {
    	boolean flag = false; 
    	if(currentScreenView == null) 
    	{
    		flag = true; 
    	} 
    	else 
    	{
    		// 缩小到屏宽的0.1，屏高的0.1的时候不能再缩小
    		// 放到屏宽的。屏高的5倍的时候不能再放大
        	float[]f = new float[9]; 
			matrix1.getValues(f); 
	        // 左上
			float x_left_top = f[0]*0 + f[1]*0 + f[2]; 
			float y_left_top = f[3]*0 + f[4]*0 + f[5]; 
	        // 右上
			float x_right_top = f[0]*currentScreenView.getBitmapWidth() + f[1]*0 + f[2]; 
			float y_right_top = f[3]*currentScreenView.getBitmapWidth() + f[4]*0 + f[5]; 
	        // 右下
			float x_right_bottom = f[0]*currentScreenView.getBitmapWidth() + f[1]*currentScreenView.getBitmapHeight() + f[2]; 
			float y_right_bottom = f[3]*currentScreenView.getBitmapWidth() + f[4]*currentScreenView.getBitmapHeight() + f[5]; 

	        
			double c = Math.sqrt((x_right_top-x_left_top)*(x_right_top-x_left_top)+(y_right_top-y_left_top)*(y_right_top-y_left_top)); 
	        double a = Math.sqrt((x_left_top-x_right_bottom)*(x_left_top-x_right_bottom)+(y_left_top-y_right_bottom)*(y_left_top-y_right_bottom)); 
	        
	        if(c >= a && a > heightScreen *5) 
	        {
	        	flag = true; 
	        } 
	        else if(c < a && c > widthScreen *5) 
	        {
	        	flag = true; 
	        } 
	        else if(c < 0.1f*widthScreen || a < 0.1f*heightScreen) 
	        {
	        	flag = true; 
	        } 
    	} 
		
		return flag; 
    } 
    
    
    /**
     * Decides whether matrix1 has met a screen edge; if so it sets isToBoundary, which nothing
     * here clears, and returns true. a and b are measured as in checkScale. The wide cases test
     * corner x against 0 and widthScreen at the exact angles 0, 90, 180 and -90 only. The
     * tall-only case tests top-left and bottom-right y against 0 and the visible height. In the
     * final case, an angle-0 image with left x 10 and right x 900 on a 1080 screen counts.
     */
    private boolean matrixCheck() 
    {
    	boolean flag = false; 
    	if(currentScreenView == null) 
    	{
    		flag = true; 
    	} 
    	else 
    	{
    		
	    	float[]f = new float[9]; 
			matrix1.getValues(f); 
	        // 左上
			float x_left_top = f[0]*0 + f[1]*0 + f[2]; 
			float y_left_top = f[3]*0 + f[4]*0 + f[5]; 
	        // 右上
			float x_right_top = f[0]*currentScreenView.getBitmapWidth() + f[1]*0 + f[2]; 
			float y_right_top = f[3]*currentScreenView.getBitmapWidth() + f[4]*0 + f[5]; 
			// 左下
			float x_left_bottom = f[0]*0 + f[1]*currentScreenView.getBitmapHeight() + f[2]; 
	        // 右下
			float x_right_bottom = f[0]*currentScreenView.getBitmapWidth() + f[1]*currentScreenView.getBitmapHeight() + f[2]; 
			float y_right_bottom = f[3]*currentScreenView.getBitmapWidth() + f[4]*currentScreenView.getBitmapHeight() + f[5]; 

	        // 获取旋转角度
			// 使用反正切函数计算出该角度值，把弧度化为角度
			double o = Math.toDegrees(Math.atan2(y_right_top - y_left_top, x_right_top - x_left_top)); 
	        
	        double a, b; 
	        if(o == 90 || o == -90) 
			{
	        	b = Math.abs(x_right_top - x_left_top); 
	     	       a = Math.abs(y_left_top - y_right_bottom);  
			} 
			else 
			{
				a = Math.abs(x_right_top - x_left_top); 
		        b = Math.abs(y_left_top - y_right_bottom); 
			} 
	        
	        if(a > widthScreen && b <= heightScreen  - statusBarHeight) 
	        {
	        	if(o == 0 && (x_left_top >= 0 || x_right_top <= widthScreen)) 
	        	{
	        		isToBoundary = true;
	        		flag = true; 
	        	} 
	        	else if(o == 90 && (x_right_bottom >= 0 || x_left_top <= widthScreen)) 
	        	{
	        		isToBoundary = true;
	        		flag = true; 
	        	} 
	        	else if(o == 180 && (x_right_top >= 0 || x_left_top <= widthScreen)) 
	        	{
	        		isToBoundary = true;
	        		flag = true; 
	        	} 
	        	else if(o == -90 && (x_right_top >= 0 || x_left_bottom <= widthScreen)) 
	        	{
	        		isToBoundary = true;
	        		flag = true; 
	        	} 
	        } 
	        else if(a < widthScreen && b > heightScreen - statusBarHeight) 
	        {
	        	if(y_left_top >= 0 || y_right_bottom <= heightScreen - statusBarHeight ) 
	        	{
	        		isToBoundary = true;
	        		flag = true; 
	        	} 
	        	
	        } 
	        else if(a > widthScreen && b > heightScreen - statusBarHeight) 
	        {
	        	if(o == 0 && (x_left_top >= 0 || x_right_top <= widthScreen)) 
	        	{
	        		isToBoundary = true;
	        		flag = true; 
	        	} 
	        	else if(o == 90 && (x_right_bottom >= 0 || x_left_top <= widthScreen)) 
	        	{
	        		isToBoundary = true;
	        		flag = true; 
	        	} 
	        	else if(o == 180 && (x_right_top >= 0 || x_left_top <= widthScreen)) 
	        	{
	        		isToBoundary = true;
	        		flag = true; 
	        	} 
	        	else if(o == -90 && (x_right_top >= 0 || x_left_bottom <= widthScreen)) 
	        	{
	        		isToBoundary = true;
	        		flag = true; 
	        	} 
	        	
	        	
	        } 
	        else 
	        {
	        	if(o == 0 && (x_left_top > 0 && x_right_top < widthScreen)) 
				{
					isToBoundary = true;
	        		flag = true; 
				} 
				else if(o == 90 && ((x_right_bottom < 0 && x_left_top <= widthScreen) || (x_right_bottom >0 && x_left_top >= widthScreen))) 
				{
					isToBoundary = true;
	        		flag = true; 
				} 
				else if(o == 180 && (x_right_top > 0 && x_left_top < widthScreen)) 
				{
					isToBoundary = true;
	        		flag = true; 
				} 
				else if(o == -90 && (x_right_top > 0 && x_left_bottom < widthScreen)) 
				{
					isToBoundary = true;
	        		flag = true; 
				} 
	        	
	        	
	        } 
    	} 
		
		
		
		
    	
		return flag; 
    } 
    
    
    /*
     * 缩放模式
     */
    private void scaleTouch(MotionEvent event) 
    {
    	switch (event.getAction() & MotionEvent.ACTION_MASK) 
		{ 
		//第一个手指按下事件 
		case MotionEvent.ACTION_DOWN: 
				// The first down starts the clock; a later down within 400 ms calls onDoubleClick
				// and clears the flag, otherwise only the clock restarts, so downs at 0, 500 and
				// 800 ms fire on the third.
				if(!isDoubleClick) {
					isDoubleClick = true;
					time = System.currentTimeMillis(); 
				} else {
					
					long curTime = System.currentTimeMillis(); 
					long span = curTime - time;
					if(span < 400)  {
						onDoubleClick(event);
						isDoubleClick = false;
					}
					
					time = System.currentTimeMillis();	
					SystemUtils.d("span:" + span);
				}

			
			 mode = DRAG; 
			 x_down = event.getX();
			 y_down = event.getY(); 
			savedMatrix.set(matrix); 
			pointUp = false;
			break; 
		//一个手指抬起事件
		case MotionEvent.ACTION_POINTER_UP:
			pointUp = true;
		case MotionEvent.ACTION_UP: 
			
			// A tap moves at most 5 px sideways and 200 px up or down, with no second finger; a 3
			// px wobble fires onClick, a 6 px slide does not.
			if(x_move <= 5 && y_move <= 200 && mode != ZOOM&& !pointDown && mOnClickListener != null && !pointUp) 
			{
				
				
				
				
				mOnClickListener.onClick(MyScrollLayout.this); 
				pointUp = false;
			} 
			
			x_move = 0;
			y_move = 0;
			mode = NONE; 
			oldDist = 1f; 
			pointDown = false;
			break; 
		//第二个手指按下事件 
		case MotionEvent.ACTION_POINTER_DOWN: 
			mode = ZOOM; 
			
			// A pending delayed reset from snapToScreen runs now and its task is cancelled, so the
			// pinch works on a freshly bound page.
			if(isExecute) 
			{
				isCancel = true;
				reset(lastScreen);
				initView();
				isExecute = false;
			} 
			isScale = true;
			// Ratio base and pivot are fixed here: the two fingers' distance, and midPoint's fixed
			// screen point rather than the fingers' midpoint.
			oldDist = spacing(event); 
			savedMatrix.set(matrix); 
			midPoint(mid, event); 
			pointDown = true;
			break; 
		case MotionEvent.ACTION_MOVE: 
			
			// Keeps the largest offset from the down point on each axis for the tap test.
			if(x_move < Math.abs(event.getX() - x_down)) 
			{
				x_move  = Math.abs(event.getX() - x_down); 
			} 
			if(y_move < Math.abs(event.getY() - y_down)) 
			{
				y_move = Math.abs(event.getY() - y_down); 
			} 
			if (mode == ZOOM) 
			{ 
				float newDist = spacing(event); 
				{ 
					
					matrix1.set(savedMatrix); 
					// Scale is the ratio to the starting finger distance, e.g. 200 px growing to
					// 300 px gives 1.5, applied to the snapshot about mid.
					float scale = (newDist / oldDist); 
					matrix1.postScale(scale, scale, mid.x, mid.y);// 縮放 
					// Committed only within checkScaleLimit's bounds; matrixCheck afterwards only
					// updates the flags.
					if(!checkScaleLimit()) 
					{
						matrix.set(matrix1); 
					} 
					matrixCheck = matrixCheck(); 
	                if(!matrixCheck) 
	                {
	                	
	                	
	                	isScale = true;
	                } 
	                else 
	                {
	                	
	                	isToBoundary = true;
	                	
	                } 
					
				} 
			} 
			else if(mode == DRAG) 
			{
				// Panning needs a scaled image that overflows the screen, i.e. checkScale
				// returning true.
				if(isScale) 
				{
					if(checkScale()) 
					{
						/*
						 * 拖拽范围
						 */
						matrixCheck = matrixCheck(); 
						
			             matrix1.set(savedMatrix); 
							
			             float y = event.getY() - y_down; 
			             
			             matrix1.postTranslate(event.getX() - x_down, y); 
			             if(!matrixCheck) 
			             {
			            	 isDrag = true;
							matrix.set(matrix1); 
			             } 
			             else 
			             {
			            	 isToBoundary = true;
			             } 
					} 
					
				} 
			} 
			 break; 
		}
    	
    	// currentScreenView must be non-null here; onTouchEvent only calls scaleTouch when it is.
    	currentScreenView.setMatrix(matrix); 
    	invalidate(); 
    }
    
    /*
     * 滚动条模式
     */
    private void scrollTouch(MotionEvent event) 
    {
final float x = event.getX(); 
		
		switch(event.getAction() & MotionEvent.ACTION_MASK) 
		{
		case MotionEvent.ACTION_DOWN: 
			
			// A new tracker is made only when none is left from an earlier gesture.
			if(mVelocityTracker == null) 
			{
				mVelocityTracker = VelocityTracker.obtain(); 
				mVelocityTracker.addMovement(event); 
			} 
			// Touching during a slide stops it where it is.
			if (!mScroller.isFinished()) 
			{
				mScroller.abortAnimation();
			}
			mLastMotionX = x; 
			break; 
		case MotionEvent.ACTION_MOVE: 
			deltaX = (int) (mLastMotionX - x); 
			if (mVelocityTracker != null) 
			{
				mVelocityTracker.addMovement(event);
			}
			mLastMotionX = x; 
        
			
			
			// With a scaled image the layout is put back on the current page's left edge after any
			// scrollBy, so the pages stay put and only matrixCheck refreshes isToBoundary from
			// matrix1.
			if(isScale) 
			{
				if(isToBoundary) 
				{
					scrollBy(deltaX, 0); 
				} 
				scrollTo(mCurScreen * (widthScreen), 0); 
				
				matrixCheck(); 
				
			} 
			else 
			{
				// Unscaled: the pages follow the finger pixel for pixel.
				scrollBy(deltaX, 0); 
			} 
			
			break; 
		case MotionEvent.ACTION_UP: 
			
			
			// deltaX is only the last move step; when IsCanMove snaps back at an outer page and
			// returns false, the tracker is kept for the next gesture.
			if(IsCanMove(deltaX)) 
			{
				int velocityX = 0; 
				if (mVelocityTracker != null) 
				{
					mVelocityTracker.addMovement(event);
					// Pixels per second; positive means the finger moved right, so above 600 goes
					// to the previous page and below -600 to the next, each only if that page
					// exists, else the nearest page is chosen.
					mVelocityTracker.computeCurrentVelocity(1000);
					velocityX = (int) mVelocityTracker.getXVelocity();
				}

				if (velocityX > SNAP_VELOCITY && mCurScreen > 0) 
				{
					Log.e(TAG, "snap left");
					snapToScreen(mCurScreen - 1, mCurScreen);
				} 
				else if (velocityX < -SNAP_VELOCITY && mCurScreen < (getChildCount() - 1)) 
				{
					Log.e(TAG, "snap right");
					snapToScreen(mCurScreen + 1, mCurScreen);
				} 
				else 
				{
					snapToDestination(mCurScreen);
				}

				if (mVelocityTracker != null) 
				{
					mVelocityTracker.recycle();
					mVelocityTracker = null;
				}
			}
			
			
			
			
			
			break; 
		}
    }
    
	/*
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		// Binding is retried on each touch while no page is bound.
		if(currentScreenView == null) 
    	{
			initView();
			System.out.println("\u521d\u59cb\u5316\u2026\u2026"); 
    	} 
		// Image gestures run first so isScale and isToBoundary are current when scrollTouch
		// decides whether pages move; returning true keeps the rest of each gesture coming here.
		if(initOk && currentScreenView!=null && currentScreenView.isShow()) 
		{
			scaleTouch(event);
		} 
		scrollTouch(event);
		return true;
		
	}
	
	
	
	
	
	
	/**
     * 移动过程图片复位
     */
    private void reset(final int screen) 
    {
    	// Indexes outside the children are ignored. matrix is not cleared here; callers follow
    	// with initView, which rebinds it from the page at mCurScreen.
    	if(screen >= 0 && screen < getChildCount()) 
    	{
    		
    		ScaleView siv = (ScaleView) getChildAt(screen); 
    		siv.reset();
    		
    		matrix1.reset(); 
    		savedMatrix.reset(); 
    		siv.postInvalidate(); 
    		
    		 
    	       isScale = false;
    	       isToBoundary = false;
    	       isDrag = false;
    		 
    	} 
    } 
    
    /**
     * 判断当前是否可以左右滚屏
     * @param deltaX
     * @return
     */
    private boolean IsCanMove(int deltaX)
    {
        // At the first page with the finger moving right (deltaX < 0), or at or past the last page
        // moving left, the page snaps back and false is returned; with 3 pages of 1080 px, scrollX
        // 2160 and deltaX 12 stops.
        if (getScrollX()<= 0 && deltaX < 0)
        {
            snapToDestination(mCurScreen);
            return false;
        }
        if (getScrollX()>= (getChildCount() - 1) * getWidth() && deltaX > 0)
        {
            
            snapToDestination(mCurScreen);
            return false;
        }
        return true;
    }
    
    public void SetOnViewChangeListener(OnViewChangeListener listener)
    {
        mOnViewChangeListener = listener;
    }
    
    
    /**
     * 两根触点的距离
     * @param event
     * @return
     */
    private float spacing(MotionEvent event) 
    {
    	// Needs at least two pointers; pointers at (0,0) and (300,400) are 500 apart.
    	float x = event.getX(0) - event.getX(1); 
    	float y = event.getY(0) - event.getY(1); 
    	return FloatMath.sqrt(x*x + y*y); 
    } 
    
    
    /**
     * 以屏幕可见区域的中心作为缩放中心
     * @param point
     * @param event
     */
    private void midPoint(PointF point, MotionEvent event) 
    {
    	if(statusBarHeight == 0) 
    	{
    		getBarHeight();
    	} 
    	
    	// The event is ignored; the pivot lies midway between statusBarHeight and heightScreen,
    	// e.g. (540, 990) on a 1080 by 1920 screen with a 60 px bar.
    	point.set(widthScreen/2, (heightScreen + statusBarHeight)/2);
    } 
    
    /**
	 * 旋转方法
	 */
	public void rotate() 
	{
		// Each call adds 90 degrees about the image centre.
		rotateAngle(90); 
	} 
	/**
	 * 按角度旋转
	 */
	private void rotateAngle(float angle) 
	{
		if(currentScreenView == null) 
		{
			initView();
		} 
    	
    	if(matrix != null) 
    	{
    		if(statusBarHeight == 0) 
    		{
    			getBarHeight();
    		} 
    		// isScale() refreshes centerPoint so the turn pivots about the image as now placed;
    		// isScale is then set so a drag can pan the turned image.
    		isScale();
    		matrix.postRotate(angle, centerPoint[0], centerPoint[1]); 
            currentScreenView.setMatrix(matrix);
            isScale = true;
    		invalidate(); 
    	} 
    } 
	
	/**
	 * 放大
	 */
	public void scaleBig(){
		if(currentScreenView == null) {
			initView();
		}
    	if(matrix != null) {

    		
				
    		// The limit is checked before the step, so one 1.2x step can pass it: a 5000 px top
    		// edge on a 1080 wide screen is under 5400 and grows to 6000.
    		if(!isScaleLimit(0)) {
    			matrix.postScale(1.2f, 1.2f, widthScreen/2, heightScreen/2); 
    			currentScreenView.setMatrix(matrix);
    			isScale = true;
    		} 
    		invalidate(); 
    		

    	} 
    } 
	
	/**
	 * 缩小
	 */
	public void scaleSmall(){
		if(currentScreenView == null) {
			initView();
		} 
    	if(matrix != null) {
    		
    			
    		
    		// Shrinks by 0.8 about the screen centre unless isScaleLimit(1) reports the lower
    		// bound; unlike scaleBig it leaves isScale unchanged.
    		if(!isScaleLimit(1)) {
    			matrix.postScale(0.8f, 0.8f, widthScreen/2, heightScreen/2); 
    			currentScreenView.setMatrix(matrix);
    		} 
    		
    		invalidate(); 
    		
    	} 
    } 
	
	
	/**
	 * Applies any factor with no limit check; onDoubleClick uses it for its 2x zoom about the tap
	 * point.
	 */
	public void scale(float sx, float sy,float px,float py) 
	{
		if(currentScreenView == null) 
		{
			initView();
		} 
    	if(matrix != null) 
    	{
    		
    			matrix.postScale(sx, sy, px, py); 
    			currentScreenView.setMatrix(matrix);
    		invalidate(); 
    		
    	} 
	} 
    
	/**
	 * 这里判断放大倍数
	 * 
	 * @return
	 */
	public boolean isScaleLimit(int bigOrs) 
	{
		// Same spans as checkScaleLimit but read from the committed matrix: bigOrs 0 checks only
		// the upper bound, 1 only the lower, any other value returns false; no page bound returns
		// true.
		boolean flag = false; 
    	if(currentScreenView == null) 
    	{
    		flag = true; 
    	} 
    	else 
    	{
    		// 缩小到屏宽的0.1，屏高的0.1的时候不能再缩小
    		// 放到屏宽的。屏高的5倍的时候不能再放大
        	float[]f = new float[9]; 
			matrix.getValues(f); 
	        // 左上
			float x_left_top = f[0]*0 + f[1]*0 + f[2]; 
			float y_left_top = f[3]*0 + f[4]*0 + f[5]; 
	        // 右上
			float x_right_top = f[0]*currentScreenView.getBitmapWidth() + f[1]*0 + f[2]; 
			float y_right_top = f[3]*currentScreenView.getBitmapWidth() + f[4]*0 + f[5]; 
			// 左下
			float x_left_bottom = f[0]*0 + f[1]*currentScreenView.getBitmapHeight() + f[2]; 
	        // 右下
			float x_right_bottom = f[0]*currentScreenView.getBitmapWidth() + f[1]*currentScreenView.getBitmapHeight() + f[2]; 
			float y_right_bottom = f[3]*currentScreenView.getBitmapWidth() + f[4]*currentScreenView.getBitmapHeight() + f[5]; 
	        
			double c = Math.sqrt((x_right_top-x_left_top)*(x_right_top-x_left_top)+(y_right_top-y_left_top)*(y_right_top-y_left_top)); 
	        double a = Math.sqrt((x_left_top-x_right_bottom)*(x_left_top-x_right_bottom)+(y_left_top-y_right_bottom)*(y_left_top-y_right_bottom)); 
	        // 放大
	        if(bigOrs == 0) 
	        {
		        if(c >= a && a > heightScreen *5) 
		        {
		        	flag = true; 
		        } 
		        else if(c < a && c > widthScreen *5) 
		        {
		        	flag = true; 
		        } 
	        } 
	        // 缩小
	        else if(bigOrs == 1 ) 
	        {
	        	if(c < 0.1f*widthScreen || a < 0.1f*heightScreen) 
		        {
		        	flag = true; 
		        } 
	        } 

    	} 
		
		return flag;
	}
	/**
	 * 计算图片旋转到一定角度时图片所在的（十字架）直线的角度 
	 */
	private double getAngle() 
	{
		// The vector runs from the top-right to the top-left corner, so an unturned image gives
		// atan2(0, -width) = 180 degrees.
		double angle;
		if(currentScreenView == null) 
		{
			angle = 0; 
		} 
		else 
		{	
			
			// 以图像左上角为逻辑坐标系原点，图像左右两方向为逻辑坐标系x轴
	        float[]f = new float[9]; 
			matrix.getValues(f); 
	        // 左上
			float x_left_top = f[0]*0 + f[1]*0 + f[2]; 
			float y_left_top = f[3]*0 + f[4]*0 + f[5]; 
	        // 右上
			float x_right_top = f[0]*currentScreenView.getBitmapWidth() + f[1]*0 + f[2]; 
			float y_right_top = f[3]*currentScreenView.getBitmapWidth() + f[4]*0 + f[5]; 
	        // 获取旋转角度
			// 使用反正切函数计算出该角度值，把弧度化为角度
			angle = Math.toDegrees(Math.atan2(y_left_top - y_right_top, x_left_top - x_right_top)); 
		} 
		return angle; 
	} 
    
    /**
     * Drops references, lets each child release itself through its onDestroy and removes all
     * children; with matrix null afterwards, rotateAngle, scaleBig, scaleSmall and scale skip
     * their work.
     */
    public void onDestroy()
    {
        mVelocityTracker = null;
        mScroller = null;
        matrix = null; 
        matrix1 = null; 
        savedMatrix = null; 
        start = null; 
        mid = null; 
        mOnViewChangeListener = null; 
        mOnClickListener = null; 
        currentScreenView = null; 
        
        bitmapChangedListener = null; 
        
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            ScaleView childView = (ScaleView) getChildAt(i);
            childView.onDestroy();
        }
        removeAllViews();
        System.gc();
    } 
}
