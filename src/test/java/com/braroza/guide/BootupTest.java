package com.braroza.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.braroza.GlobalData;
import com.braroza.Idle;
import com.braroza.guide.data.ConfigurationData;
import com.braroza.guide.ui.BootupActivity;
import com.braroza.guide.ui.MainTabActivity;
import com.braroza.guide.utils.ScanHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class BootupTest {

	private Activity boot() throws Exception {
		Activity a = Robolectric.buildActivity(BootupActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		return StartApp.follow(a);
	}

	private File conf() {
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), "Guide/conf/config.properties");
	}

	@Test
	public void firstRunShowsTheRookieGuide() throws Exception {
		assertEquals(RookieGuide.class, boot().getClass());
	}

	@Test
	public void laterRunShowsTheMainScreenWithItsTabsAndGames() throws Exception {
		boot();
		Activity main = boot();

		assertEquals(MainTabActivity.class, main.getClass());
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.main_tabs);
		assertEquals(4, tabs.getChildCount());
		assertEquals(main.getString(R.string.main_tab_fav), ((TextView) tabs.getChildAt(1)).getText().toString());
		GridView all = (GridView) main.findViewById(R.id.all_game_guide_grid);
		assertTrue(all.getAdapter().getCount() > 0);
	}

	@Test
	public void fullVersionTabDownloadsTheFullVersionApk() throws Exception {
		// the app's package scan is process-wide: made anew for this app
		Field scan = ScanHelper.class.getDeclaredField("S_CANHELPER");
		scan.setAccessible(true);
		scan.set(null, null);
		boot();
		Activity main = boot();
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(2).performClick();
		// the full version (here the host's own package) is removed, so the tab offers its download
		main.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + ConfigurationData.getFullVersionPackageName())));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.download_btn).getVisibility());
		main.findViewById(R.id.download_btn).performClick();

		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// what the browser that takes it gets: the app's own package
		try (ZipInputStream apk = new ZipInputStream(new URL(view.getDataString()).openStream())) {
			while (!"assets/package.txt".equals(apk.getNextEntry().getName())) {
			}
			assertTrue(new String(apk.readAllBytes(), "UTF-8").startsWith(ConfigurationData.getFullVersionPackageName() + "\n"));
		}
	}

	@Test
	public void failedLoginCheckFallsBackToVisitorLogin() throws Exception {
		boot();
		Idle.advanceUntil(100, () -> GlobalData.getUid() != null);

		String uid = GlobalData.getUid();
		assertFalse(uid == null || uid.isEmpty());
		assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("braroza_user_" + uid + ".db").exists());
	}

	@Test
	public void newerAssetsAreCopiedAndTheGuideShownAgain() throws Exception {
		boot();
		Files.write(conf().toPath(), "version=1\n".getBytes("UTF-8"));

		assertEquals(RookieGuide.class, boot().getClass());
		assertEquals("version=2", new String(Files.readAllBytes(conf().toPath()), "UTF-8").trim());
		assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "Guide/www/js/android-sdk.js").exists());
	}
}
