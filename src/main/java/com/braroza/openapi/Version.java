/*
 * Decides where the app's bundled web resources are served from and keeps them up to date. A
 * version number is read from a properties file in both the APK assets and the app's files
 * directory. Comparing the two gives a copy decision, which updateSdkVersion uses to set
 * GlobalData.resPath. It then asks the server for a newer SDK package; checkSdkVersion stores the
 * download address in GlobalData.downloadUrl, and updateSdkZip fetches the package and unzips it
 * into files. Asset copying walks asset folders recursively, writes each file with copyFile and is
 * paced by the static lastTime throttle.
 */
package com.braroza.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.util.Log;

import com.braroza.GlobalData;
import com.braroza.component.DownloadFileAsync;
import com.braroza.component.FileHandler;
import com.braroza.component.Tool;
import com.braroza.ui.BaseUi;
import com.braroza.universal.data.VersionInfo;
import com.braroza.utils.net.ApiConnector;
import com.braroza.utils.net.HttpResponse;
import com.braroza.webview.ui.NormalActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Properties;

public class Version {

	/**
	 * The activity used for UI helpers and file paths; updateSdkVersion casts it to
	 * NormalActivity, so callers of that method must pass one.
	 */
	private Activity ctx = null;
	
	public Version(Activity context)
	{
		this.ctx = context;
	}
	
	/**
	 * 检测是否需要拷贝
	 * @return needCopy：-1或0则不需要拷贝；1则需要把assets中的资源拷贝到files目录；
	 * 2则是files目录中还没有配置文件，需要拷贝。localVersion：本地版本号。Context为空时返回null
	 */
	public static HashMap<String,Integer>  checkNeedCopy()
	{
		// Null is returned only when the application context is not yet set.
		HashMap<String,Integer> ret = null;
		
		Context ctx = GlobalData.sApplication;
		if(ctx==null)
		{
			return ret;
		}
		String appPath = ctx.getFilesDir().getPath();
		// The same relative path names both the file under getFilesDir() and, with its leading
		// slash dropped, the asset entry.
		String configpath = "/BraroZa/conf/config.properties";
		File f = new File(appPath + configpath);
		int needCopy = -1;
		// lv starts as the bundled asset version and is replaced only when the copy in files is
		// newer.
		int lv = getAssetVersion(ctx, configpath);
		if(f.exists())
		{
			int av = getExternalVersion(ctx, configpath);
			// Example: asset version 5 and files version 3 give needCopy 1 with localVersion 5;
			// files version 7 gives -1 with localVersion 7, so the newer copy in files is kept and
			// reported.
			if(av < lv){
				needCopy = 1;
			}else if(av == lv){
				needCopy = 0;
			}else{
				needCopy = -1;
				lv = av;
			}			
		}else{
			// With no config in files, localVersion stays the asset version.
			needCopy = 2;
		}
		ret = new HashMap<String,Integer>();
		ret.put("needCopy", needCopy);
		ret.put("localVersion", lv);
		return ret;
	}
	
	/**
	 * Copies the www and conf asset folders into files/BraroZa, replacing same-named files,
	 * synchronously on the calling thread.
	 */
	public static void copyAssets(Context ctx)
	{
		Log.v("GameCenter Sdk", "开始拷贝网页资源！");
		String appPath = ctx.getFilesDir().getPath();
		String targetPath = appPath + "/BraroZa/www/";
		copyAssets(ctx,"BraroZa/www",targetPath);
		targetPath = appPath + "/BraroZa/conf/";
		copyAssets(ctx,"BraroZa/conf",targetPath);
		Log.v("GameCenter Sdk", "拷贝网页资源完毕！");
	}
	
	/**
	 * Performs the network request on the calling thread; a non-empty zipUrl wins over apkUrl as
	 * the global download address.
	 */
	public boolean checkClientVersion(int localV)
	{
		boolean haveNewVersion = false;
		HttpResponse<VersionInfo> hrv = ApiConnector.getClientVersionInfo("android", localV );
		VersionInfo mVersionInfo = hrv.mContent;
		if (mVersionInfo == null) {
			return haveNewVersion;
		}
		if (mVersionInfo.zipUrl != null && mVersionInfo.zipUrl.length() > 0){
			GlobalData.downloadUrl = mVersionInfo.zipUrl;
		}else{
			GlobalData.downloadUrl = mVersionInfo.apkUrl;
		}
		haveNewVersion = mVersionInfo.haveNewVersion;
		return haveNewVersion;
	}
	
	/**
	 * Unlike checkClientVersion, the global download address is set to zipUrl whenever content
	 * arrives, whatever its value.
	 */
	public VersionInfo checkSdkVersion(int localV, String channelCode)
	{
		VersionInfo versionInfo = null;
		HttpResponse<VersionInfo> hrv = ApiConnector.getSdkVersionInfo("android", localV, channelCode );
		versionInfo = hrv.mContent;
		if (versionInfo == null) {
			return versionInfo;
		}
		GlobalData.downloadUrl = versionInfo.zipUrl;
		return versionInfo;
	}
	
	/**
	 * objects must hold, in order, a BraroZaApi, two Strings, one more value and three values
	 * whose toString() parses as booleans; they are read by position after the background work
	 * finishes.
	 */
	public void updateSdkVersion(final Object... objects){
		final NormalActivity ctx = (NormalActivity) this.ctx;
		final String net = Tool.getNetWorkType();
		final BaseUi baseUi = BaseUi.getInstance(this.ctx);
		
		// "none" means no network, so only a tip is shown and no check runs.
		if("none".equals(net)){
			baseUi.showTip("您当前的网络已断开，请检查!");
		}else{
			baseUi.showLoading("正在加载中...");
			AsyncTask mAsyncTask = new AsyncTask<Integer, Void, Void>() {
				@Override
				protected Void doInBackground(Integer... intparam) {
					
					HashMap<String, Integer> ht = null;
					int lv = 0;
					int needCopy = -1;
					ht = checkNeedCopy();
					lv = ht.get("localVersion");
					needCopy = ht.get("needCopy");
					Log.d("GameCenter","needCopy:"+needCopy);
					// needCopy 0, 1 or 2 means the assets are at least as new as files, so pages
					// load from the APK assets; -1 means files hold a newer version.
					if(needCopy>=0)
					{
						GlobalData.resPath = "file:///android_asset";
					}else
					{
						GlobalData.resPath = "file://"+ctx.getFilesDir().getPath();
					}
					
					//若不能升级，仍使用本地的可用版本
					VersionInfo versionInfo = checkSdkVersion(lv, GlobalData.channel);
					if (versionInfo == null) {
						Log.e("GameCenter","检查版本失败！");
					}
					boolean hasNewVersion = (versionInfo != null) && versionInfo.haveNewVersion; 
					if(hasNewVersion){
						Log.v("GameCenter","检查版本！有新版本！");
					}else{
						Log.v("GameCenter","检查版本！没有新版本！");
					}
					
					boolean mustUpdate = (versionInfo != null) && versionInfo.mustUpdate; // 必须升级
					// On 2g an update is applied only when the server marks it mandatory.
					boolean update = mustUpdate || !net.equals("2g");
					// 升级
					if (hasNewVersion && update) {
						// 开始下载	
						String path = ctx.getFilesDir().getPath() + "/BraroZa";
						// Only zip packages are installed here; a non-empty apkUrl skips the
						// download.
						if(versionInfo.apkUrl.length()<=0)
						{
							String savefile = "update.zip";
							updateSdkZip(path, savefile,needCopy);
						}
					} else {
						if(net.equals("2g")){
							Log.v("GameCenter","2g网络用户，节约流量，不升级普通版本版本！");
						}
						// Without an update, stale or missing file resources are refreshed in a
						// separate task so this task can finish without waiting for the copy.
						if(needCopy > 0)
						{
							asyncCopyAssets();
						}
					}
					return null;		
					
				}
				@Override
				protected void onPostExecute(Void result) {
					// Runs on the UI thread after doInBackground; sdkVersion is read again from
					// the config files at this point.
					GlobalData.hasCheckUpdate = true;
					int offset=0;
					BraroZaApi callback = (BraroZaApi) objects[offset++];
					GlobalData.sdkVersion = Version.getSdkVersion();
					String userData = (String) objects[offset++];
					String username = (String) objects[offset++];
					
					Object showExitDialogOnGameExit = objects[offset++];
					boolean hasDialogDataResPage = Boolean.parseBoolean(objects[offset++].toString());
					boolean dialogldataShowpage = Boolean.parseBoolean(objects[offset++].toString());
					boolean os = Boolean.parseBoolean(objects[offset++].toString());
				}				
			};
			
			mAsyncTask.execute(new Integer[] {});
		}
	}
	
	/**
	 * Runs copyAssets(ctx) in another AsyncTask after a fixed 3-second pause, which its log ties
	 * to avoiding UI stalls from heavy I/O.
	 */
	private void asyncCopyAssets()
	{
		AsyncTask mAsyncTask = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... arg0) {
				Log.v("GameCenter","先休息3秒，避免sony手机io过大会卡ui的问题！");

				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}				
				Log.v("GameCenter","开启新线程复制资源！");

				copyAssets(ctx);
				return null;
			}
		};
		mAsyncTask.execute(new Void[]{});
	}
	/**
	 * Runs on the caller's background thread, so progress text goes to the UI through showLoading.
	 */
	private void updateSdkZip(String path, String fileName, int needCopy){
		showLoading("下载升级包...");
		DownloadFileAsync downloader = new DownloadFileAsync(GlobalData.downloadUrl, path, fileName, null);
		boolean b = downloader.downLoad();
		Log.v("GameCenter","下载完毕！");
		
		// Assets are copied before unzipping, so files from the package overwrite bundled ones
		// with the same names.
		if(needCopy>0)
		{
			showLoading("复制资源中...");
			Version.copyAssets(ctx);//把assets下的资源拷贝到files目录
		}
		
		if(b){
			Log.v("GameCenter","下载文件成功！url:" + GlobalData.downloadUrl);
			try {
				showLoading("解压升级包...");
				// The archive is extracted into the folder it was saved in; resPath switches to
				// files only if unzip does not throw.
				FileHandler.unzip(path + "/" + fileName,path);
				showLoading("升级完毕!");
				GlobalData.resPath = "file://" + ctx.getFilesDir().getPath();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			Log.v("GameCenter","下载文件失败！url:" + GlobalData.downloadUrl);
		}
	}
	
	/**
	 * Returns checkNeedCopy's localVersion: the files version when it is newer, otherwise the
	 * asset version.
	 */
	public static int getSdkVersion(){
		HashMap<String, Integer> ht = null;
		int localVersion = 0;
		int lastSdkVersion = 0;
		ht = checkNeedCopy();
		lastSdkVersion = ht.get("localVersion");
		localVersion = lastSdkVersion;
		return localVersion;
	}
	
	/**
	 * Timestamp shared by every copyAssets call for checkSleep; 0 means no copy has started yet.
	 */
	private static long lastTime=0;
	private void showLoading(String str){
		BaseUi baseUi = BaseUi.getInstance(this.ctx);
		// Posts through the handler because updateSdkZip calls this off the UI thread.
		Tool.sendMessage(baseUi.handler, "showLoading",str);
		Log.v("GameCenter",str);
	}	
	
	public static int getAssetVersion(Context context,String propertiesPath)
	{		
		// Drops the leading slash because asset paths are relative.
		String ppath = propertiesPath.substring(1);
    	AssetManager am = context.getAssets();
    	InputStream is = null;
    	try
    	{
    		is = am.open(ppath);
    	}catch(IOException e)
    	{
    		e.printStackTrace();
    		// A missing asset reads as version 0.
    		return 0;
    	}
        return readVersion(is);						
	}
	
	/**
	 * Prefers the config in files and falls back to the asset; any exception yields 0.
	 */
	public static int getExternalVersion(Context context, String propertiesPath)
	{
		int ret = 0;
		try
		{
			String appPath = context.getFilesDir().getPath();
			File pf = new File(appPath + propertiesPath);
			if (pf.exists())
			{
				InputStream is = new FileInputStream(pf);
				ret = readVersion(is);
			}
			else
			{
				String ppath = propertiesPath.substring(1);
				AssetManager am = context.getAssets();
				InputStream is = am.open(ppath);
				ret = readVersion(is);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			ret = 0;
		}
		return ret;
	}
	
	private static int readVersion(InputStream is)
	{
		Properties properties = new Properties();
		try
		{
			properties.load(is);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return 0;
		}
		// Expects a "version" key holding a decimal integer.
		String vstring = properties.getProperty("version");
		int ret = Integer.parseInt(vstring);
		return ret;		
	}
	
	private static void checkSleep()
	{
		// Example: the first call only sets lastTime; a call 600 ms later sleeps 50 ms and resets
		// lastTime, while one 300 ms later returns at once, so a long recursive copy pauses
		// briefly about every half second.
		if(lastTime>0)
		{
			long currTime = System.currentTimeMillis();
			long span = currTime-lastTime;
			if(span>500)
			{
				Log.d("GameCenter", "span:"+span+", start sleep 50.");
				lastTime=currTime;
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}else
		{
			lastTime=System.currentTimeMillis();
		}
	}
	
	/**
	 * oldPath is an asset folder, with "" for the asset root, and newPath is the target directory
	 * ending in "/".
	 */
	public static void copyAssets(Context ctx, String oldPath, String newPath)
	{			
		checkSleep();
        String fileNames[];
        try
        {
            fileNames = ctx.getResources().getAssets().list(oldPath);
            // An absent or unreadable folder is skipped without logging.
            if (fileNames == null) return;
        }
        catch (IOException e)
        {
            return;
        }
        File mWorkingPath = new File(newPath);
        // if this directory does not exists, make one.  
        if(!mWorkingPath.exists()){  
            if(!mWorkingPath.mkdirs()){  
                Log.e("--CopyAssets--", "cannot create directory.");   
            }  
        }                
        for(int i=0;i<fileNames.length;i++){
            try
            {
                	String fileName = fileNames[i];                	
                    // Any name without a dot is treated as a subfolder and recursed into; a dotted
                    // name is copied as a file.
                    if(!fileName.contains(".")){//if it is directory
                        String newPathN = newPath + fileName + "/";
                        // At the asset root the child path gets no leading slash.
                        if(oldPath.length() == 0)
                        {
                        	copyAssets(ctx, fileName , newPathN);
                        }
                        else
                        {
                        	copyAssets(ctx, oldPath + "/" + fileName , newPathN);
                        }
                    }else {                    	
                        // An existing target is deleted first so the copy replaces it.
                        File outFile = new File(mWorkingPath, fileName);
                        if(outFile.exists())
                        	outFile.delete();                      
                        InputStream in = null;
                        if(oldPath.length() != 0){
                        	AssetManager am = ctx.getAssets();
                            in = am.open(oldPath + "/" + fileName);
                        }                        
                        else
                        {               
                            in = ctx.getAssets().open(fileName);
                        }
                        OutputStream out = new FileOutputStream(outFile);
                        Version.copyFile(in,out);
                    }
            }
            catch (IOException e)
            {
                // A failure on one entry is logged and the loop goes on to the next.
                e.printStackTrace();
            }
        }
	}
	
	/**
	 * Copies in 1 KB chunks until read returns no more bytes, then closes both streams; returns
	 * true only if no IOException occurred.
	 */
	public static boolean copyFile(InputStream in, OutputStream out){
		 boolean ret = false;
		 try{
			 byte[] buffer = new byte[1024];
	        int read;
	        while((read = in.read(buffer)) > 0){
	            out.write(buffer, 0, read);
	        }
	        in.close();
	        in = null;
	        out.close();
	        out = null;
	        ret = true;
		 } catch (IOException e) {
			 e.printStackTrace();
		 }
		return ret;
	 }
}
