package com.braroza.guide.poll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.braroza.GlobalData;
import com.braroza.Idle;
import com.braroza.MsgTestSupport;
import com.braroza.dao.impl.DaoFactory;
import com.braroza.dao.impl.SystemMessageDaoImpl;
import com.braroza.guide.UserMessageReceiver;
import com.braroza.guide.ui.FeedbackActivity;
import com.braroza.openapi.KalaUpdateInfo;
import com.braroza.service.CheckHelper;
import com.braroza.service.CheckTask;
import com.braroza.service.CoreService;
import com.braroza.universal.data.BbsMessage;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NotifyCheckerTest {
	private Application app;
	private NotifyChecker checker;

	@Before
	public void setUp() throws Exception {
		JSONObject me = MsgTestSupport.standIn("account/visitorLogin", "uuid", UUID.randomUUID().toString());
		MsgTestSupport.init(me.getString("uid"), me.getString("token"));
		new File(GlobalData.getCacheDir() + "braroza_msg_ids").delete();
		app = RuntimeEnvironment.getApplication();
		checker = new NotifyChecker();
		checker.setContext(app);
		checker.onStart();
	}

	private List<Intent> broadcasts(String action) {
		List<Intent> list = new ArrayList<Intent>();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				list.add(i);
			}
		}
		return list;
	}

	@Test
	public void newSystemMessageIsStoredAndNotifiedOpeningItsPage() throws Exception {
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// started as CoreService starts it: the first check runs at once, not at the first alarm
		CheckTask task = new CheckTask(app);
		task.onStart(CoreService.ACTION_NOTIFY_START);
		MsgTestSupport.waitFor(() -> shadowOf(nm).getAllNotifications().size() >= 3);

		SystemMessageDaoImpl smd = (SystemMessageDaoImpl) DaoFactory.createDaoImpl("system_msg_dao_impl");
		BbsMessage stored = null;
		for (BbsMessage m : smd.getAllSystemMsg()) {
			if ("Customer service".equals(m.getMsgTitle())) {
				stored = m;
			}
		}
		Notification n = shadowOf(nm).getNotification(stored.getMsgId());
		Intent page = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(FeedbackActivity.class.getName(), page.getComponent().getClassName());
		assertTrue(GlobalData.hasNewCustomerMsg());

		// stopped as CoreService stops it: its poll alarm goes
		task.onStop(CoreService.ACTION_NOTIFY_START);
		assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
	}

	@Test
	public void eachMessageNotificationOpensItsOwnMessage() throws Exception {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (int id : new int[] { 4711, 4712 }) {
			BbsMessage m = new BbsMessage();
			m.setMsgId(id);
			m.setMsgType(4);
			m.setMsgTitle("Your ticket " + id);
			// as NotifyChecker hands a message on; neither names a page, so both open the app
			app.sendBroadcast(new Intent(UserMessageReceiver.ACTION_NEW_MSG).setPackage(app.getPackageName())
					.putExtra(UserMessageReceiver.EXTRA_INSTANCE, m).putExtra(UserMessageReceiver.EXTRA_NEED_NOTIFY, true)
					.putExtra("__msgId", "" + id));
		}
		shadowOf(Looper.getMainLooper()).idle();
		for (int id : new int[] { 4711, 4712 }) {
			assertEquals("" + id, shadowOf(shadowOf(nm).getNotification(id).contentIntent).getSavedIntent().getStringExtra("__msgId"));
		}
	}

	@Test
	public void versionCheckRunsOnceADayAndBroadcastsTheNewerVersion() throws Exception {
		checker.onCheck();
		MsgTestSupport.waitFor(() -> broadcasts("com.braroza.guide.UPDATE").size() == 1);
		assertEquals(app.getPackageName(), broadcasts("com.braroza.guide.UPDATE").get(0).getPackage());

		// The second check of the day, one interval later, asks for messages only.
		ShadowSystemClock.advanceBy(Duration.ofMillis(checker.getNextCheckInterval()));
		checker.onCheck();
		Idle.settle(1500);
		assertEquals(1, broadcasts("com.braroza.guide.UPDATE").size());
	}

	@Test
	public void currentVersionNeedsNoUpdate() throws Exception {
		final KalaUpdateInfo[] result = new KalaUpdateInfo[1];
		final boolean[] need = new boolean[1];
		CheckHelper.checkThirdpartyVersion("10004", "2", (needUpdate, info) -> {
			need[0] = needUpdate;
			result[0] = info;
		});
		MsgTestSupport.waitFor(() -> result[0] != null);
		assertFalse(need[0]);
	}
}
