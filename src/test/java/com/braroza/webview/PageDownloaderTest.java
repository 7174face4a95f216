package com.braroza.webview;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.braroza.utils.ui.PullToRefreshLayout;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PageDownloaderTest {
	private static final String URL = "http://static.example/guide/strategy/101/index.html?1";
	private Activity activity;

	@Before
	public void setUp() {
		WebTestSupport.initGlobals();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void pageIsCachedAndTheCachedCopyIsServedWithoutTheServer() throws Exception {
		KLWebView view = new KLWebView(activity);
		PageDownloader downloader = new PageDownloader(URL, view, new PullToRefreshLayout(activity));
		assertTrue(downloader.download(false));
		String shown = WebTestSupport.waitForUrl(view, "file://");

		File cached = PageLogic.getFile(URL);
		assertTrue(shown.startsWith("file://" + cached.getPath() + "#!"));
		String html = new String(Files.readAllBytes(cached.toPath()), StandardCharsets.UTF_8);
		assertTrue(html.contains("<html") || html.contains("<HTML"));

		// A second screen finds the copy and starts no download (nothing asks the server).
		KLWebView offline = new KLWebView(activity);
		assertFalse(new PageDownloader(URL, offline, new PullToRefreshLayout(activity)).download(false));
		assertTrue(shadowOf(offline).getLastLoadedUrl().startsWith("file://" + cached.getPath() + "#!"));
	}
}
