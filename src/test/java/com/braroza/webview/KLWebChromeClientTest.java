package com.braroza.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.braroza.guide.data.GameData;
import com.braroza.guide.utils.SerializableUtils;
import com.braroza.webview.plugins.BraroZaGuide;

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
public class KLWebChromeClientTest {
	private KLWebView view;
	private KLWebChromeClient bridge;

	@Before
	public void setUp() {
		WebTestSupport.initGlobals();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		view = new KLWebView(activity);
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
