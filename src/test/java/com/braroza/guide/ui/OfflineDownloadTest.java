package com.braroza.guide.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.braroza.Idle;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class OfflineDownloadTest {

	private static final String STRATEGY = "http://static.example/guide/strategy/101/";
	private final Application app = RuntimeEnvironment.getApplication();

	private void network(int type, NetworkInfo.DetailedState state) {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(state, type, 0, true, state == NetworkInfo.DetailedState.CONNECTED));
	}

	private GameTabActivity open(String page) {
		Intent i = new Intent(app, GameTabActivity.class).putExtra("gameId", "101").putExtra("title", "Star Miner")
				.putExtra("url", STRATEGY + page + ".html?1");
		return Robolectric.buildActivity(GameTabActivity.class, i).setup().get();
	}

	private static WebView webView(View v) {
		if (v instanceof WebView) {
			return (WebView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			WebView w = webView(((ViewGroup) v).getChildAt(i));
			if (w != null) {
				return w;
			}
		}
		return null;
	}

	@Test
	public void anOfflineDownloadIsUnzippedInPlaceAndReadOffline() throws Exception {
		network(ConnectivityManager.TYPE_WIFI, NetworkInfo.DetailedState.CONNECTED);
		GameTabActivity tab = open("index");
		tab.onItemClick(null, 2);

		File article = new File(app.getFilesDir(), "Guide/www/cache/101/a3_1.html");
		Idle.advanceUntil(200, article::exists);
		assertTrue(new String(Files.readAllBytes(article.toPath()), "UTF-8").contains("Boss: the Crystal Worm"));

		network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.DetailedState.DISCONNECTED);
		String shown = shadowOf(webView(open("a3").getWindow().getDecorView())).getLastLoadedUrl();
		assertEquals("file://" + article.getPath(), shown.substring(0, shown.indexOf('#')));
	}
}
