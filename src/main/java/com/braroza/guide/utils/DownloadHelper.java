/*
 * Runs file downloads strictly one at a time. Tasks are registered by id in mTasks and queued, and
 * DownloadThread takes each task and passes its DownloadInfo entries one by one to
 * KalaDownloadServer. A single-permit semaphore holds back the next file until the previous one
 * ends. Downloader events arrive as Messages on DownloadHandler, which runs on its own
 * HandlerThread looper. The handler tracks the current task, adds byte deltas to it and calls each
 * entry's listener. It releases the semaphore on every terminal event and drops a task from mTasks
 * once its last entry ends.
 */
package com.braroza.guide.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.braroza.download.KalaOtherDownloader;
import com.braroza.service.KalaDownloadServer;
import com.braroza.universal.utils.LogUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressLint("HandlerLeak")
public class DownloadHelper {

	private final static String TAG = DownloadHelper.class.getSimpleName();
	private static DownloadHelper sHelper;
	private Context mContext;
	private KalaDownloadServer mDownloadService;
	private HashMap<String, DownloadTask> mTasks = new HashMap<String, DownloadTask>();
	private LinkedBlockingQueue<DownloadTask> mDownloadQueue = new LinkedBlockingQueue<DownloadTask>();
	private Looper mDownloadLooper;
	/**
	 * One permit is taken by DownloadThread before each file and returned by handleDownloadEvent
	 * on success, pause, cancel or error, so a second file starts only after the first has ended.
	 */
	private Semaphore mSemaphore = new Semaphore(1);
	/**
	 * DownloadThread's loop condition, cleared by shutDown; the thread only sees it between tasks,
	 * so shutDown also interrupts it.
	 */
	private AtomicBoolean mRunning  = new AtomicBoolean(false);
	
	private DownloadThread mDownloadThread;
	private DownloadHandler mDownloadHandler;
	
	private DownloadHelper(Context context){
		// An activity is swapped for its application context, because the singleton outlives any
		// single activity.
		if(context instanceof Activity){
			mContext = context.getApplicationContext();
		}else{
			mContext = context;
		}
		mDownloadService = KalaDownloadServer.getInstance();	
		// The handler gets its own looper thread, so download events are processed off the
		// caller's thread, in the order they were posted.
		HandlerThread thread = new HandlerThread("DownloadHelper ["+TAG+"]");
		thread.start();
		mDownloadLooper = thread.getLooper();
		mDownloadHandler = new DownloadHandler(mDownloadLooper);
		mRunning.set(true);
		mDownloadThread = new DownloadThread();
		mDownloadThread.start();
	}
	
	/**
	 * Only the first caller's context is used; later calls return the existing instance and ignore
	 * their argument.
	 */
	public static DownloadHelper getInstance(Context context){
		if(sHelper == null){
			synchronized (DownloadHelper.class) {
				sHelper = new DownloadHelper(context);
			}
		}
		return sHelper;
	}
	
	public synchronized void download(DownloadTask task){
		if(task == null){
			LogUtil.w(TAG, "download task is null");
			return ;
		}
		
		// A second task with an id already present is rejected; the first task and its listeners
		// stay in place.
		if(mTasks.containsKey(task.getId())){
			LogUtil.w(TAG, "this download task is exist");
			return ;
		}
		
		mTasks.put(task.getId(), task);
		beginDownload(task);
	}
	
	/**
	 * Only the first task holding the url has that entry's listener swapped; nothing happens if no
	 * task holds it.
	 */
	public void relplaceListener(String url,DownloadListener listener){
		DownloadTask task = getDownloadTaskFromUrl(url);
		if(task != null){
			task.relplaceListener(url, listener);
		}
	}
	
	private void beginDownload(DownloadTask task){
		// The queue is unbounded, so add never blocks; DownloadThread's take picks the task up.
		mDownloadQueue.add(task);
	}
	
	/**
	 * 取消某个下载 
	 * @param id  创建DowmloadTask是传递的id
	 */
	public synchronized void cancelDownload(String id){
		// A null or empty id is ignored.
		if(!TextUtils.isEmpty(id)){
			// check the task current download 
			DownloadTask currentTask = mDownloadHandler.getCurrentDownloadTask();
			// get cancel task
			DownloadTask cancelTask = mTasks.get(id);
			
			if(cancelTask != null){
				// The task leaves mTasks first, so hasDownloading(id) is false at once. The cancel
				// flag stops DownloadThread at its next check.
				mTasks.remove(id);
				cancelTask.setCanceled(true);
				if(currentTask != null){
					if(currentTask.getId().equals(id)){
						// cancel task is current downloading,clear all callback and all downlaod url
						cancelTask.clearDownloadinfo();
						mDownloadHandler.cancelDownload();
					}else if(mDownloadQueue.contains(cancelTask)){
						// A task still waiting in the queue is removed, so the thread never takes
						// it; matching uses DownloadTask.equals, which compares ids.
						mDownloadQueue.remove(cancelTask);
					}
				}else{
					if(mDownloadQueue.contains(cancelTask)){
						mDownloadQueue.remove(cancelTask);
					}
				}
				
			}
			
		}
	}
	
	public void shutDown(){
		mRunning.set(false);
		if(mDownloadThread != null){
			// The interrupt wakes the thread from take or acquire, and its InterruptedException
			// catch ends run.
			mDownloadThread.interrupt();
			mDownloadThread = null;
		}
		// Quitting the looper stops DownloadHandler from processing any more download events.
		mDownloadLooper.quit();
		mTasks.clear();
		mDownloadQueue.clear();
	}
	
	public boolean hasDownloading(){
		return mTasks.size() > 0;
	}
	
	public boolean hasDownloading(String id){
		return mTasks.containsKey(id);
	}
	
	public synchronized void relplaceAllListener(String id,DownloadListener downloadListener){
		DownloadTask task = mTasks.get(id);
		if(task != null){
			task.relplaceAllListener(downloadListener);
		}
	}
	
	public synchronized void relplaceAllListener(DownloadListener downloadListener){
		for(Map.Entry<String,DownloadTask> entry : mTasks.entrySet()){
			DownloadTask task = entry.getValue();
			task.relplaceAllListener(downloadListener);
		}
	}
	
	public String getCurrentDownloadUrl(){
		// Returns null before the first begin or progress message and after any terminal event,
		// since both clear or leave unset the handler's downloader.
		return mDownloadHandler.currentDownloadUrl();
	}
	
	public boolean isDownloading(){
		return mTasks.size() > 0;
	}
	
	public boolean isDownloading(String id){
		return mTasks.containsKey(id);
	}
	
	public int getDownloadQueueSize(String id){
		DownloadTask task = mTasks.get(id);
		// Counts the file entries the task still has left, or returns 0 for an unknown id.
		return task != null ? task.size() : 0;
	}
	
	public int getDownloadTaskSize(){
		return mTasks.size();
	}
	
	public long getDownloadTotalSize(String id){
		DownloadTask task = mTasks.get(id);
		return task != null ? task.getTotalSize() : 0;
	}
	
	public long getCompleteSize(String id){
		DownloadTask task = mTasks.get(id);
		return task != null ? task.getCompleteSize() : 0;
	}
	/**
	 * 获得当前下载任务的文件总字节数 
	 * @return
	 */
	public long getDownloadTotalSize(){
		// Reads the handler's current task, which can be one already removed from mTasks after its
		// last file ended.
		DownloadTask task = mDownloadHandler.getCurrentDownloadTask();
		return task != null ? task.getTotalSize() : 0;
	}
	
	public long getCompleteSize(){
		DownloadTask task = mDownloadHandler.getCurrentDownloadTask();
		return task != null ? task.getCompleteSize() : 0;
	}
	
	public synchronized void clearDownloadTask(){
		// Empties only the registry; queued tasks and the running download are left as they are.
		mTasks.clear();
	}
	
	/**
	 * A linear scan over all tasks. If two tasks hold the same url, the one the HashMap iterates
	 * first wins. Returns null when none matches.
	 */
	public synchronized DownloadTask getDownloadTaskFromUrl(String url){
		//TODO 可能效率会有点垃圾
		for(Map.Entry<String,DownloadTask> entry : mTasks.entrySet()){
			DownloadTask task = entry.getValue();
			if(task != null && task.contains(url)){
				return task;
			}
		}
		return null;
	}
	
	/**
	 * Callbacks are made from DownloadHandler, so they run on the helper's looper thread, not the
	 * UI thread.
	 */
	public static interface DownloadListener{
		 enum State{
			FAIL(0),SUCCESS(1),PAUSE(2),CANCEL(3);
			private int value;
			State(int value){
				this.value = value;
			}
			public int getIntValue(){
				return value;
			}
		}
		/**
		 * complete is the task's accumulated byte count. total is the task's total size, or the
		 * current file's size when the task total is 0.
		 */
		void publishProgress(DownloadTask task,final long complete,final long total);
		/**
		 * 
		 * @param task 对应的task 
		 * @param url
		 * @param state
		 */
		void onDownloadStateChange(DownloadTask task, String url,State state);
		void beginDownload(DownloadTask task, String url);
	}
	
	public Notification buildNotification(int appId,String name,String icon){
		return mDownloadService.getDownloadNotofication(appId, name, icon);
	}
	
	private class DownloadThread extends Thread{
		
		@Override
		public void run() {
			try{
				while(mRunning.get()){
					//如果为获取到值，则会被hang住
					DownloadTask task = mDownloadQueue.take();
					Log.d(TAG, "prepare download....");
					// Iterates the task's live ConcurrentHashMap, whose iterator does not throw
					// while the handler removes finished entries.
					Map<String,DownloadInfo> infos = task.getDownloadInfos();
					Iterator<Map.Entry<String, DownloadInfo>> iter = infos.entrySet().iterator();
					while(iter.hasNext()){
						Log.d(TAG, "begin download...");
						if(task.isCanceled()){
							//如果task已经取消下载，则不需要进行后续的下载步骤 
							Log.d(TAG, "cancel current download");
							break;
						}
						// Waits here until the previous file's terminal event returns the permit.
						// For a task with urls A and B: acquire for A (1→0), A succeeds and
						// releases it (0→1), then acquire for B.
						mSemaphore.acquire();
						// The flag is checked again after waiting, because a cancel can arrive
						// while blocked. The permit is given back so the next task is not stuck.
						if(task.isCanceled()){
							mSemaphore.release();
							break;
						}
						//如果为正确释放这个时候就进行下一个下载
						Map.Entry<String, DownloadInfo> next = iter.next();
						DownloadInfo value = next.getValue();
						if(value != null){
							// The permit stays held until DownloadHandler receives a terminal
							// message for this file.
							beginDownload(value);
						}
					}
				}
			}catch(InterruptedException e){
				LogUtil.d(TAG, "download thread end....");
			}
		}
		
		private void beginDownload(DownloadInfo info){
			LogUtil.d(TAG, "begin download >>>> "+info.url);
			// mDownloadHandler is passed to the server; handleMessage expects each message's obj
			// to be the KalaOtherDownloader.
			mDownloadService.addOtherDownloadWithoutUI(false, info.url, info.savePath,info.fileName, (int)info.fileSize,mDownloadHandler);
		}
	}
	
	private class DownloadHandler extends Handler{
		
		/**
		 * The last message code received; isDownloading reports true only while it is 0 and a
		 * downloader is set.
		 */
		private int state = -1;
		private DownloadTask mCurrentTask;
		private KalaOtherDownloader downloader;
		
		public DownloadHandler(Looper looper){
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			// Codes 0 progress, 1 success, 2 pause, 3 cancel, 5 begin and 6 error are handled; any
			// other code only updates state.
			state = msg.what;
			switch(msg.what){
				case 0:// onDownload
					publishProgress((KalaOtherDownloader)msg.obj);
					break;
				case 1:// onSuccess
					handleDownloadEvent((KalaOtherDownloader)msg.obj,DownloadListener.State.SUCCESS);
					break;
				case 2:// onPause
					handleDownloadEvent((KalaOtherDownloader)msg.obj,DownloadListener.State.PAUSE);					
					break;
				case 3:
					handleDownloadEvent((KalaOtherDownloader)msg.obj,DownloadListener.State.CANCEL);
					break;
				case 5:
					notifyBeginDownload((KalaOtherDownloader)msg.obj);
					break;
				case 6:// onError
					handleDownloadEvent((KalaOtherDownloader)msg.obj,DownloadListener.State.FAIL);					
					break;
			}
		}
		
		private void notifyBeginDownload(KalaOtherDownloader ko){
			if(ko != null){
				downloader = ko;
				String url = ko.getDownloadUrl();
				// The task is found by url, so the current task follows whichever task owns this
				// file. It is null if that task was already cancelled and removed.
				DownloadTask task = getDownloadTaskFromUrl(url);
				setCurrentTask(task);
				if(mCurrentTask != null){
					DownloadInfo info = mCurrentTask.getDownloadCallback(url);
					if(info != null && info.listener != null){
						info.listener.beginDownload(task, url);
					}
				}		
			}
		}
		
		private void publishProgress(KalaOtherDownloader ko){
			if(ko != null){
				downloader = ko;
				//有可能是其他的url执行了开始下载的方法
				String url = ko.getDownloadUrl();
				// The task is resolved again by url, since the progress may belong to a different
				// url than the last begin message.
				mCurrentTask = getDownloadTaskFromUrl(url);
				if(mCurrentTask != null){
					DownloadInfo info = mCurrentTask.getDownloadCallback(url);
					if(info != null&&info.listener != null){
						long completeSize = ko.getAllCompleteSize();
						if(completeSize > 0){
							// Only the delta since the last report is added. With lastCompleteSize
							// 300 and a new count of 500, the task gains 200 and lastCompleteSize
							// becomes 500.
							mCurrentTask.setCompleteSize(mCurrentTask.getCompleteSize() + (completeSize - info.lastCompleteSize));
							info.lastCompleteSize = completeSize;
							long l = 0l;
							// With no task total given, the current file's size becomes the
							// progress denominator.
							if(mCurrentTask.getTotalSize() == 0){
								l = ko.getFileSize();
							}else{
								l = mCurrentTask.getTotalSize();
							}
							info.listener.publishProgress(mCurrentTask, mCurrentTask.getCompleteSize(),l);
							LogUtil.d(TAG, "url = "+url+" complete : "+completeSize +" totalSize : "+ko.getFileSize());
							LogUtil.d(TAG, "complete size = "+completeSize+" lastCompleteSize : " +info.lastCompleteSize);
							LogUtil.d(TAG, "task completeSize  = "+mCurrentTask.getCompleteSize()+" task totalSize : "+mCurrentTask.getTotalSize());
							int progress = (int)((float)completeSize / l*100);
							int tprogress = (int)((float)mCurrentTask.getCompleteSize() / l*100);
							LogUtil.d(TAG, "download progress "+progress+" task progress = "+tprogress);
						}										
					}
				}
			}
		}
		
		private void handleDownloadEvent(KalaOtherDownloader ko, DownloadListener.State state) {
			// The permit is released first, before any null check, so the next file can start even
			// when the message carries no downloader.
			mSemaphore.release();
			downloader = null;
			if(ko == null){
				LogUtil.d(TAG, "KalaOtherDownloader is null");
				return ;
			}
			String url = ko.getDownloadUrl();
			Log.d(TAG, "handle download event url : "+url+" state : "+state);
			if(mCurrentTask != null){
				DownloadInfo info = mCurrentTask.getDownloadCallback(url);
				// The entry is removed before the size check, so a size of 0 below means this was
				// the task's last file.
				mCurrentTask.removeDownload(url);
				if(state == DownloadListener.State.FAIL && info != null){
					//如果是失败就把completeSize置为fileSize，不然可能不会正确回调下载完成
					mCurrentTask.setCompleteSize(mCurrentTask.getCompleteSize() + (ko.getFileSize() - info.lastCompleteSize));
				}
				Log.d(TAG, "task size : "+mCurrentTask.size());
				if(mCurrentTask.size() == 0){
					// Takes the helper's lock, the same one its synchronized public methods use on
					// mTasks.
					synchronized (DownloadHelper.this) {
						mTasks.remove(mCurrentTask.getId());
					}
				}
				if(info != null && info.listener != null){
					// The listener runs after the removal, so in the last file's callback
					// hasDownloading(id) already returns false.
					info.listener.onDownloadStateChange(mCurrentTask,url, state);
				}
			}
		}
		
		public String currentDownloadUrl(){
			String url = null;
			if(downloader!=null){
				url = downloader.getDownloadUrl();
			}
			return url;
		}
		
		public void cancelDownload(){
			// Does nothing when no downloader is active.
			if(downloader != null){
				downloader.pauseDownload();
			}
		}
		
		public DownloadTask getCurrentDownloadTask(){
			return mCurrentTask;
		}
		
		public boolean isDownloading(){
			boolean isDownloading = false;
			if(downloader != null){
				isDownloading = state == 0 ? true : false;
			}
			return isDownloading;
		}
		
		private synchronized void resetCurrentTask(){
			mCurrentTask = null;
		}
		
		private synchronized void setCurrentTask(DownloadTask task){
			mCurrentTask = task;
		}
	}
	
	private class Decompress implements Runnable{
		@Override
		public void run() {
			
		}
	}
}
