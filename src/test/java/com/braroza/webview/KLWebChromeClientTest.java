package com.braroza.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.braroza.Idle;
import com.braroza.guide.R;
import com.braroza.guide.RookieGuide;
import com.braroza.guide.data.GameData;
import com.braroza.guide.utils.SerializableUtils;
import com.braroza.webview.plugins.BraroZaGuide;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class KLWebChromeClientTest {
	private KLWebView view;
	private KLWebChromeClient bridge;
	private volatile boolean loadedOffTheMainThread;

	@Before
	public void setUp() {
		WebTestSupport.initGlobals();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		view = new KLWebView(activity) {
			@Override
			public void loadUrl(String url) {
				loadedOffTheMainThread |= Looper.myLooper() != Looper.getMainLooper();
				super.loadUrl(url);
			}
		};
		view.setConfig("Guide/conf/config.xml");
		bridge = (KLWebChromeClient) shadowOf(view).getJavascriptInterface(KLWebView.BRIDGE_NAME);
	}

	private String call(String plugin, String method, String args, int requestId) {
		bridge.exec(plugin, method, args, requestId);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(view).getLastLoadedUrl();
	}

	@Test
	public void favouriteSetThroughTheBridgeIsFoundByHasFavData() {
		GameData game = new GameData();
		game.setId(101);
		game.setLabel("Star Miner");
		game.setUrl("http://static.example/guide/strategy/101/index.html?1");
		SerializableUtils.saveObject(game, "101", view.getContext());
		String page = "http://static.example/guide/strategy/101/a1.html?1";

		assertEquals("javascript:gc.succCallback && gc.succCallback(3, false)",
				call("BraroZaGuide", "hasFavData", "[\"101\",\"" + page + "\"]", 3));
		// a void call answers nothing when it succeeds, so the page sees no errorCallback
		assertFalse(call("BraroZaGuide", "setFavData",
				"[\"{\\\"appId\\\":\\\"101\\\",\\\"url\\\":\\\"" + page + "\\\",\\\"title\\\":\\\"Boss\\\",\\\"gameTitle\\\":\\\"Star Miner\\\"}\"]", 4).contains("errorCallback"));
		assertEquals("javascript:gc.succCallback && gc.succCallback(5, true)",
				call("BraroZaGuide", "hasFavData", "[\"101\",\"" + page + "\"]", 5));

		assertFalse(call("BraroZaGuide", "removeFavData", "[\"101\",\"" + page + "\"]", 6).contains("errorCallback"));
		assertEquals("javascript:gc.succCallback && gc.succCallback(7, false)",
				call("BraroZaGuide", "hasFavData", "[\"101\",\"" + page + "\"]", 7));
	}

	@Test
	public void settingsFlagRoundTripsAndIsSeenWithoutAView() {
		call("BraroZaGuide", "setReplyNoticeFlag", "[\"off\"]", 1);
		assertEquals("javascript:gc.succCallback && gc.succCallback(2, \"off\")",
				call("BraroZaGuide", "getReplyNoticeFlag", "[]", 2));
		assertEquals("off", new BraroZaGuide(null).getReplyNoticeFlag());
	}

	@Test
	public void unknownMethodOrFailingCallAnswersTheErrorCallback() {
		assertEquals("javascript:gc.errorCallback && gc.errorCallback(8, \"no method BraroZaGuide.nothing\")",
				call("BraroZaGuide", "nothing", "[]", 8));
		String url = call("BraroZaGuide", "setFavData", "[\"not json\"]", 9);
		assertNotNull(url);
		assertEquals(true, url.startsWith("javascript:gc.errorCallback && gc.errorCallback(9, "));
	}

	@Test
	public void curPageSearchAndHashComeFromTheLoadedFileUrl() {
		view.loadUrl("file:///data/Guide/www/androidIndex.html?appId=7&channel=c#!page=guide-allgame&noCheckLogin=true");
		view.loadUrl("javascript:gc.init()");
		assertEquals("guide-allgame", view.getCurPage());
		assertEquals("?appId=7&channel=c", view.search);
		assertEquals("#!page=guide-allgame&noCheckLogin=true", view.hash);
	}

	@Test
	public void aTrackPlaysUnlessPausedWhileItLoadsAndPausingAnUnloadedOneLoadsNothing() throws Exception {
		String first = "http://static.example/audio/first.mp3";
		final String second = "http://static.example/audio/second.mp3";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(first), new ShadowMediaPlayer.MediaInfo(3000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(second), new ShadowMediaPlayer.MediaInfo(5000, 0));
		final List<MediaPlayer> players = new CopyOnWriteArrayList<MediaPlayer>();
		final CountDownLatch loading = new CountDownLatch(1);
		final CountDownLatch paused = new CountDownLatch(1);
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			players.add(player);
			if (players.size() == 2) {
				loading.countDown();
				try {
					paused.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		});
		call("BraroZaGuide", "playAudio", "[\"" + first + "\"]", 11);
		WebTestSupport.waitForUrl(view, "javascript:$(\"audio[src='" + first + "']\").attr('duration', 3).trigger('canplaythrough')");
		Idle.until(2000, () -> players.get(0).isPlaying());

		call("BraroZaGuide", "playAudio", "[\"" + second + "\"]", 12);
		loading.await();
		call("BraroZaGuide", "pauseAudio", "[\"" + second + "\"]", 13);
		paused.countDown();
		WebTestSupport.waitForUrl(view, "javascript:$(\"audio[src='" + second + "']\").attr('duration', 5)");
		Idle.settle(300);
		assertFalse(players.get(1).isPlaying());
		assertFalse(loadedOffTheMainThread);

		call("BraroZaGuide", "pauseAudio", "[\"http://static.example/audio/third.mp3\"]", 14);
		assertEquals(2, players.size());
	}

	@Test
	public void aTrackThatCannotLoadOfflineShowsTheTipAndEndsOnThePage() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) view.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		String src = "http://static.example/audio/missing.mp3";
		ShadowMediaPlayer.addException(DataSource.toDataSource(src), new IOException("offline"));
		call("BraroZaGuide", "playAudio", "[\"" + src + "\"]", 15);
		WebTestSupport.waitForUrl(view, "javascript:$(\"audio[src='" + src + "']\").trigger('ended')");
		assertEquals(view.getContext().getString(R.string.braroza_woda_string_without_network), ShadowToast.getTextOfLatestToast());
		assertFalse(loadedOffTheMainThread);
	}

	@Test
	public void theUserGuideOpensFromAFloatingWindowWithoutAnActivity() {
		new BraroZaGuide(null).showUserGuide();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(RookieGuide.class.getName(), started.getComponent().getClassName());
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void aLocalFileComesWholeWithTheChineseTextAcrossItsReadChunks() throws Exception {
		File file = File.createTempFile("page", ".txt");
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 1023; i++) {
			text.append('a');
		}
		Files.write(file.toPath(), text.append("攻略").toString().getBytes(StandardCharsets.UTF_8));
		assertTrue(call("KLCommon", "get", "[\"file://" + file.getPath() + "\",\"{}\"]", 10).contains(text));
	}
}
