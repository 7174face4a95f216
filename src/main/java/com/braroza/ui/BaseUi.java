/*
 * A shared UI helper for dialogs, a loading indicator and toasts, with one current instance kept
 * in the static m_obj. getInstance keeps that instance while callers pass the same activity, and
 * otherwise creates a new one by reflection from the class named in GlobalData.className, which
 * must be a subclass with a public (Context) constructor. showLoading and hideLoading share
 * loadingDialog and mTimer under the instance lock, and the timed variant hides the dialog when
 * its timer fires.
 */
package com.braroza.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Toast;

import com.braroza.GlobalData;
import com.braroza.component.Tool;
import com.braroza.openapi.BraroZaApi;

import java.lang.reflect.Constructor;
import java.util.Timer;
import java.util.TimerTask;

public class BaseUi {
    /**
     * 消息处理
     */

    public Handler handler = null;

    /**
     * loading框
     */
    public KalaDialog loadingDialog = null;


    // 一个定时器
    public Timer mTimer;

    public BraroZaApi braroza = null;


    // 对应的当前的activity 对象
    public Activity m_ac;

    // 上下文
    public Context mContext;

    // 当前对象，记录当前调用到的 对象
    public static BaseUi m_obj = null;

    // Toast 对象
    public Toast m_toast = null;

    /**
     * 构造函数
     * 
     * @param context
     *          上下文
     */
    public BaseUi(Context context) {
	handler = Tool.getHandler(BaseUi.class, this);
	if (context instanceof Activity) {
	    // m_ac is set only for an Activity context, and showLoading depends on it.
	    m_ac = (Activity) context;
	}
	mContext = context;
    }

    /************************* getInstance ****************************************/
    /**
     * 对外提供获取当前唯一一个可以操作ui对象的方法
     */
    public static BaseUi getInstance(Context context) {
	Activity cu_ac = m_obj == null ? null : m_obj.m_ac;
	// A null context or the same activity returns the current instance, which may itself be null;
	// for example, getInstance(null) before any instance exists returns null.
	if (context == null || context == cu_ac) {
	    return m_obj;
	}
	if(m_obj == null){
	    // The device's ANDROID_ID is stored only when no instance existed yet.
	    GlobalData.uuid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	// Any other context replaces the shared instance; if reflection fails, m_obj becomes null.
	m_obj = newInstance(context);
	return m_obj;
    }

    /***************************************** 反射获取对应的BaseUi子类对象 *******************************************************************************************/
    /**
     * 创建一个子类对象
     */
    public static BaseUi newInstance(Context context) {
	BaseUi base = null;
	try {
	    Class<?> cls = Class.forName(GlobalData.className);
	    Class[] argsClass = new Class[] { Context.class };
	    Constructor<?> cons = cls.getConstructor(argsClass);
	    // Failures such as a missing class, no public (Context) constructor or a class that is not
	    // a BaseUi are printed and yield null.
	    base = (BaseUi) cons.newInstance(context);
	} catch (Exception e1) {
	    e1.printStackTrace();
	}
	return base;
    }

    public void showDialog(String title, String msg) {
	showDialog(title, msg, null, true, null);
    }

    public void showDialog(String title, String msg, DialogInterface.OnClickListener listener) {
	showDialog(title, msg, listener, true, null);
    }

    /**
     * 普通提示
     * 
     * @param title
     * @param msg
     * @param listener
     */
    public void showDialog(String title, String msg, DialogInterface.OnClickListener listener,
	    boolean cancelable, DialogInterface.OnKeyListener onKeyListener) {

	AlertDialog.Builder bulider = new AlertDialog.Builder(mContext);
	bulider.setTitle(title);
	bulider.setMessage(msg);
	// The single button is the negative one; a null listener means the tap just closes the dialog.
	bulider.setNegativeButton("确定", listener);
	bulider.setCancelable(cancelable);
	if (onKeyListener != null) {
	    bulider.setOnKeyListener(onKeyListener);
	}
	bulider.show();
    }

    /**
     * 带确定和取消的提示框
     * 
     * @param title
     * @param msg
     * @param listener
     */
    public void showConfirm(String title, String msg, DialogInterface.OnClickListener listener) {
	showConfirm(title, msg, "确定", "取消", listener);
    }

    /**
     * 带确定和取消的提示框
     * 
     * @param title
     * @param msg
     * @param listener
     */
    public void showConfirm(String title, String msg, String positiveStr, String negativeStr,
	    DialogInterface.OnClickListener listener) {
	AlertDialog.Builder bulider = new AlertDialog.Builder(mContext);
	bulider.setTitle(title);
	bulider.setMessage(msg);
	// A null label leaves that button out; both buttons share one listener, which tells them apart
	// by its which argument.
	if (positiveStr != null) {
	    bulider.setPositiveButton(positiveStr, listener);
	}
	if (negativeStr != null) {
	    bulider.setNegativeButton(negativeStr, listener);
	}
	bulider.show();
    }

    /**
     * 显示Loading
     */
    public void showLoading() {
	showLoading("");
    }

    /**
     * @param text
     *          loading 标题
     */
    public synchronized void showLoading(String text) {
	// Does nothing once the activity is finishing; a null or empty text gets the default loading
	// label.
	if (!m_ac.isFinishing()) {
	    if (text == null || text.length() == 0) {
		text = "正在加载中...";
	    }
	    // An existing dialog is reused, and only its message changes.
	    if (loadingDialog == null) {
		loadingDialog = new KalaDialog(mContext, text);
	    } else {
		loadingDialog.setMessage(text);
	    }
	    loadingDialog.show();
	}
    }

    /**
     * @param text
     *          loading 标题
     * @param timeOut
     *          设定的超时时间
     */
    public synchronized void showLoading(String text, int timeOut) {
	showLoading(text);
	// Any previous auto-hide timer is cancelled so only the latest timeout applies; timeOut is in
	// milliseconds, and hideLoading then runs on the Timer's own thread.
	if (mTimer != null) {
	    mTimer.cancel();
	}
	mTimer = new Timer();
	mTimer.schedule(new TimerTask() {
	    @Override
	    public void run() {
		hideLoading();
	    }
	}, timeOut);
    }

    /**
     * 隐藏loading
     */
    public synchronized void hideLoading() {
	if (loadingDialog != null) {
	    loadingDialog.dismiss();
	    // Dropping the reference makes the next showLoading build a fresh dialog.
	    loadingDialog = null;
	}
	if (mTimer != null) {
	    mTimer.cancel();
	    mTimer = null;
	}
    }

    /**
     * 显示toast
     * @param msg
     */
    public void showTip(String msg) {
	// 1000 is passed straight through as the Toast duration.
	showTip(msg, 1000);
    }
    
    public void showTip(String msg, String timeout){
	// Integer.parseInt throws NumberFormatException on a non-numeric timeout.
	showTip(msg, Integer.parseInt(timeout));
    }

    /**
     * 显示toast
     * @param msg
     * @param timeout
     */
    public void showTip(final String msg, final int timeout) {
	// 这里要在主线程创建Toast
	Handler mHandler = new Handler(Looper.getMainLooper());
	mHandler.post(new Runnable() {

	    @Override
	    public void run() {
		// The toast is created once and reused, so a new tip replaces the shown text instead of
		// queueing another toast.
		if (m_toast == null) {
		    m_toast = Toast.makeText(mContext, msg, timeout);
		} else {
		    m_toast.setDuration(timeout);
		    m_toast.setText(msg);
		}
		m_toast.show();
	    }
	});
    }

    /**
     * 销毁对象
     */
    public synchronized void destroy() {
	// Cancels any pending auto-hide.
	if (mTimer != null) {
	    mTimer.cancel();
	    mTimer = null;
	}
    }
}
