package com.braroza.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.braroza.Idle;
import com.braroza.floatwindows.FloatWindowService;
import com.braroza.floatwindows.WindowLayout;
import com.braroza.guide.R;
import com.braroza.guide.data.GameData;
import com.braroza.guide.utils.SerializableUtils;
import com.braroza.guide.ui.GameTabWindow;
import com.braroza.guide.ui.MenuWindow;
import com.braroza.utils.ui.FloatView;
import com.braroza.wan.remote.service.ScannerRemoteService;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class GameOverlayTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private void install(String pkg, String label) {
		PackageInfo p = new PackageInfo();
		p.packageName = pkg;
		p.versionName = "1.0";
		p.applicationInfo = new ApplicationInfo();
		p.applicationInfo.packageName = pkg;
		p.applicationInfo.uid = 10100;
		p.applicationInfo.nonLocalizedLabel = label;
		shadowOf(app.getPackageManager()).installPackage(p);
	}

	/** The device puts pkg's activity in front. */
	private void front(String pkg) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(pkg, pkg + ".Main");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	/** The overlay window of the given kind that the window manager shows, or null. */
	private <T extends View> T shown(Class<T> kind) {
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
			if (kind.isInstance(v)) {
				return kind.cast(v);
			}
		}
		return null;
	}

	/**
	 * The next start recorded for a service, as the host would pass it on: by class, or (the core's
	 * actions, which the manifest routes to ScannerRemoteService) by action.
	 */
	private Intent started(Class<?> cls, String action) {
		for (Intent i = shadowOf(app).getNextStartedService(); ; i = shadowOf(app).getNextStartedService()) {
			String name = i.getComponent() == null ? null : i.getComponent().getClassName();
			if (cls.getName().equals(name) && (action == null || action.equals(i.getAction()))
					|| name == null && action != null && action.equals(i.getAction())) {
				return i;
			}
		}
	}

	private <T extends FloatWindowService> T window(Class<T> cls) {
		ServiceController<T> c = Robolectric.buildService(cls, started(cls, "SHOW")).create().startCommand(0, 1);
		return c.withIntent(started(cls, "SEND_DATA")).startCommand(0, 2).get();
	}

	private void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	private ServiceController<ScannerRemoteService> gameInFront() throws Exception {
		install("com.example.starminer", "Star Miner");
		install("com.example.notes", "Notes");
		CoreService.startCoreService(app);
		ServiceController<ScannerRemoteService> core = Robolectric.buildService(ScannerRemoteService.class,
				started(ScannerRemoteService.class, CoreService.ACTION_SCAN_START)).create().startCommand(0, 1);
		// The user's games load in the background: until then the game in front is not known, so
		// the user switches away and back until the button shows.
		Idle.advanceUntil(100, () -> {
			front("com.example.notes");
			Thread.sleep(1100);
			front("com.example.starminer");
			Thread.sleep(1100);
			// the button shows 1.5 s after the game comes to the front
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
			return shown(FloatView.class) != null;
		});
		return core;
	}

	@Test
	public void aGameInFrontShowsTheFloatButtonAClickOpensItsWindowAndAnUnknownAppHidesThem() throws Exception {
		ServiceController<ScannerRemoteService> core = gameInFront();

		tap(shown(FloatView.class));
		ShadowDialog.getLatestDialog().findViewById(R.id.cheat_dialog_submit).performClick();
		window(MenuWindow.class);
		View menu = shown(WindowLayout.class);
		assertEquals("Star Miner", ((TextView) menu.findViewById(R.id.menu_window_title)).getText().toString());
		menu.findViewById(R.id.menu_window_strategy).performClick();
		GameTabWindow game = window(GameTabWindow.class);
		assertTrue(game.isExistingId(GameProcessMonitorTask.GameTabWindow_ID));
		// The game's window keeps the game it shows, with its package (for the download and share actions).
		assertEquals("com.example.starminer", ((GameData) SerializableUtils.readObject("101", app)).getPackageName());

		front("com.example.notes");
		Idle.advanceUntil(100, () -> shown(FloatView.class) == null);
		game.onStartCommand(started(GameTabWindow.class, "CLOSE_ALL"), 0, 3);
		assertFalse(game.isExistingId(GameProcessMonitorTask.GameTabWindow_ID));

		// The scan stops, as when the core process ends (its tasks are kept in statics).
		core.withIntent(new Intent(CoreService.ACTION_SCAN_STOP)).startCommand(0, 2);
	}

	@Test
	public void theGameWindowsSecondTabOpensBeforeItsGameArrives() {
		FloatWindowService.show(app, GameTabWindow.class, GameProcessMonitorTask.GameTabWindow_ID);
		Robolectric.buildService(GameTabWindow.class, started(GameTabWindow.class, "SHOW")).create().startCommand(0, 1);
		ViewPager pager = (ViewPager) shown(WindowLayout.class).findViewById(R.id.viewPager);
		pager.setCurrentItem(1);
		assertEquals(1, pager.getCurrentItem());
	}
}
