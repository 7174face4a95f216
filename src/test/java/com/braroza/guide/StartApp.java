package com.braroza.guide;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braroza.AppHttpClientRunner;
import com.braroza.guide.ui.BootupActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The start command (README): Robolectric, the app's host here, creates GuideApplication and
 * launches the launcher activity BootupActivity; this runs the main looper, follows each
 * activity that gets started and prints the screen reached. -Dstart.click=A,B taps the views
 * labelled A, then B, as a user would, printing the screen after each tap; Back presses the back
 * key.
 */
@RunWith(AppHttpClientRunner.class)
public class StartApp {

	/** Games on the host's phone (two of the stand-in's games), which "My games" lists. */
	static final String[][] GAMES_ON_PHONE = { { "com.example.starminer", "Star Miner" }, { "com.example.castlerush", "Castle Rush" } };

	@Test
	public void start() throws Exception {
		for (String[] game : GAMES_ON_PHONE) {
			PackageInfo p = new PackageInfo();
			p.packageName = game[0];
			p.versionName = "1.0";
			p.applicationInfo = new ApplicationInfo();
			p.applicationInfo.packageName = game[0];
			p.applicationInfo.nonLocalizedLabel = game[1];
			p.applicationInfo.uid = 10100;
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
		}
		ActivityController<BootupActivity> boot = Robolectric.buildActivity(BootupActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		stack.clear();
		stack.add(boot.get());
		controllers.put(boot.get(), boot);
		Activity screen = follow(boot.get());
		print(screen);
		String clicks = System.getProperty("start.click", "");
		for (String label : clicks.split(",")) {
			if (label.trim().isEmpty()) {
				continue;
			}
			View v = find(screen.getWindow().getDecorView(), label.trim());
			boolean back = v == null && label.trim().equals("Back");
			System.out.println(">> " + (back ? "back key" : "tap \"" + label.trim() + "\"" + (v == null ? ": not on the screen" : "")));
			if (back) {
				screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			}
			if (v != null || back) {
				if (v != null) {
					v.performClick();
				}
				screen = follow(screen);
				print(screen);
			}
		}
	}

	/** The activities open, the top last, with their controllers (none for one the caller built). */
	static final List<Activity> stack = new ArrayList<Activity>();
	static final Map<Activity, ActivityController<?>> controllers = new HashMap<Activity, ActivityController<?>>();

	/**
	 * Runs the looper (and the app's background work) until no new activity starts and none
	 * finishes for a while; follows each started activity and, when the top one finishes, goes
	 * back to the one below it. Returns the top activity.
	 */
	static Activity follow(Activity current) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		if (!stack.contains(current)) {
			stack.clear();
			controllers.clear();
			stack.add(current);
		}
		long quietSince = System.currentTimeMillis();
		while (System.currentTimeMillis() - quietSince < 3000) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				ActivityController<?> below = controllers.get(top());
				if (below != null && !top().isFinishing()) {
					below.pause().stop();
				}
				ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, next).setup();
				controllers.put(c.get(), c);
				stack.add(c.get());
				quietSince = System.currentTimeMillis();
			}
			for (int i = stack.size() - 1; i >= 0 && stack.size() > 1; i--) {
				Activity a = stack.get(i);
				if (a.isFinishing()) {
					boolean wasTop = a == top();
					stack.remove(i);
					ActivityController<?> c = controllers.remove(a);
					if (c != null) {
						c.pause().stop().destroy();
					}
					if (wasTop && controllers.get(top()) != null && !top().isFinishing()) {
						controllers.get(top()).restart().resume();
					}
					quietSince = System.currentTimeMillis();
				}
			}
			Thread.sleep(50);
		}
		return top();
	}

	static Activity top() {
		return stack.get(stack.size() - 1);
	}

	static void print(Activity a) {
		System.out.println("== " + a.getClass().getSimpleName() + " (title: " + a.getTitle() + ")");
		List<String> texts = new ArrayList<String>();
		collect(a.getWindow().getDecorView(), texts);
		for (String t : texts) {
			System.out.println("   " + t);
		}
	}

	/** The texts shown: visible views only, and of a view pager only its current page. */
	static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) {
				out.add((v.isSelected() ? "[*] " : "") + t);
			}
		} else if (v.getContentDescription() != null) {
			out.add("[" + v.getContentDescription() + "]");
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View c = g.getChildAt(i);
				if (g instanceof ViewPager && c.getLeft() != ((ViewPager) g).getCurrentItem() * (g.getWidth() + ((ViewPager) g).getPageMargin())) {
					continue;
				}
				collect(c, out);
			}
		}
	}

	static View find(View v, String label) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if ((v instanceof TextView && label.contentEquals(((TextView) v).getText()))
				|| (v.getContentDescription() != null && label.contentEquals(v.getContentDescription()))) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View f = find(g.getChildAt(i), label);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}
}
