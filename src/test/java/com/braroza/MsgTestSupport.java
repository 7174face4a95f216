package com.braroza;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.braroza.database.DatabaseContext;
import com.braroza.guide.ui.BootupActivity;
import com.braroza.service.MainTaskService;
import com.braroza.universal.check.AlarmCheckManager;
import com.braroza.universal.check.GameCenterCheckerFactory;
import com.braroza.universal.check.HttpChecker;
import com.braroza.universal.data.ChatMessage;
import com.braroza.universal.logic.SendLogic;
import com.braroza.user.AccountData;
import com.braroza.utils.net.AbsResponseListener;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** Test glue for the message tests: the globals the application sets, signing in, the message check, a friend's send, waiting, and direct stand-in calls. */
public final class MsgTestSupport {
	private MsgTestSupport() {
	}

	/** The globals of a fresh install signed in as uid/token, with its own database. */
	public static void init(String uid, String token) {
		GlobalData.sApplication = RuntimeEnvironment.getApplication();
		MainTaskService.sApplication = GlobalData.sApplication;
		GlobalData.uuid = UUID.randomUUID().toString();
		GlobalData.m_appId = 10004;
		GlobalData.setUid(uid);
		GlobalData.setToken(token);
		DatabaseContext.getInstance().resetDatabase(uid);
	}

	/** Runs the main looper (and waits for background work) until done answers true (10 s at most). */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		Idle.until(10000, done);
	}

	/** Signs in through the app's visitor login and returns the session reply. */
	public static JSONObject signIn() throws Exception {
		final JSONObject[] got = new JSONObject[1];
		AccountData.visitorLogin(new AbsResponseListener() {
			@Override
			public void onSuccess(int requestId, JSONObject objResult) {
				got[0] = objResult;
			}
		});
		waitFor(() -> got[0] != null);
		BootupActivity.session(got[0]);
		return got[0];
	}

	/**
	 * The message check as KalaNotificationService starts it (the service's forum poll is left out:
	 * its notice throttle is process-wide); the test fires its alarm as the host would.
	 */
	public static AlarmCheckManager checkMessages() throws Exception {
		AlarmCheckManager manager = new AlarmCheckManager(RuntimeEnvironment.getApplication(), new GameCenterCheckerFactory());
		manager.start(1);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			if (HttpChecker.HTTP_CHECKER_ACTION.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
				alarm.operation.send();
			}
		}
		return manager;
	}

	/** The client of the stand-in account from sends text to uid to; the globals of this session come back after. Answers the send's error code. */
	public static int sendAs(JSONObject from, String to, String text) throws Exception {
		String me = GlobalData.getUid(), token = GlobalData.getToken();
		GlobalData.setUid(from.getString("uid"));
		GlobalData.setToken(from.getString("token"));
		ChatMessage message = new ChatMessage();
		message.setUid(to);
		message.setMsgText(text);
		int code = new SendLogic(message).extcute().getSendMessageResult().errorCode;
		GlobalData.setUid(me);
		GlobalData.setToken(token);
		return code;
	}

	/** A form post to the stand-in, as a test's own setup (key, value, key, value ...). */
	public static JSONObject standIn(String path, String... kv) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://bbs.api.example/" + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}
}
