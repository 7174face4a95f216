package com.braroza.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.braroza.download.KalaDownloader;
import com.braroza.universal.data.AppInfo;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class KalaDownloadServerTest extends DownloadsTestBase {

	private static final String LINK = "http://downloads.example/down/102";

	private AppInfo castleRush(String url) {
		return new AppInfo(102, 0, url, "Castle Rush", "com.example.castlerush", "http://static.example/icon/102.png", "2.0", 7);
	}

	private Callable<Boolean> seen(final int action) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return events.contains(action);
			}
		};
	}

	@Test
	public void downloadFromTheStandInCompletesAndGoesToTheInstaller() throws Exception {
		kds.addNewDownloadTask(app, castleRush(LINK), 10);
		waitFor(seen(KalaDownloadServer.MSG_TYPE_COMPLETE));

		File apk = new File(KalaDownloader.getFileName(LINK));
		assertTrue(apk.length() > 128 * 1024);
		assertEquals(3, kds.getDownloader(102).getDownloadInfo().downloadState);
		assertTrue(kds.getDownloader(102).getDownloadInfo().realUrl.startsWith("http://downloads.example/apk/102_"));
		assertFalse(new File(KalaDownloader.getCfgName(LINK)).exists());
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(apk), install.getData());
	}

	@Test
	public void pausedDownloadResumesFromWhereItStopped() throws Exception {
		kds.addNewDownloadTask(app, castleRush(LINK), 10);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return KalaDownloader.getCompleteSize(LINK) > 0;
			}
		});
		kds.pauseDownloadTask(102);
		waitFor(seen(KalaDownloadServer.MSG_TYPE_PAUSE));
		Thread.sleep(300);
		int stopped = KalaDownloader.getCompleteSize(LINK);
		KalaDownloader downloader = kds.getDownloader(102);
		assertTrue(stopped > 0 && stopped < downloader.getDownloadInfo().fileSize);
		Thread.sleep(300);
		assertEquals(stopped, KalaDownloader.getCompleteSize(LINK));

		kds.restarDownloadTask(app, 102);
		waitFor(seen(KalaDownloadServer.MSG_TYPE_COMPLETE));
		// the second run went on from the kept part (a first run starts a new temp file)
		assertFalse(downloader.getDownloadInfo().isFirstDownload);
		assertEquals(downloader.getDownloadInfo().fileSize, new File(KalaDownloader.getFileName(LINK)).length());
		assertFalse(events.contains(KalaDownloadServer.MSG_TYPE_VERIFY_FAIL));
	}

	@Test
	public void fileThatFailsTheMd5InItsPathIsNotInstalled() throws Exception {
		final String stale = "http://downloads.example/apk/102_00000000000000000000000000000000/com.example.castlerush.apk";
		kds.addNewDownloadTask(app, castleRush(stale), 10);
		waitFor(seen(KalaDownloadServer.MSG_TYPE_VERIFY_FAIL));
		assertFalse(events.contains(KalaDownloadServer.MSG_TYPE_COMPLETE));
		// the failed file is dropped and the download starts over, until it is cancelled
		cancelWhenRunning(102);
		assertNull(kds.getDownloader(102));
		assertFalse(new File(KalaDownloader.getFileName(stale)).exists());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
