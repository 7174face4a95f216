package com.braroza.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.braroza.GlobalData;
import com.braroza.Idle;
import com.braroza.MsgTestSupport;
import com.braroza.guide.ui.BootupActivity;
import com.braroza.utils.net.AbsResponseListener;
import com.braroza.utils.net.BraroZaModel;
import com.braroza.utils.net.SocketRequestExt;

/** The account calls and both socket protocols against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountDataTest {

	/** Records what a request's listener was told. */
	static class Reply extends AbsResponseListener {
		JSONObject result;
		int ret = Integer.MIN_VALUE;
		boolean done;

		@Override
		public void onSuccess(int requestId, JSONObject objResult) {
			result = objResult;
			done = true;
		}

		@Override
		public void onError(int requestId, int ret, String msg, JSONObject objResult) {
			this.ret = ret;
			done = true;
		}

		Reply await() throws Exception {
			Idle.until(15000, () -> done);
			return this;
		}
	}

	@Test
	public void visitorLoginStoresTheSessionThatCheckLoginAccepts() throws Exception {
		Reply visitor = new Reply();
		AccountData.visitorLogin(visitor);
		BootupActivity.session(visitor.await().result);
		String uid = GlobalData.getUid();
		assertTrue(uid.length() > 0);
		assertNotNull(GlobalData.getToken());

		Reply check = new Reply();
		AccountData.checkLogin(check);
		assertEquals(uid, check.await().result.getString("uid"));
	}

	@Test
	public void checkLoginWithAStaleSessionTakesTheErrorPath() throws Exception {
		MsgTestSupport.signIn();
		GlobalData.setToken("not-the-token");
		GlobalData.setOpenToken("not-the-open-token");

		Reply check = new Reply();
		AccountData.checkLogin(check);
		assertEquals(-1, check.await().ret);
	}

	@Test
	public void framedSocketProtocolRoundTrip() throws Exception {
		SocketRequestExt request = new SocketRequestExt(1);
		request.isEncryption(true);
		Reply counts = new Reply();
		request.post(counts);
		assertNotNull(counts.await().result.getJSONObject("data").get("systemMsgCount"));
	}

	@Test
	public void notifySocketRoundTrip() throws Exception {
		final String[] got = new String[1];
		BraroZaModel.getInstance().getBbsNotifications(new BraroZaModel.OnGetDataListener() {
			public void onGetDataSucceed(int id, String json) {
				got[0] = json;
			}

			public void onGetDataFail(int id, String msg) {
			}
		}, null);
		assertTrue(new JSONObject(got[0]).getJSONObject("data").has("systemMsgCount"));
	}
}
