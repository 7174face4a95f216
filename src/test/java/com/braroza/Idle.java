package com.braroza;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Test glue: runs the main looper, giving the app's background work time, until a condition holds. */
public final class Idle {
	private Idle() {
	}

	/** Idles the main looper every 20 ms until done answers true; fails after ms. */
	public static void until(long ms, Callable<Boolean> done) throws Exception {
		if (!idle(System.currentTimeMillis() + ms, done)) {
			throw new AssertionError("timed out");
		}
	}

	/** Idles the main looper for ms (answers that may come, or not). */
	public static void settle(long ms) throws Exception {
		idle(System.currentTimeMillis() + ms, () -> false);
	}

	private static boolean idle(long end, Callable<Boolean> done) throws Exception {
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(20);
		}
	}

	/** Moves the main looper's clock on 100 ms every 50 ms until done answers true; fails after rounds moves. */
	public static void advanceUntil(int rounds, Callable<Boolean> done) throws Exception {
		for (int i = 0; !done.call(); i++) {
			if (i == rounds) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
	}
}
