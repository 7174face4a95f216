package com.braroza.wan.remote.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.Intent;

import com.braroza.AppHttpClientRunner;
import com.braroza.Idle;
import com.braroza.MsgTestSupport;

import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(AppHttpClientRunner.class)
public class UploadConfigTest {

	@Test
	public void signingInAfterTheAppStartFetchesAndStoresTheUploadSettings() throws Exception {
		final Context app = RuntimeEnvironment.getApplication();
		final UploadConfig config = UploadConfig.getInstance();
		ServiceController<ScannerRemoteService> service = Robolectric.buildService(ScannerRemoteService.class,
				new Intent(ScannerRemoteService.ACTION_START).putExtra("cmd", ScannerRemoteService.CMD_APP_START))
				.create().startCommand(0, 1);
		try {
			// nobody signed in yet: the server refuses the call and nothing is stored
			Idle.settle(1000);
			assertFalse(config.hasSave(app));

			JSONObject me = MsgTestSupport.standIn("account/visitorLogin", "uuid", UUID.randomUUID().toString());
			service.withIntent(new Intent(ScannerRemoteService.ACTION_START).putExtra("cmd", ScannerRemoteService.CMD_LOGIN)
					.putExtra("uid", me.getString("uid")).putExtra("token", me.getString("token"))).startCommand(0, 2);
			MsgTestSupport.waitFor(() -> config.hasSave(app));
		} finally {
			service.destroy();
		}
		assertEquals(7, config.getUploaddataSaveTime(app));
		assertEquals(UploadConfig.WAY_ONLY_WIFI, config.getUploaddataWay(app));
		assertEquals(10, config.getUploadSensorCheckRate(app));
	}
}
