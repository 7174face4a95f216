package com.braroza.openapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import com.braroza.AppHttpClientRunner;
import com.braroza.GlobalData;
import com.braroza.Idle;
import com.braroza.R;
import com.braroza.announcement.AnnouncementActivity;
import com.braroza.service.DownloadsTestBase;
import com.braroza.service.MainTaskService;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(AppHttpClientRunner.class)
@Config(application = android.app.Application.class)
public class UpdatesAndNoticesTest extends DownloadsTestBase {

	@Test
	public void mustUpdateReplyShowsADialogThatCannotBeDismissedAndDownloadsTheApk() throws Exception {
		final Activity ac = Robolectric.buildActivity(Activity.class).setup().get();
		BraroZaApi.getInstance(ac).checkThirdpartyVersion(0, false);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(shadowOf(dialog).isCancelable());
		assertEquals("Game Guide 2.0 is out", shadowOf(dialog).getMessage().toString());

		// back leaves the app instead of closing the dialog
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(ac.isFinishing());

		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return kds.getDownloader(10004) != null;
			}
		});
		assertEquals("http://downloads.example/down/10004", kds.getDownloader(10004).getDownloadInfo().url);
		cancelWhenRunning(10004);
	}

	@Test
	public void optionalUpdateAsksAndAnUpToDateAppIsLeftAlone() throws Exception {
		Activity ac = Robolectric.buildActivity(Activity.class).setup().get();
		BraroZaApi.getInstance(ac).checkThirdpartyVersion(1, false);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).isCancelable());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(null, kds.getDownloader(10004));

		ShadowAlertDialog.reset();
		BraroZaApi.getInstance(ac).checkThirdpartyVersion(2, false);
		Idle.settle(1500);
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void theUpdateDialogLetsOnlyAnOptionalUpdateBeCancelled() throws Exception {
		Activity ac = Robolectric.buildActivity(Activity.class).setup().get();
		assertFalse(shadowOf(new BrarozaUpdateDialog(ac, new KalaUpdateInfo(new JSONObject("{\"mustUpdate\":1}")))).isCancelable());
		assertTrue(shadowOf(new BrarozaUpdateDialog(ac, new KalaUpdateInfo(new JSONObject("{\"mustUpdate\":0}")))).isCancelable());
	}

	@Test
	public void downloadNoticeOpensTheAnnouncementWhoseButtonQueuesTheGame() throws Exception {
		GlobalData.uuid = "notice-" + System.nanoTime();
		Activity ac = Robolectric.buildActivity(Activity.class).setup().get();
		BraroZaApi.getInstance(ac).showAnnouncement("2");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(app).peekNextStartedActivity() != null;
			}
		});
		Intent shown = shadowOf(app).getNextStartedActivity();
		assertEquals(AnnouncementActivity.class.getName(), shown.getComponent().getClassName());
		// MainTaskService isn't running here: the notice path hands the screens its download server
		assertNotNull(MainTaskService.getDownloadService());

		AnnouncementActivity notice = Robolectric.buildActivity(AnnouncementActivity.class, shown).setup().get();
		assertEquals("Try Castle Rush", ((TextView) notice.findViewById(R.id.title)).getText().toString());
		Button download = (Button) notice.findViewById(R.id.positiveButton);
		assertEquals("Download", download.getText().toString());
		download.performClick();
		assertTrue(notice.isFinishing());
		cancelWhenRunning(102);

		// each notice is shown once
		BraroZaApi.getInstance(ac).showAnnouncement("2");
		Idle.settle(1500);
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void actionReportReachesTheReportHostWithItsFields() throws Exception {
		final String content = "102_Castle Rush_" + System.nanoTime();
		BraroZaApi.getInstance().reportAction(1, "DownLoadManagerActivity", "app_install", 3, content);
		final String[] line = new String[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return (line[0] = report("content=" + content)) != null;
			}
		});
		assertTrue(line[0], line[0].startsWith("__type=action&timestamp="));
		assertTrue(line[0], line[0].contains("&appId=10004&channel=test&"));
		assertTrue(line[0], line[0].contains("&page=DownLoadManagerActivity&action=app_install&actionNo=3&uid="));
	}

	@Test
	public void cachedOnlineTimeGoesUpWithTheNextUploadAndTheCacheIsEmptied() throws Exception {
		final String uuid = GlobalData.uuid = "cache-" + System.nanoTime();
		BraroZaApi.getInstance().reportOnlineTime();
		assertEquals(null, report("uuid=" + uuid));

		new com.braroza.service.Reporter().upLoadReporterData();
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return report("uuid=" + uuid) != null && new java.io.File(app.getFilesDir(), "ReadyReport").list().length == 0;
			}
		});
		assertTrue(report("uuid=" + uuid).contains("&page=BraroZaApi&action=onlineTime&actionNo=0&"));
		assertFalse(new java.io.File(app.getFilesDir(), "report.txt").exists());
	}

	/** The last line the report host keeps that holds text, or null. */
	private static String report(String text) throws Exception {
		InputStream in = new URL("http://data.api.sample.example:9070/reports").openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int n; (n = in.read()) != -1;) {
			out.write(n);
		}
		in.close();
		JSONArray list = new JSONObject(out.toString("UTF-8")).getJSONArray("list");
		String found = null;
		for (int i = 0; i < list.length(); i++) {
			for (String l : list.getString(i).split("\n")) {
				if (l.contains(text)) {
					found = l;
				}
			}
		}
		return found;
	}
}
