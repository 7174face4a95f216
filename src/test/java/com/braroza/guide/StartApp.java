package com.braroza.guide;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braroza.guide.ui.BootupActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (README): Robolectric, the app's host here, creates GuideApplication and
 * launches the launcher activity BootupActivity; this runs the main looper, follows each
 * activity that gets started and prints the screen reached. -Dstart.click=A,B taps the views
 * labelled A, then B, as a user would, printing the screen after each tap.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Activity screen = Robolectric.buildActivity(BootupActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		screen = follow(screen);
		print(screen);
		String clicks = System.getProperty("start.click", "");
		for (String label : clicks.split(",")) {
			if (label.trim().isEmpty()) {
				continue;
			}
			View v = find(screen.getWindow().getDecorView(), label.trim());
			System.out.println(">> tap \"" + label.trim() + "\"" + (v == null ? ": not on the screen" : ""));
			if (v != null) {
				v.performClick();
				screen = follow(screen);
				print(screen);
			}
		}
	}

	/** Runs the looper (and the app's background work) until no new activity starts for a while. */
	static Activity follow(Activity current) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		long quietSince = System.currentTimeMillis();
		while (System.currentTimeMillis() - quietSince < 3000) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				current = Robolectric.buildActivity(cls, next).setup().get();
				quietSince = System.currentTimeMillis();
			}
			Thread.sleep(50);
		}
		return current;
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
				if (g instanceof ViewPager && c.getLeft() != g.getScrollX()) {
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
