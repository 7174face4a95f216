package com.braroza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.braroza.MsgTestSupport;
import com.braroza.R;
import com.braroza.component.custom.PullToRefreshListView;
import com.braroza.dao.impl.DaoFactory;
import com.braroza.dao.impl.SystemMessageDaoImpl;
import com.braroza.service.KalaNotificationService;
import com.braroza.service.MainTaskService;
import com.braroza.universal.data.BbsMessage;
import com.braroza.utils.ui.KalaPopupDialog;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NotificationActivityTest {

	private SystemMessageDaoImpl dao() {
		return (SystemMessageDaoImpl) DaoFactory.createDaoImpl("system_msg_dao_impl");
	}

	/** The system messages that the stand-in offers the next poll of a device. */
	private static JSONArray systemMessagesOffered(String device) throws Exception {
		return MsgTestSupport.standIn("message/getPushMessage", "uuid", device, "appId", "10004")
				.getJSONObject("data").getJSONArray("messages");
	}

	@Test
	public void pollingStoresNewSystemMessagesAndNotifiesOpeningTheMessageList() throws Exception {
		MsgTestSupport.init("20002", "");
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		ServiceController<MainTaskService> service = Robolectric.buildService(MainTaskService.class).create().startCommand(0, 1);
		try {
			MsgTestSupport.waitFor(() -> shadowOf(nm).getNotification(KalaNotificationService.SYS_MSG_ID) != null);
		} finally {
			service.destroy();
		}
		assertEquals(2, dao().queryUnReadMsg().size());
		Notification n = shadowOf(nm).getNotification(KalaNotificationService.SYS_MSG_ID);
		Intent page = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(NotificationActivity.class.getName(), page.getComponent().getClassName());
	}

	@Test
	public void listsForumAndSystemMessagesAndMarksOneRead() throws Exception {
		final String device = UUID.randomUUID().toString();
		JSONObject me = MsgTestSupport.standIn("account/visitorLogin", "uuid", device);
		JSONObject other = MsgTestSupport.standIn("account/visitorLogin", "uuid", UUID.randomUUID().toString());
		int postId = MsgTestSupport.standIn("forum/createPost", "uid", me.getString("uid"), "token", me.getString("token"),
				"appId", "10004", "boardId", "1", "subject", "Boss tips", "content", "Where is the worm?")
				.getJSONObject("data").getInt("postId");
		MsgTestSupport.standIn("forum/replyPost", "uid", other.getString("uid"), "token", other.getString("token"),
				"postId", "" + postId, "content", "Level 3");
		MsgTestSupport.init(me.getString("uid"), me.getString("token"));
		// the stand-in's first system message, as the poll would have stored it
		final JSONArray offered = systemMessagesOffered(device);
		int sysId = offered.getJSONObject(offered.length() - 1).getInt("msgId");
		BbsMessage sys = new BbsMessage();
		sys.setMsgId(sysId);
		sys.setMsgType(4);
		sys.setMsgTitle("Welcome");
		sys.setMsgBody("Strategies for the games on your phone.");
		sys.setMsgTime(1000L);
		dao().insert(new BbsMessage[] { sys });

		ActivityController<NotificationActivity> controller = Robolectric.buildActivity(NotificationActivity.class).setup();
		NotificationActivity activity = controller.get();
		final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.braroza_id_lv_bm_lsitview)).getRefreshableView();
		MsgTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		// Position 0 is the pull-to-refresh header; newest first, so the forum reply, then the system message.
		BbsMessage forum = (BbsMessage) list.getAdapter().getItem(1);
		BbsMessage listed = (BbsMessage) list.getAdapter().getItem(2);
		assertEquals(1, forum.getMsgType());
		assertEquals(sysId, listed.getMsgId());
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		assertTrue(ShadowDialog.getLatestDialog() instanceof KalaPopupDialog && ShadowDialog.getLatestDialog().isShowing());

		list.performItemClick(null, 2, 2);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(SystemDetailMsgActivity.class.getName(), detail.getComponent().getClassName());
		assertTrue(listed.isReaded());
		assertEquals(0, dao().queryUnReadMsg().size());
		// reported read: the next poll is not offered it again
		MsgTestSupport.waitFor(() -> systemMessagesOffered(device).length() == offered.length() - 1);
		controller.destroy();
	}
}
