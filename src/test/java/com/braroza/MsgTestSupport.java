package com.braroza;

import com.braroza.database.DatabaseContext;
import com.braroza.service.MainTaskService;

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

/** Test glue for the message tests: the globals the application sets, waiting, and direct stand-in calls. */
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
