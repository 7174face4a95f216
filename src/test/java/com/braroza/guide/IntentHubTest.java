package com.braroza.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.braroza.MsgTestSupport;
import com.braroza.service.CoreService;
import com.braroza.ui.SystemDetailMsgActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class IntentHubTest {

	@Before
	public void setUp() {
		MsgTestSupport.init("20003", "");
	}

	@Test
	public void hubOpensTheNamedScreenWithItsParams() {
		Intent link = new Intent(IntentHub.ACTION_HUB)
				.putExtra(IntentHub.EXTRA_CLASS_NAME, SystemDetailMsgActivity.class.getName())
				.putExtra(IntentHub.EXTRA_PARAMS, "{\"serverTime\":\"2024-05-01 10:00:00\"}");
		Activity hub = Robolectric.buildActivity(IntentHub.class, link).create().get();

		Intent next = shadowOf(hub).getNextStartedActivity();
		assertEquals(SystemDetailMsgActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2024-05-01 10:00:00", next.getStringExtra("serverTime"));
		assertTrue(hub.isFinishing());
	}

	@Test
	public void daemonStartsTheMessageChecksOfTheCore() {
		Robolectric.buildActivity(DaemonActivity.class).create();

		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(CoreService.ACTION_NOTIFY_START, started.getAction());
		assertEquals(RuntimeEnvironment.getApplication().getPackageName(), started.getPackage());
	}
}
