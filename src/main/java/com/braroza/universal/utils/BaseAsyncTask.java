/*
 * Runs background work with an optional progress dialog, a dialog timeout and a completion chain.
 * Subclasses implement doWork and store their output with setResult. The dialog shows in
 * onPreExecute and is dismissed in onPostExecute or when the timeout fires; the stored result then
 * goes to the AsyncTaskFlow and to onWorkFinished. Hooks such as requireNetwork, getId and
 * allowTimeoutResult let subclasses change each step.
 */
package com.braroza.universal.utils;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.braroza.KalaContext;

import java.lang.ref.WeakReference;

public abstract class BaseAsyncTask<T, Result> extends AsyncTask<T, Integer, Result> implements DialogInterface.OnKeyListener{
	
	public interface AsyncTaskFlow<Result> {
		void doNextTask(int taskId, Result result);
	}
	
	protected AsyncTaskFlow<Result> flow;
	
	private Result result;
	
	/**
	 * Created in the constructor, so it binds to the constructing thread's Looper, and the timeout
	 * message is handled there.
	 */
	private TimeOutHandler sHandler ;
	private static final int DEFAULT_DIALOG_TIMEOUT = 30 * 1000;
	
	private boolean isTimeout = false;
	
	/**
	 * @param flow The next to execute of current task. If you don`t want the flow,just keep it null.
	 */
	public BaseAsyncTask(AsyncTaskFlow<Result> flow, int progressString) {
		this.flow = flow;
		this.progressString = progressString;
		sHandler = new TimeOutHandler(this);
	}
	
	public BaseAsyncTask() {
		this(null, -1);
	}
	
	public BaseAsyncTask(int progressString) {
		this(null, progressString);
	}
	
	public BaseAsyncTask(AsyncTaskFlow<Result> flow) {
		this(flow, -1);
	}
	
	@Override
	final protected void onPreExecute() {
		// With no network the dialog is skipped, but nothing here cancels the task, so
		// doInBackground still runs.
		if (requireNetwork() && !SystemUtils.networkAvailable()) {
			executeNetworkError();
		} else {
			showOnStart();
		}
	} 
	
	@Override
	final protected Result doInBackground(T... params) {
		doWork(params);
		return null;
	}
	
	abstract protected void doWork(T... params) ;
	
	@Override
	final protected void onPostExecute(Result param) {
		showOnEnd();
		// isTimeout becomes true only if the dialog was shown and the timeout fired first.
		// allowTimeoutResult then decides whether the late result is still delivered.
		if (isTimeout) {
			if (allowTimeoutResult()) {
				callback();
			}
		} else {
			callback();
		}
	}
	
	private void callback() {
		if (flow != null) {
			// The flow receives getId(), which defaults to 0, before onWorkFinished runs.
			flow.doNextTask(getId(), result);
		}
		onWorkFinished(result);
	}
	
	protected void onWorkFinished(Result result) {}
	
	protected ProgressDialog dialog;
	protected int progressString;//progress value in strings.xml
	
	protected void showOnStart() {
		// A value of -1 means no dialog and therefore no timeout message.
		if (progressString != -1) {
			String msg = KalaContext.getContext().getString(progressString);
			dialog = new ProgressDialog(KalaContext.getContext());
			// The dialog is built on KalaContext's context, and its window is typed as a system
			// alert.
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			dialog.setMessage(msg);
			dialog.setIndeterminate(true);
			dialog.setOnKeyListener(this);
			dialog.setCancelable(dialogCancelable());
			dialog.show();
			sHandler.sendEmptyMessageDelayed(TimeOutHandler.MSG_TIMEOUT, getDialogTimeout());
		}
	}
	
	protected void showOnEnd() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	/**
	 * You can set the result in doWork() use only the method ,for more infomation please see doWork();
	 */
	protected void setResult(Result result) {
		this.result = result;
	}
	
	protected Result getResult() {
		return result;
	}
	
	protected boolean requireNetwork() {
		return true;
	}
	
	protected int getId() {
		return 0;
	}

	protected void executeNetworkError() { }

	protected boolean dialogCancelable() { return false; }
	
	public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK && !dialogCancelable()){
			return true;
		}
		return false;
	}
	
	protected int getDialogTimeout() {
		return DEFAULT_DIALOG_TIMEOUT;
	}
	
	protected boolean allowTimeoutResult() { return true; }
	
	private static class TimeOutHandler extends Handler  {

		/**
		 * Weak, so a pending timeout message does not keep the task reachable.
		 */
		private WeakReference<BaseAsyncTask<?, ?>> ref;
		
	    public static final int MSG_TIMEOUT = 1;
		
	    public TimeOutHandler(BaseAsyncTask<?, ?> task) {
	    	ref = new WeakReference<BaseAsyncTask<?, ?>>(task);
	    }
	    
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_TIMEOUT:
				BaseAsyncTask<?, ?> task = ref.get();
				if (task != null) {
					task.showOnEnd();
					task.isTimeout = true;
				}
				break;
			}
		}
		
	}
	
}
