package com.braroza.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.braroza.R;
import com.braroza.download.KalaDownloader;
import com.braroza.service.DownloadsTestBase;
import com.braroza.service.KalaDownloadServer;
import com.braroza.universal.data.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DownLoadManagerActivityTest extends DownloadsTestBase {

	private static final String LINK = "http://downloads.example/down/102";

	@Test
	public void listsTheDownloadAndItsButtonRestartsPausesAndInstalls() throws Exception {
		kds.addNewDownloadTask(app, new AppInfo(102, 0, LINK, "Castle Rush", "com.example.castlerush",
				"http://static.example/icon/102.png", "2.0", 7), 10);
		waitFor(() -> KalaDownloader.getCompleteSize(LINK) > 0);
		// the download notification's tap opens the manager, where the download is paused and resumed
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent tap = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals(DownLoadManagerActivity.class.getName(), app.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
		kds.pauseDownloadTask(102);
		waitFor(() -> events.contains(KalaDownloadServer.MSG_TYPE_PAUSE));
		events.clear();

		final DownLoadManagerActivity ac = Robolectric.buildActivity(DownLoadManagerActivity.class, tap).setup().get();
		assertEquals("Castle Rush", ((TextView) row(ac).findViewById(R.id.braroza_id_tv_di_name)).getText().toString());
		assertEquals("继续", button(ac).getText().toString());
		button(ac).performClick();
		waitFor(() -> "暂停".equals(button(ac).getText().toString()));
		button(ac).performClick();
		waitFor(() -> events.contains(KalaDownloadServer.MSG_TYPE_PAUSE) && "继续".equals(button(ac).getText().toString()));
		button(ac).performClick();
		waitFor(() -> events.contains(KalaDownloadServer.MSG_TYPE_COMPLETE) && "安装".equals(button(ac).getText().toString()));
		shadowOf(app).getNextStartedActivity(); // the installer opened at completion
		button(ac).performClick();
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	/** The row of the one download: position 1, under the download title. */
	private static View row(DownLoadManagerActivity ac) {
		ac.mListView.measure(0, 0);
		ac.mListView.layout(0, 0, 480, 800);
		return ac.mListView.getChildAt(1);
	}

	private static Button button(DownLoadManagerActivity ac) {
		return (Button) row(ac).findViewById(R.id.braroza_id_btn_di_download_status);
	}
}
