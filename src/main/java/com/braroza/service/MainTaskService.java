/*
 * A background Android service that queues numbered tasks, hands them to a thread pool and routes
 * their outcomes to per-task listeners, while also keeping device, session and settings values in
 * two SharedPreferences files. Callers put a Task into sTaskMap under its ID, then call
 * addNewTask, which appends the ID to allTask and wakes the single worker thread through lock.
 * run() takes IDs in order, and doTask checks connectivity before dispatching. sHandler receives
 * Messages whose arg1 is the task ID and whose what code selects onComplete, onError or onCancel,
 * and then drops the task from the map. Almost all state is static and shared, so onCreate must
 * run before the preference accessors return stored values, and onStart creates the worker thread
 * and sets the storage paths.
 */
package com.braroza.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.braroza.GlobalData;
import com.braroza.KalaContext;
import com.braroza.ui.KalaDialog;
import com.braroza.universal.data.KalaAccount;
import com.braroza.universal.utils.MD5;
import com.braroza.universal.utils.SystemUtils;
import com.braroza.utils.net.BraroZaModel;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.conn.ClientConnectionManager;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The service instance is also the Runnable body of the worker thread that onStart creates.
 */
public class MainTaskService extends Service implements Runnable {

	public static final boolean DEBUG = true;
	public static final String DEBUG_TAR = "braroza";
	private static String downloadDir = "/download/";
	/**
	 * Computed once when the class loads, unlike ROOT_PATH, which initSdcard recomputes on every
	 * start.
	 */
	private static String sdDir = Environment.getExternalStorageDirectory()
			.toString() + "/BraroZa";
	private static String packageDir = "/data/data/com.braroza.client/files/BraroZa";
	private static ExecutorService sExecutorService;
	public static KalaNotificationService sKalaNotificationService;
	private static KalaDownloadServer sKalaDownloadService;
	/**
	 * sTaskMap, getTaskByID, removeTaskByID and sHandler all lock on the map itself; an entry
	 * lives until sHandler handles a message for it or the worker drops it after a dispatch
	 * exception.
	 */
	public static Map<Integer,Task> sTaskMap=new HashMap<Integer, Task>();
	/**
	 * FIFO of task IDs waiting for the worker thread, guarded by its own monitor.
	 */
	private static LinkedList<Integer> allTask=new LinkedList<Integer>();
	public static Context sApplication;
	public static int sScreenWidth;
	public static int sScreenHeight;
	private static boolean isStop;
	/**
	 * The worker waits on this monitor while the queue is empty, and addNewTask and onStart call
	 * notify on it.
	 */
	private static Object lock;
	private static Thread sTaskThread;
	private static SharedPreferences sSpf;
	private static SharedPreferences brarozaConfig;

	public static String ROOT_PATH;
	public static String DOWNLOAD_PATH;
	public static String USER_PATH;
	public static final String HEAD_IMAGE = "head_image/";
	public static final String CONTENT_IMAGE = "content_image/";
	private BroadcastReceiver receiver;
	
	public static boolean isNetworkAvailable;
	
	//用于判断服务是否已经开启
	public static boolean serviceState;
	//用于记录平台ID
	public static int sPlatformId=1000;
	
	@Override
	public void onCreate() {
		super.onCreate();
		getApplicationContext();

		lock = new Object();

		isStop = false;
		sSpf = getSharedPreferences("system_config", MODE_PRIVATE);
		brarozaConfig=getSharedPreferences("braroza_config", MODE_PRIVATE);
		// Defaults are written only until setBrarozaConfig has stored settings, so values saved
		// by it are kept.
		initKalaConfig();
		sApplication = getApplication();
		KalaContext.getInstance().setContext(sApplication);
		initAppConfig();
		
		serviceState=true;
		
		getUserInfo();
		sKalaNotificationService = new KalaNotificationService(this);
		sKalaDownloadService = KalaDownloadServer.getInstance();
		sendStopOtherService();
		

		Log.d("d", "service has created");
	}
	
	/**
	 * 向旧的服务发送停止广播，并注册接收器，收到该广播时停止本服务
	 */
	private void sendStopOtherService(){
		Intent intent=new Intent("braroza_stop_other_mainservice");
		sendBroadcast(intent);
		receiver=new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();// 获取广播消息

				if (action.equals("braroza_stop_other_mainservice")) {

					MainTaskService.this.stopSelf();

				}
			}
		};
		IntentFilter sIntentFilter=new  IntentFilter("braroza_stop_other_mainservice");
		registerReceiver(receiver,sIntentFilter);
	}

	
	public static KalaDownloadServer getDownloadService(){
		return sKalaDownloadService;
	}
	
	public static void setDownloadService(KalaDownloadServer services){
		sKalaDownloadService=services;
	}
	
	

	public static void getUserInfo() {
		SystemUtils.println("重新获取个人消息");
		BraroZaModel.getInstance().executeTask(0, onGetDataListener, "http://user.api.game-service.example/detail/getAccountInfo", null);
	}
	/**
	 * On success the whole raw response is stored as braroza_account, but only when its "result"
	 * field is 1. On failure nothing is written, so getKalaAccount keeps returning the previously
	 * stored account.
	 */
	private static BraroZaModel.OnGetDataListener onGetDataListener=new BraroZaModel.OnGetDataListener() {
		@Override
		public void onGetDataSucceed(int tag, String result) {
			SystemUtils.println("重新获取个人消息：" + result);
			JSONObject json;
			try {
				json = new JSONObject(result);
				int code = json.optInt("result", 0);
				if (1 == code) {
					sSpf.edit().putString("braroza_account", result).commit();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
		@Override
		public void onGetDataFail(int errorCode, String error){
			
		}
	};
	
	
	/**
	 * Returns null before onCreate has run, or when no account response has been stored yet.
	 */
	public static KalaAccount getKalaAccount(){
		KalaAccount result=null;
		if (sSpf!=null) {
			String account=sSpf.getString("braroza_account", null);
			if (!TextUtils.isEmpty(account)) {
				result=new KalaAccount(account);
			}
		}
		return result;
	}
	
	
	private void initKalaConfig() {

		if (brarozaConfig != null && !brarozaConfig.getBoolean("init_ok", false)) {
			brarozaConfig.edit()
					.putInt("noticeFrequency", 30)
					.putInt("is_bbs_notificationed", 1)
					.putInt("withoutWifiDownload", 1)
					.putInt("downloadSound", 1)
					.putInt("autoContinueDownload", 0)
					.putInt("rootInstall", 1)
					.putInt("deleteIntalledFile", 0)
					.putInt("autoAddLink", 0)
					.putInt("autoUpgrade", 1)
					.putInt("who_can_to_be_my_friend", 0)
					.putInt("witch_way_can_find_me", 7)
					.commit();
		}
	}

	/**
	 * Each JSON key is written with a type matching its value, and init_ok is set so
	 * initKalaConfig no longer overwrites the settings. For example,
	 * {"noticeFrequency":60,"autoUpgrade":0} reschedules the notification timer with 60 and stores
	 * both keys as ints. Input that is not valid JSON writes nothing, and calls made before
	 * onCreate are ignored.
	 */
	public static void setBrarozaConfig(String sjson) {
		if (brarozaConfig != null) {
			SystemUtils.println("sjson:"+sjson);
			JSONObject json;
			try {
				json = new JSONObject(sjson);
				Iterator<String> iterator = json.keys();
				if (null != iterator) {
					SharedPreferences.Editor editor=brarozaConfig.edit();
					editor.putBoolean("init_ok", true);
					while (iterator.hasNext()) {
						String key = iterator.next();
						Object o=json.opt(key);
						
						if(o instanceof Integer){
							if (key.equals("noticeFrequency")&&sKalaNotificationService!=null) {
								sKalaNotificationService.initTimeTask((Integer) o);
							}
							editor.putInt(key, (Integer)o);
						}else if(o instanceof Long){
							editor.putLong(key, (Long) o);
						}else if(o instanceof Boolean){
							editor.putBoolean(key, (Boolean) o);
						}else if(o instanceof String){
							editor.putString(key, (String) o);
						}else{
							// Doubles, nested objects, arrays and JSON null are stored as their
							// text; for example, 1.5 is stored as the string "1.5".
							editor.putString(key, o.toString());
						}
						
					}
					editor.commit();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	public static SharedPreferences getBrarozaConfig() {
		return brarozaConfig;
	}
	

	public static synchronized String getOpenId(){
		// The account is stored in GlobalData's preferences.
		return GlobalData.getOpenId();
	}
	
	public static synchronized boolean setOpenId(String openId) {
		return sSpf.edit().putString("open_id", openId)
				.commit();
	}
	

	public static synchronized String getVersionId(){
		String result=null;
		if (sSpf!=null) {
			result=sSpf.getString("version", null);
		}
		return result;
	}
	
	public static synchronized String getIMEI(){
		String result=null;
		if (sSpf!=null) {
			result=sSpf.getString("IMEI", null);
		}
		return result;
	}

	public static synchronized boolean setToken(String token) {
		return sSpf.edit().putString("token", token)
				.commit();
	}

	public static synchronized String getToken() {
		// The account is stored in GlobalData's preferences.
		return GlobalData.getToken();
	}

	public static synchronized boolean setTokenAndUid(String token, String uid) {
		if (uid != null && !uid.equals("")) {
			// The per-user directory is ROOT_PATH plus the MD5 of the uid; a null or empty uid
			// leaves the previous USER_PATH in place.
			USER_PATH = ROOT_PATH + MD5.toMd5(uid) + "/";
		}
		return sSpf.edit().putString("token", token)
				.putString("uid", uid).commit();
	}

	public static synchronized boolean setUid(String uid) {
		if (uid != null && !uid.equals("")) {
			USER_PATH = ROOT_PATH + MD5.toMd5(uid) + "/";
		}
		return sSpf.edit().putString("uid", uid).commit();
	}

	public static synchronized String getUid() {
		// The account is stored in GlobalData's preferences.
		return GlobalData.getUid();
	}

	public static synchronized boolean setTimeout(long timeout) {
		return sSpf.edit().putLong("time_out", timeout)
				.commit();
	}

	public static synchronized long getTimeout() {
		long result = 0;
		if (sSpf != null) {
			result = sSpf.getLong("time_out", 0);
		}
		return result;
	}

	/**
	 * Yields sdDir + "/download/" after mkdirs; the mkdirs result is not checked, so the path is
	 * returned whether or not the directory exists.
	 */
	public static String getDownloadDir() {
		String dir = sdDir;
		dir = dir + downloadDir;
		return confirmDir(dir);
	}

	private static String confirmDir(String dir) {
		File file = new File(dir);
		if (!file.exists()) {
			file.mkdirs();
		}
		return dir;
	}

	/**
	 * Returns null when no task is stored under the ID.
	 */
	public static Task getTaskByID(int taskID) {
		Task result = null;
		synchronized (sTaskMap) {
			boolean bln=sTaskMap.containsKey(taskID);
			if (bln) {
				result = sTaskMap.get(taskID);
				if (result != null) {
					return result;
				}
			}
		}
		return result;
	}
	private static void removeTaskByID(int taskID){
		synchronized (sTaskMap) {
			sTaskMap.remove(taskID);
		}
	}

	/**
	 * Marks the task as cancelled and, when it holds an HTTP connection manager, shuts that
	 * manager down so blocked requests end. Returns true only when the task exists, and leaves it
	 * in both sTaskMap and the queue.
	 */
	public static boolean cancelTask(int taskID) {
		boolean result = false;
		Task task = getTaskByID(taskID);
		if (task != null) {
			ClientConnectionManager ccm = task.getCcm();
			if (ccm != null) {
				task.setCancel(true);
				ccm.shutdown();
			}else{
				task.setCancel(true);
			}
			result = true;
		}
		return result;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// Because sTaskThread is static and cleared only in destroyService, repeated starts reuse
		// one worker thread.
		if (sTaskThread == null) {
			createTaskThread(this);
		}
		if (lock != null) {
			synchronized (lock) {
				lock.notify();
			}
		}
		initSdcard();
		Log.d("d", "service has started");
		SystemUtils.println( "service has started");
		super.onStart(intent, startId);
	}

	/**
	 * The task must already be in sTaskMap; otherwise nothing is queued. The ID is added under
	 * allTask before lock is notified, which the recheck in run() relies on.
	 */
	public static void addNewTask(int taskID) {
		Log.d("d", "a new task add to service");
		boolean bln=sTaskMap.containsKey(taskID);
		if (!bln) {
			new Throwable("您所添加的任务不存在！");
		}else{
			synchronized (allTask) {
				allTask.add(taskID);
			}
			if (lock != null) {
				synchronized (lock) {
					lock.notify();
				}
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		sKalaNotificationService.onDestroy();
		if (receiver!=null) {
			unregisterReceiver(receiver);
		}
		// Stops the worker loop and the pool after the receiver is unregistered.
		destroyService();
		Log.d("d", "service Destroy");
		SystemUtils.println("service Destroy");
		super.onDestroy();
	}

	/**
	 * The pool of four runs the task bodies, while the single named thread only takes IDs off the
	 * queue and dispatches them.
	 */
	private static void createTaskThread(Runnable r) {
		sExecutorService = Executors.newFixedThreadPool(4);
		isStop=false;
		sTaskThread = new Thread(r);
		sTaskThread.setName("Braroza task thread");
		sTaskThread.start();
		Log.d("d", "a new task thread has created");
	}
	private void destroyService(){
		serviceState=false;
		// Setting isStop and then interrupting breaks lock.wait in run() with
		// InterruptedException, and the loop exits on its next check.
		isStop = true;
		sTaskThread.interrupt();
		sTaskThread = null;
		sExecutorService.shutdown();
		sExecutorService = null;
		
	}
	
	private NetworkInfo getNetworkInfo(){
		ConnectivityManager conn = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info=conn.getActiveNetworkInfo();
		return info;
	}
	
	/**
	 * Returns false when there is no active network.
	 */
	private boolean networkAvailable() {
		NetworkInfo info = getNetworkInfo();
		
	
		if (info == null||info == null) {
			return false;
		}
		boolean availabe = info.isConnected();
		return availabe;
	}


	/**
	 * The worker holds allTask's monitor while doTask runs, so addNewTask blocks until dispatch
	 * returns. doTask only submits to the pool, which keeps that wait short.
	 */
	@Override
	public void run() {
		boolean isLock;
		while (!isStop) {
			isLock = false;
			synchronized (allTask) {
				if(!allTask.isEmpty()){
						int taskID = allTask.get(0);
					try {
						doTask(taskID);
						// The head is removed only after doTask returns. After an exception the ID
						// stays at the head, but the next pass finds no task for it, so doTask
						// does nothing and the ID is then removed.
						allTask.remove(0);
					} catch (Exception e) {
						removeTaskByID(taskID);
						Log.e("error",""+e);
					}
				}else{
					isLock=true;
				}
			}
			if (isLock) {
				// The empty check is repeated while holding lock. Since addNewTask must take lock
				// to notify, an ID added between the first check and wait is either seen here or
				// its notify arrives after wait begins.
				synchronized (lock) {
					synchronized (allTask) {
						isLock=allTask.isEmpty();
					}
					try {
						if (isLock) {
							lock.wait();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Without a network, message 11000 carrying NET_UNAVAILABLE goes to sHandler, which calls
	 * onError, shows a toast and removes the task. Only type 20000 is dispatched, through the
	 * shared TaskRunnable.kalaRunnable after its task ID is set; tasks of any other type stay in
	 * sTaskMap without running.
	 */
	private void doTask(int taskID) {
		Log.d("d", "service do task");
		isNetworkAvailable = networkAvailable();
		if (!isNetworkAvailable) {
			Message message=Message.obtain();
			message.arg1=taskID;
			message.arg2=KaLaErrorCode.NET_UNAVAILABLE;
			message.obj=KaLaErrorCode.STR_NET_UNAVAILABLE;
			message.what=11000;
			sHandler.sendMessage(message);
		}else{
			Task task=getTaskByID(taskID);
			if (task!=null) {
				TaskRunnable.setTaskID(taskID);
				switch(task.getTaskType()){
				case 20000:
					sExecutorService.execute(TaskRunnable.kalaRunnable);
					break;
				}
			}
		}
	}


	/**
	 * Records the screen size in static fields and saves the device ID and app version to sSpf,
	 * where getIMEI and getVersionId read them.
	 */
	private void initAppConfig() {
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager WM = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		WM.getDefaultDisplay().getMetrics(metrics);
		sScreenHeight = metrics.heightPixels;
		sScreenWidth = metrics.widthPixels;
		SystemUtils.debug("屏幕的宽高：" + sScreenWidth+" : "+sScreenHeight);
		
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);  
		
		String version=getAppVersion();
		sSpf.edit().putString("IMEI", tm.getDeviceId())
		.putString("version", version)
		.commit();
	}
	
	/**
	 * Returns an empty string when the package lookup fails.
	 */
	private String getAppVersion(){
		String version="";
		PackageManager manager = this.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
		    version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
	
	/**
	 * Uses external storage when it is mounted and the app's internal files directory otherwise.
	 * ROOT_PATH ends with a slash, so the download and per-user paths append to it directly.
	 */
	private void initSdcard() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			ROOT_PATH = Environment.getExternalStorageDirectory()
					.toString()
					+ "/BraroZa/";
			DOWNLOAD_PATH = ROOT_PATH + "download/";
		} else {
			ROOT_PATH = getFilesDir().getAbsolutePath() + "/BraroZa/";
			DOWNLOAD_PATH = ROOT_PATH + "download/";
		}
		

		File fileForder = new File(DOWNLOAD_PATH);
		if (!fileForder.exists()) {
			fileForder.mkdirs();
		}
		String uid = getUid();
		if (uid != null) {
			USER_PATH = ROOT_PATH + MD5.toMd5(uid) + "/";
		}
	}
	/**
	 * Messages not matching a stored task ID are ignored. Any handled message removes the task, so
	 * each task gets at most one callback. Without a listener, outcomes are only logged, and a
	 * cancel is not logged at all.
	 */
	public static Handler sHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			SystemUtils.println("收到消息任务类型："+msg.what);
			Task task;
			synchronized (sTaskMap) {
				if (sTaskMap.containsKey(msg.arg1)) {
					task=sTaskMap.get(msg.arg1);
					KalaDialog pd = task.getLodingDialog();
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
					OnTaskCompleteListener listener = task.getListener();
					if (listener != null) {
						switch (msg.what) {
						case 10000:
							listener.onComplete(msg.arg1, msg.obj.toString());
							break;
						case 11000:
							listener.onError(msg.arg1, msg.arg2, msg.obj.toString());
							if(KaLaErrorCode.NET_UNAVAILABLE== msg.arg2){
								Toast.makeText(sApplication,"网络不可用，请设置网络", 2*1000).show();
							}
							break;
						case 12000:
							listener.onCancel(msg.arg1);
							break;
						}
					}else{
						switch (msg.what) {
						case 10000:
							SystemUtils.debug(msg.obj.toString());
							break;
						case 11000:
							SystemUtils.debug(msg.obj.toString());
							if(KaLaErrorCode.NET_UNAVAILABLE== msg.arg2){
								Toast.makeText(sApplication,"网络不可用，请设置网络", 2*1000).show();
							}
							break;
						}
					}
					sTaskMap.remove(task.getTaskID());
				}
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Clears every sSpf entry, including the stored device ID and version, which are written again
	 * only when onCreate runs; brarozaConfig is left untouched.
	 */
	public static void logout(){
		if (sSpf!=null) {
			sSpf.edit().clear().commit();
		}
	}
}
