package com.braroza.webview;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.braroza.GlobalData;
import com.braroza.Idle;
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
	static String waitForUrl(final WebView view, final String prefix) throws Exception {
		Idle.until(6000, () -> shadowOf(view).getLastLoadedUrl() != null && shadowOf(view).getLastLoadedUrl().startsWith(prefix));
		return shadowOf(view).getLastLoadedUrl();
	}
}
