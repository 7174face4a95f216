package com.braroza.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.braroza.GlobalData;
import com.braroza.Idle;
import com.braroza.R;
import com.braroza.service.SecurityDialog;
import com.braroza.user.AccountData;
import com.braroza.utils.net.AbsResponseListener;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BraroZaPostTest {
	private KLWebView view;
	private KLWebChromeClient bridge;
	private JSONObject session;

	@Before
	public void setUp() throws Exception {
		WebTestSupport.initGlobals();
		GlobalData.uuid = UUID.randomUUID().toString();
		AccountData.visitorLogin(new AbsResponseListener() {
			@Override
			public void onSuccess(int requestId, JSONObject objResult) {
				JSONObject data = objResult.optJSONObject("data");
				session = data != null && data.has("token") ? data : objResult;
			}
		});
		Idle.until(6000, () -> session != null);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		view = new KLWebView(activity);
		view.setConfig("BraroZa/conf/config.xml");
		bridge = (KLWebChromeClient) shadowOf(view).getJavascriptInterface(KLWebView.BRIDGE_NAME);
	}

	private String post(String subject) throws Exception {
		JSONObject post = new JSONObject().put("appId", "101").put("uid", session.getString("uid"))
				.put("token", session.getString("token")).put("subject", subject).put("content", "Boss at level 3");
		view.loadUrl("javascript:void(0)");
		bridge.exec("BraroZa", "createPost", new JSONArray().put(post.toString()).toString(), 1);
		return WebTestSupport.waitForUrl(view, "javascript:gc.msgCallback(");
	}

	@Test
	public void postReachesTheStandInAndCallsBack() throws Exception {
		JSONObject reply = new JSONObject(post("Crystal Worm").substring("javascript:gc.msgCallback(".length()).replaceAll("\\)$", ""));
		assertEquals(1, reply.getInt("result"));
		assertTrue(reply.getJSONObject("data").getInt("postId") > 0);
	}

	@Test
	public void captchaAnswerIsPostedAgainAndCancelCallsBackFailure() throws Exception {
		for (int i = 0; i < 3; i++) {
			post("post " + i);
		}
		// The fourth post within a minute wants the code: the dialog asks for it instead of a callback.
		JSONObject post = new JSONObject().put("appId", "101").put("uid", session.getString("uid"))
				.put("token", session.getString("token")).put("subject", "again").put("content", "Boss at level 4");
		view.loadUrl("javascript:void(0)");
		bridge.exec("BraroZa", "createPost", new JSONArray().put(post.toString()).toString(), 2);
		Dialog dialog = waitForSecurityDialog(null);

		((EditText) dialog.findViewById(R.id.braroza_id_iv_security_code_edit)).setText("wrong");
		dialog.findViewById(R.id.braroza_id_btn_security_code_ok).performClick();
		assertEquals("wrong", GlobalData.vCode);
		// The retry carries the (wrong) code, so the stand-in refuses again and a new dialog comes.
		Dialog again = waitForSecurityDialog(dialog);
		assertEquals("javascript:void(0)", shadowOf(view).getLastLoadedUrl());

		again.findViewById(R.id.braroza_id_btn_security_code_cancle).performClick();
		assertEquals("javascript:gc.msgCallback({result:0})", WebTestSupport.waitForUrl(view, "javascript:gc.msgCallback("));
	}

	private Dialog waitForSecurityDialog(final Dialog previous) throws Exception {
		Idle.until(6000, () -> ShadowDialog.getLatestDialog() instanceof SecurityDialog && ShadowDialog.getLatestDialog() != previous
				&& ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}
}
