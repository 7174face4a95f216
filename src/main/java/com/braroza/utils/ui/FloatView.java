/*
 * Shows a small draggable button as its own window through WindowManager, sized to a ninth of the
 * shorter screen side and placed at a position kept in per-package SharedPreferences. Touches drag
 * the window. A short touch counts as a click. A longer drag starts an AnimationThread that slides
 * the button to the nearest screen edge. A Timer dims the button a few seconds after it is shown
 * or released. The animation thread and the timer thread never touch the window directly: they
 * post messages to mHandler, which updates layout and alpha on the handler's thread. show and
 * dismiss share a static show count, so only one button is added at a time.
 */
package com.braroza.utils.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.braroza.R;
import com.braroza.guide.utils.LoadImageAsyncTask;
import com.braroza.user.AccountData;
import com.braroza.utils.net.AbsResponseListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class FloatView extends ImageView {
    public static final String TAG = "FloatView";
    
    /**
     * Holds the application context set in init; the window service, resources and preferences are
     * all read through it.
     */
    public Context mContext;

    private View mMenuView;

    /** SharedPreferences name */
    public static final String SHARED_PREFS_NAME = "float_view";
    /** 位置 x */
    public static final String SHARED_PREFS_KEY_POS_X = "pos_x";
    /** 位置 y */
    public static final String SHARED_PREFS_KEY_POS_Y = "pos_y";
    /** 悬浮按钮第一次触发key */
    public static final String SHARED_PREFS_KEY_FLOATBTN_FIRST_CLICK = "floatbtn_first_click";
    /** 悬浮窗口第一次显示key */
    public static final String SHARED_PREFS_KEY_WINDOW_FIRST_SHOW = "window_first_show";

    private WindowManager mWindowManager;

    private WindowManager.LayoutParams mWindowManagerParams;

    /**
     * Captured in resetWinowManagerParam and used as the far edges for snapping and for ending the
     * animation.
     */
    private int mScreenWidth, mScreenHeight;

    /**
     * Finger offset inside the button at ACTION_DOWN, subtracted in updateViewPosition so the
     * button keeps its grip point instead of jumping its corner under the finger.
     */
    private float mTouchedX, mTouchedY;

    private View.OnClickListener mClickListener;

    /**
     * Latest pointer position with the status bar height removed, also overwritten step by step by
     * AnimationThread while snapping.
     */
    private float mCurrentX, mCurrentY;

    private static final int MSG_UPDATE_UI = 0;

    private static final int MSG_SHOW_THIS = 1;

    private static final int MSG_SET_TRANSLATE = 2;

    /**
     * The timer waits sTimerDelay ms before its first run, then repeats every sTimerPeriod ms
     * until stopTimer cancels it.
     */
    private static final int sTimerPeriod = 1000;

    private static final int sTimerDelay = 5000;

    private String mCurrentPackage;

    private int mImageResourse;

    /**
     * Static, so it counts window additions across all FloatView instances; show adds a view only
     * while it is 0.
     */
    private static int sShowCount = 0;    
    /**
     * 是否延迟显示 WindowManager
     */
    public static boolean sShouldDelay = true;

    public FloatView(Context context) {
        super(context);
        init(context);
    }

    public FloatView(Context context, int logo, String packageName) {
        super(context);
        this.mImageResourse = logo;
        this.mCurrentPackage = packageName;
        init(context);
    }

    public FloatView(Context context, AttributeSet attrs) {
        super(context);
        init(context);
    }

    /**
     * mContext must be set first because the window manager, the layout params and the default
     * drawable are all read through it.
     */
    private void init(Context context) {
        getApplicationContext(context);
        initWindowManager();
        resetWinowManagerParam();
        setImage();
    }

    private void getApplicationContext(Context context) {
        mContext = context.getApplicationContext();
    }

    private void initWindowManager() {
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * 重置 windowManager 参数
     */
    public void resetWinowManagerParam() {
        // Rebuilds the params from scratch, so a rotation or a resize is picked up on the next
        // show; the window is not focusable, and touches outside it pass through to what lies
        // below.
        mScreenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        mScreenHeight = mContext.getResources().getDisplayMetrics().heightPixels;
        mWindowManagerParams = new WindowManager.LayoutParams();
        mWindowManagerParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        mWindowManagerParams.format = PixelFormat.RGBA_8888;
        mWindowManagerParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        mWindowManagerParams.gravity = Gravity.TOP | Gravity.LEFT;
        // Restores the last saved position from preferences, or the top-left corner (0, 0) when
        // none has been saved yet.
        mWindowManagerParams.x = getPosX();
        mWindowManagerParams.y = getPosY();  
        Log.i(TAG, "getPos  x="+mWindowManagerParams.x+" y="+mWindowManagerParams.y);
        // The button is a square a ninth of the shorter side, e.g. 1080x1920 gives 1080 / 9 = 120
        // px.
        int size = mScreenWidth > mScreenHeight ? mScreenHeight : mScreenWidth;
        mWindowManagerParams.width = size / 9;
        mWindowManagerParams.height = size / 9;
    }

    /**
     * 设置显示图片
     */
    private void setImage() {
        // A logo passed to the constructor is shown as the image; otherwise the default drawable
        // becomes the background, which is why changeAlpha sets alpha on both.
        if (mImageResourse != 0) {
            setImageResource(mImageResourse);
        } else {
            setBackgroundDrawable(mContext.getResources().getDrawable(
                    R.drawable.braroza_floatview_menu_btn));
        }
    }

    public void show() {
        Log.i(TAG, "on show ... sShouldDelay = "+sShouldDelay);
        // While sShouldDelay is set, the button is shown 1500 ms later, so the display size is
        // read after the game has settled.
        if(sShouldDelay) {
            sShouldDelay = false;
            mHandler.postDelayed(mDelayedShow, 1500);
            return;
        }
        // Skips adding when a view is already counted, so repeated show calls do not add the
        // window twice; the timer starts dimming once the button is added.
        if(sShowCount == 0) {
            resetWinowManagerParam();
            mWindowManager.addView(this, mWindowManagerParams);
            sShowCount++;
            startTimer();
        }
    }

    private final Runnable mDelayedShow = new Runnable() {
        public void run() {
            show();
        }
    };

    public void dismissBtn(){
        // Cancels a pending delayed show first, so a button dismissed during the 1500 ms wait does
        // not appear afterwards.
        mHandler.removeCallbacks(mDelayedShow);
        if (this != null && isShown()) {
            // Saves the position before removal so the next show restores it.
            savePos();
            mWindowManager.removeView(this);
            sShowCount--;
            stopTimer();
        }
    }

    
    public void dismiss() {
        mHandler.removeCallbacks(mDelayedShow);
        // Unlike dismissBtn, this saves the position even when nothing is shown, and it also
        // removes mMenuView when that view is on screen.
        savePos();
        if (mMenuView != null && mMenuView.isShown()) {
            mWindowManager.removeView(mMenuView);
            sShowCount--;
        }
        if (this != null && isShown()) {
            mWindowManager.removeView(this);
            sShowCount--;
            stopTimer();
        }

    }

    private void savePos() {
        // The file name is prefixed with the package name, so each package keeps its own button
        // position.
        SharedPreferences editor = mContext.getSharedPreferences(mCurrentPackage
                + SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        editor.edit().putInt(SHARED_PREFS_KEY_POS_X, mWindowManagerParams.x).commit();
        editor.edit().putInt(SHARED_PREFS_KEY_POS_Y, mWindowManagerParams.y).commit();
    }

    private int getPosX() {
        int x = mContext.getSharedPreferences(mCurrentPackage + SHARED_PREFS_NAME,
                Context.MODE_PRIVATE).getInt(SHARED_PREFS_KEY_POS_X, 0);
        return x;
    }

    private int getPosY() {
        int y = mContext.getSharedPreferences(mCurrentPackage + SHARED_PREFS_NAME,
                Context.MODE_PRIVATE).getInt(SHARED_PREFS_KEY_POS_Y, 0);
        return y;
    }

    /**
     * 改变透明度
     * 
     * @param val 0-255
     */
    private void changeAlpha(int val) {

        Drawable d = getBackground();
        if (d != null) {
            d.setAlpha(val);
        }
        // Any alpha change also cancels the dimming timer, so dimming happens once per startTimer;
        // a touch restores full alpha and holds it until the next release.
        setAlpha(val);
        stopTimer();
    }

    float startPos[] = new float[2];

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The top of the visible frame is taken as the status bar height, so raw touch Y is turned
        // into the window's y coordinate space.
        Rect frame = new Rect();
        getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        mCurrentX = event.getRawX();
        mCurrentY = event.getRawY() - statusBarHeight;

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Full opacity on press, and the grip offset and start point are recorded for the move
            // and up cases.
            changeAlpha(0xFF);
            mTouchedX = event.getX();
            mTouchedY = event.getY();
            startPos[0] = event.getRawX();
            startPos[1] = event.getRawY() - statusBarHeight;

            break;
        case MotionEvent.ACTION_MOVE:
            updateViewPosition();
            break;
        case MotionEvent.ACTION_UP:
            // Distance from press to release, e.g. a 3 px by 4 px movement gives 5; any distance
            // up to the button width counts as a click, and a larger one counts as a drag.
            int xs = (int) event.getRawX() - (int) startPos[0];
            int ys = (int) event.getRawY() - (int) startPos[1];

            int s = (int) Math.sqrt(xs * xs + ys * ys);
            if (s > getWidth()) {

                // Snap target: within two button heights of the top goes to y 0, within two
                // heights of the bottom goes to the screen height, otherwise to the left or right
                // edge by which half holds the pointer.
                float halfXPosMax = mScreenWidth / 2;
                float halfYPosMin = getHeight() * 2;
                float halfYPosMax = mScreenHeight - getHeight() * 2;

                // The button's centre under the finger is the start point; getWidth() / 2 is
                // integer division.
                float fromX = mCurrentX - getWidth() / 2;
                float fromY = mCurrentY - getHeight() / 2;
                float toX = mCurrentX - getWidth() / 2;
                float toY = mCurrentY - getHeight() / 2;
                if (mCurrentY <= halfYPosMin) {
                    toY = 0;

                } else if (mCurrentY >= halfYPosMax) {
                    toY = mScreenHeight;

                } else if (mCurrentX <= halfXPosMax) {
                    toX = 0;
                } else {
                    toX = mScreenWidth;
                }
                    startAnim(fromX, fromY, toX, toY, 200);
                startTimer(); 
            } else {
                updateViewPosition();
                if (mClickListener != null) {
                    mClickListener.onClick(this);
                }
            }
            // Grip offset is cleared so that positions posted by the animation thread map directly
            // to the window's x and y.
            mTouchedY = 0f;
            mTouchedX = 0f;
            break;
        default:

            break;
        }

        return false;
    }

    private void startAnim(float fromX, float fromY, float toX, float toY, long duration) {
        // caculateOffset must run after duration is set because it divides by it.
        mAnimThread = new AnimationThread(fromX, toX, fromY, toY);
        mAnimThread.duration = duration;
        mAnimThread.caculateOffset();

        mAnimThread.start();

    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        mClickListener = l;
    };

    /**
     * 更新位置
     */
    private void updateViewPosition() {
        // Window origin is the pointer position minus the grip offset; layout errors are only
        // logged so a move cannot crash the touch handler.
        mWindowManagerParams.x = (int) (mCurrentX - mTouchedX);
        mWindowManagerParams.y = (int) (mCurrentY - mTouchedY);
        try {
            mWindowManager.updateViewLayout(FloatView.this, mWindowManagerParams);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 线程动画
     */
    private class AnimationThread extends Thread {
        float fromX, fromY, toX, toY;

        /**
         * Pixels moved per 10 ms step on each axis.
         */
        public float offset;

        public long duration;

        public AnimationThread(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
            fromX = fromXDelta;
            fromY = fromYDelta;
            toX = toXDelta;
            toY = toYDelta;
        }

        /**
         * 计算 offset
         */
        private void caculateOffset() {
            // The longer axis sets the step, e.g. from x 500 to 0 over 200 ms gives 500 / (200 /
            // 10) = 25 px per step; duration / 10 is long division.
            float maxDistance = Math.max(Math.abs(fromX - toX), Math.abs(fromY - toY));
            offset = maxDistance / (duration / 10);
        };

        @Override
        public void run() {
            // Steps every 10 ms until both axes are done, posting each position to the handler
            // because the window may only be updated on its thread.
            while (!endX() || !endY()) {
                changeX();
                changeY();
                sendMessage(MSG_UPDATE_UI);
                try {
                    Thread.sleep(10);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // One final update places the last position, then the fields are cleared.
            sendMessage(MSG_UPDATE_UI);
            reset();
        };

        private void reset() {
            fromX = fromY = toX = toY = 0f;
            offset = 0;
        }

        private void changeY() {

            // Moves only when the target is at least one step away, so the value never overshoots;
            // the end checks below stop the loop for the last partial step.
            if (toY >= fromY + offset) {
                fromY += offset;
            } else if (toY <= fromY - offset) {
                fromY -= offset;
            }
            mCurrentY = fromY;
        }

        private void changeX() {
            if (toX >= fromX + offset) {
                fromX += offset;
            } else if (toX <= fromX - offset) {
                fromX -= offset;
            }
            mCurrentX = fromX;
        }

        private boolean endX() {
            // An axis ends once it is negative, on target, or less than one step from the screen
            // edge it moves toward; these checks use the screen bounds, not toX.
            return fromX < 0 || toX == fromX || (toX < fromX ? fromX < offset : mScreenWidth
                    - fromX < offset);
        }

        private boolean endY() {
            return fromY < 0 || toY == fromY || (toY < fromY ? fromY < offset : mScreenHeight
                    - fromY < offset);
        }
    }

    private AnimationThread mAnimThread;

    private Timer mTimer;

    private TimerTask mTimerTask;

    private boolean bTimerPause;

    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            // MSG_SET_TRANSLATE dims to alpha 130 of 255; MSG_UPDATE_UI skips layout once the
            // button is no longer shown.
            switch (msg.what) {
            case MSG_SET_TRANSLATE:
                changeAlpha(130);

                break;
            case MSG_UPDATE_UI:
                if (isShown()) {
                    updateViewPosition();
                }
                break;
            default:
                break;
            }

        };
    };

    private void startTimer() {
        // stopTimer nulls both fields, so a later call builds a new Timer and task.
        if (mTimer == null) {
            mTimer = new Timer();
        }

        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // Each run posts one dim request, then sleeps for as long as bTimerPause is
                    // set, holding the timer thread.
                    sendMessage(MSG_SET_TRANSLATE);
                    do {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } while (bTimerPause);
                }
            };
        }

        if (mTimer != null && mTimerTask != null)
            mTimer.schedule(mTimerTask, sTimerDelay, sTimerPeriod);
    }

    private void stopTimer() {
        // Cancels and drops both objects so startTimer can schedule fresh ones.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    public void sendMessage(int msgID) {
        if (mHandler != null) {
            // Messages come from the shared pool and run on the handler's thread, so callers on
            // other threads can use this.
            Message msg = Message.obtain(mHandler, msgID);
            mHandler.sendMessage(msg);
        }
    }

    // 异步加载imageView
    public void setUserImg(final ImageView view) {
        // Fetches the user info, reads data.icon, and loads it into the given view asynchronously
        // only when the URL is non-empty; a malformed response is rethrown as RuntimeException.
        AccountData.getUserInfo(new AbsResponseListener() {
            @Override
            public void onSuccess(int requestId, JSONObject objResult) {
                Log.i(TAG, "requestId = " + requestId + " objResult = " + objResult);
                if (objResult != null) {
                    try {
                        JSONObject data = objResult.getJSONObject("data");
                        String url = data.getString("icon");
                        Log.i(TAG, "icon url is : " + url);
                        if(url!=null && !url.equals("")){
                            LoadImageAsyncTask task = new LoadImageAsyncTask();
                            task.setImageView(view);
                            task.execute(new String[] {url});
                        }
                    } catch (JSONException ex) {
                        throw new RuntimeException(ex);
                    }
                }
            }
        });

    }
}
