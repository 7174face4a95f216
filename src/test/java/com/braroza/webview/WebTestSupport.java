package com.braroza.webview;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.braroza.GlobalData;
import com.braroza.service.MainTaskService;

import org.robolectric.RuntimeEnvironment;

/** Test glue: the globals the application sets at start, and waiting for a javascript: call. */
final class WebTestSupport {
	private WebTestSupport() {
	}

	static void initGlobals() {
		GlobalData.sApplication = RuntimeEnvironment.getApplication();
		MainTaskService.sApplication = RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the view's last loaded URL starts with prefix (background work included). */
	static String waitForUrl(WebView view, String prefix) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			String url = shadowOf(view).getLastLoadedUrl();
			if (url != null && url.startsWith(prefix)) {
				return url;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no " + prefix + " call, last: " + shadowOf(view).getLastLoadedUrl());
	}
}
