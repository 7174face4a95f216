package com.braroza.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.braroza.Idle;
import com.braroza.database.DBHelper;
import com.braroza.openapi.BraroZaApi;
import com.braroza.ui.BaseUi;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

/** The app configured as GuideApplication does it, on Wi-Fi with a mounted card, and a fresh download server. */
public abstract class DownloadsTestBase {

	protected Application app;
	protected KalaDownloadServer kds;
	/** The statistic actions the download server reported (1 complete, 2 pause, 11 md5 check failed ...). */
	protected final List<Integer> events = new CopyOnWriteArrayList<Integer>();

	@Before
	public void setUpApp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		BraroZaApi.setConfig(app, 10004, "test", BaseUi.class, app.getPackageName());
		DBHelper.closeDB();
		Field f = KalaDownloadServer.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		MainTaskService.setDownloadService(null);
		kds = KalaDownloadServer.getInstance(new File(app.getFilesDir(), "apks").getPath());
		kds.setDownlaodStatisticListener(new KalaDownloadServer.DownlaodStatisticListener() {
			@Override
			public void downlaodStatistic(int action, com.braroza.universal.data.DownloadInfo info) {
				events.add(action);
			}
		});
	}

	@After
	public void stopServer() {
		kds.onDestroy();
		DBHelper.closeDB();
	}

	/** Lets a running download of gameId reach its transfer, then cancels it and waits for the cancel. */
	protected void cancelWhenRunning(final int gameId) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return kds.getDownloader(gameId) != null
						&& kds.getDownloader(gameId).getDownloadState() == com.braroza.download.KalaDownloader.DOWNLOADING;
			}
		});
		kds.cancelDownloadTask(gameId);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return events.contains(KalaDownloadServer.MSG_TYPE_CANCEL);
			}
		});
	}

	/** Runs the main looper until the condition holds (20 s at most). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		Idle.until(20000, condition);
	}
}
