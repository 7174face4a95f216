package com.braroza.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.braroza.GlobalData;
import com.braroza.Idle;
import com.braroza.guide.ui.BootupActivity;
import com.braroza.guide.ui.MainTabActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
