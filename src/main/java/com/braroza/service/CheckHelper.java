/*
 * Queries game portal servers for update and message data and hands the results to caller
 * callbacks. checkMessage posts one shared, encrypted socket request carrying device ids and text
 * read from related installed packages. Its MessageCountListener reads per-app counts and starts
 * an HTTP fetch of system or forum messages for each app with a positive count. Each fetch reply
 * goes to a MessageResultListener, which reports only messages whose ids are not in a cache file,
 * then overwrites that file with the ids just received and marks them read on the server.
 * checkThirdpartyVersion is separate: it posts app, memory and CPU details and reports whether a
 * newer version exists.
 */
package com.braroza.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.braroza.GlobalData;
import com.braroza.component.Tool;
import com.braroza.guide.utils.ScanHelper;
import com.braroza.openapi.BraroZaUtil;
import com.braroza.openapi.KalaUpdateInfo;
import com.braroza.universal.data.BbsMessage;
import com.braroza.universal.data.BbsMessageWaper;
import com.braroza.universal.utils.LogUtil;
import com.braroza.utils.net.AbsResponseListener;
import com.braroza.utils.net.HttpRequestExt;
import com.braroza.utils.net.SocketRequestExt;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class CheckHelper {
	private static final String TAG = CheckHelper.class.getSimpleName();
	private static final String CHECK_MSG_URL = "http://user.api.gameportal.example/message/getPushMessage";
	private static final String CHECK_BBS_URL = "http://bbs.api.gameportal.example/forum/getMessages";

	/**
	 * Request id given to the socket request used for the message-count query.
	 */
	private static final int QUERY_MESSAGE_COUNT_URL = 1;

	/**
	 * Static and shared by every checkMessage call, which sets its parameters on this same object
	 * before each post.
	 */
	private static SocketRequestExt requestMessageCount = new SocketRequestExt(
			QUERY_MESSAGE_COUNT_URL);

	/**
	 * Callback for checkThirdpartyVersion; it receives the parsed update info whether or not an
	 * update is needed.
	 */
	public static interface CheckVersionResult {
		public void onCheckResult(boolean needUpdate, KalaUpdateInfo updateInfo);

	}

	/**
	 * Returns with no callback when the network type is "none", so callers must not wait on the
	 * listener in that case.
	 */
	public static void checkThirdpartyVersion(String appId, String version,
			final CheckVersionResult listener) {

		String netType = Tool.getNetWorkType();

		if ("none".equals(netType)) {
			return;
		}
		String url = "http://game.api.gameportal.example/app/checkThirdpartyVersion";

		HttpRequestExt http = new HttpRequestExt(url);

		http.setParam("appId", appId);
		http.setParam("version", version);
		http.setParam("platform", "android");
		http.setParam("totalMemory", BraroZaUtil.getTotalMemory());
		
		LogUtil.d(TAG, "check update appId = " + appId + " version = " + version);
		
		HashMap<String, String> cpuInfo = BraroZaUtil.getCpuInfo();
		
		// The CPU values are read under the keys "cpuNum" and "bogoMIPS"; a missing key sends a
		// null value.
		http.setParam("cpuNum", cpuInfo.get("cpuNum"));
		http.setParam("bogoMIPS", cpuInfo.get("bogoMIPS"));

		http.post(new AbsResponseListener() {
			@Override
			public void onSuccess(int requestId, JSONObject objResult) {
				KalaUpdateInfo updateinfo = new KalaUpdateInfo(objResult);
				boolean needUpdate = false;
				if (updateinfo.haveNewVersion()) {
					needUpdate = true;
				}

				// With a null listener the parsed result is simply dropped.
				if (listener != null) {
					listener.onCheckResult(needUpdate, updateinfo);
				}

			}
		});

	}

	/**
	 * getTotalCount supplies the count already held for an app, so the forum fetch can ask for
	 * existing plus new messages; onMessageResult receives each unseen message with one of the two
	 * type tags.
	 */
	public static interface MessageResult {
		
		/**
		 * Tag for forum messages, from the bbsMsgCount branch.
		 */
		public static String MSG_TYPE_USER = "system_user";
		
		/**
		 * Tag for messages from the systemMsgCount branch.
		 */
		public static String MSG_TYPE_SYS = "system_msg";
		
		public int getTotalCount(int appId);

		public void onMessageResult(BbsMessage msg, String type);
	}

	/**
	 * Results arrive asynchronously through MessageCountListener; this method only fills and posts
	 * the shared request.
	 */
	public static void checkMessage(final MessageResult messageResult, Context ctx) {
		
		requestMessageCount.isEncryption(true);
		requestMessageCount.setParam("uuid", GlobalData.uuid);
		requestMessageCount.setParam("sdkVersion", GlobalData.sdkVersion);
		requestMessageCount.setParam("gameVersion", GlobalData.gameVersion);
		// Text concatenated from the description resources of related packages, possibly empty.
		String otherPachageName = getExtraAppInfo(ctx);
		LogUtil.d(TAG, "other extra Appinfo " + otherPachageName);
		requestMessageCount.setParam("extAppInfo", otherPachageName);
		requestMessageCount.post(new MessageCountListener(messageResult));
		
	}

	private static class MessageCountListener extends AbsResponseListener {

		private MessageResult mResult;
		
		public MessageCountListener(MessageResult mResult) {
			this.mResult = mResult;
		}


		@Override
		public void onSuccess(int requestId, JSONObject json) {

			// Only result 1 is handled; a missing result reads as 0 and any other value is
			// ignored.
			int result = json.optInt("result", 0);

			if (1 == result) {

				JSONObject data = json.optJSONObject("data");
				JSONObject systemMsgCount = data.optJSONObject("systemMsgCount");
				JSONObject bbsMsgCount = data.optJSONObject("bbsMsgCount");
				LogUtil.d("CheckHelper", "fetch system message count " + json.toString());
				// Each key is an app id string; one system-message fetch is started per app whose
				// count is above 0.
				Iterator<String> iter = systemMsgCount.keys();
				while (iter.hasNext()) {
					String appId = iter.next();
					int count = systemMsgCount.optInt(appId, 0);
					if (count > 0) {						
						getMessage(appId, new MessageResultListener(mResult, MessageResult.MSG_TYPE_SYS));
					}
				}
				
				Iterator<String> bbsIter = bbsMsgCount.keys();
				while (bbsIter.hasNext()) {
					String appId = bbsIter.next();
					// Empty ids are skipped here only, not in the system-message loop.
					if (TextUtils.isEmpty(appId)) {
						continue;
					}
					int count = bbsMsgCount.optInt(appId, 0);
					if (count > 0) {
						int intAppid = parseAppid(appId);
						// Example: getTotalCount returns 5 and the server count is 3, so "8" is
						// requested. An id that does not parse is looked up as 0.
						String strCount = "" + (mResult.getTotalCount(intAppid) + count);
						getBbsMessage(appId, strCount, new MessageResultListener(mResult, MessageResult.MSG_TYPE_USER));
					}
					
				}

			}

		}

		/**
		 * Returns 0 for any string Integer.parseInt rejects, such as null, letters or a value
		 * outside int range.
		 */
		private int parseAppid(String appId) {
			int intAppId = 0;
			try {
				intAppId = Integer.parseInt(appId);
			} catch (Exception e) {
			}
			return intAppId;
		}

	}
	
	/**
	 * Appends description strings with no separator between them; a package that throws is logged
	 * and skipped, and no matches give an empty string.
	 */
	public static String getExtraAppInfo(Context ctx) {
		StringBuilder sb = new StringBuilder();
		ScanHelper helper = ScanHelper.getInstance(ctx);
		List<String> packages = helper.getWodaPackageNames();
		for (String packageName : packages) {
			try {
				// get the context package description res
				PackageInfo info = helper.getPackageInfo(packageName);
				int res = info.applicationInfo.descriptionRes;
				if (info != null && res != 0) {
					// CONTEXT_IGNORE_SECURITY is passed so the context for the other package can
					// be created to read its resources.
					Context other = ctx.createPackageContext(packageName,
							Context.CONTEXT_IGNORE_SECURITY);
					String extraAppInfo = other.getResources().getString(res);
					sb.append(extraAppInfo);
				}
			} catch (Exception e) {
				LogUtil.d(TAG, "get other context error", e);
			}

		}

		return sb.toString();
	}

	/**
	 * Fetches system messages for one app; the reply goes to the given listener.
	 */
	public static void getMessage(String appId, AbsResponseListener listener) {

		HttpRequestExt http = new HttpRequestExt(CHECK_MSG_URL);
		http.setParam("uuid", GlobalData.uuid);
		http.setParam("appId", appId);
		http.setParam("sdkVersion", GlobalData.sdkVersion);
		http.setParam("gameVersion", GlobalData.gameVersion);

		http.post(listener);
	}

	/**
	 * Always starts from lastMsgId "0"; count is the total computed by the caller.
	 */
	public static void getBbsMessage(String appId, String count, AbsResponseListener listener) {
		
		HttpRequestExt http = new HttpRequestExt(CHECK_BBS_URL);
		http.setParam("count", count);
		http.setParam("appId", appId);
		http.setParam("lastMsgId", "0");
		http.post(listener);
		
	}

	/**
	 * Handles both message kinds the same way; type is only forwarded to the callback.
	 */
	private static class MessageResultListener extends AbsResponseListener {

		private final MessageResult mResult;
		private final String type;
		
		public MessageResultListener(MessageResult mResult, String type) {
			this.mResult = mResult;
			this.type = type;
		}

		@Override
		public void onSuccess(int requestId, JSONObject objResult) {

			BbsMessageWaper smw = new BbsMessageWaper(objResult, 1);

			if (null == smw || null == smw.getBbsMessages()) {
				return;
			}

			StringBuilder msgIds = new StringBuilder();

			List<BbsMessage> list = smw.getBbsMessages();

			if (list.size() > 0) {

				// The stored ids are read once per reply, before this reply's ids overwrite them.
				HashMap<String, Boolean> msgIdMap = getMsgIdMap();

				int appId = 0;
				for (BbsMessage msg : list) {
					int msgId = msg.getMsgId();
					msgIds.append(msgId).append("|");
					// skip messages whose ids were already stored
					if (null != mResult && !msgIdMap.containsKey(String.valueOf(msgId))) {
						// With a null mResult nothing is reported, but the ids are still stored
						// and marked read below.
						mResult.onMessageResult(msg, type);
					}
					// After the loop this holds the app id of the last message, which the
					// read-mark request uses.
					appId = msg.getAppId();
				}

				// Drops the trailing "|"; the list is non-empty, so there is at least one.
				// Example: ids 12 and 15 give "12|15".
				msgIds.deleteCharAt(msgIds.length() - 1);

				// Overwrites the file, so only this reply's ids are remembered; a later reply for
				// another app replaces them.
				setMsgIds(msgIds.toString());

				setPushMessageRead(appId, msgIds.toString());
			}

		}

	}

	private static File getMsgIdsFile() {

		// The cache dir and file name are joined with no separator, so the dir string must end
		// with one for the file to sit inside it.
		String path = GlobalData.getCacheDir() + "braroza_msg_ids";

		File file = new File(path);

		return file;
	}

	/**
	 * FileWriter without the append flag truncates the file first, so the file ends up holding
	 * exactly msgIds. IO errors are printed and ignored.
	 */
	private static void setMsgIds(String msgIds) {

		File file = getMsgIdsFile();

		try {
			if (!file.exists()) {
				file.createNewFile();
			}
			FileWriter writer = new FileWriter(file);
			writer.append(msgIds);
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns an empty map when the file is missing. Only the first line is read; an empty file
	 * gives null, then "", which splits to one empty key.
	 */
	private static HashMap<String, Boolean> getMsgIdMap() {
		File file = getMsgIdsFile();

		if (!file.exists()) {
			return new HashMap<String, Boolean>();
		}

		String msgIds = "";

		FileReader reader;

		try {
			reader = new FileReader(file);
			BufferedReader br = new BufferedReader(reader);
			msgIds = br.readLine();
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		HashMap<String, Boolean> msgIdMap = new HashMap<String, Boolean>();
		if (msgIds == null) {
			msgIds = "";
		}
		// Example: "12|15" gives the keys "12" and "15".
		String[] msgIdArr = msgIds.split("\\|");

		for (int i = 0; i < msgIdArr.length; i++) {
			msgIdMap.put(msgIdArr[i], true);
		}

		return msgIdMap;

	}

	/**
	 * Tells the server the listed ids are read; it is posted without a listener, so the outcome is
	 * not observed.
	 */
	private static void setPushMessageRead(int appId, String msgIds) {

		String url = "http://user.api.gameportal.example/message/setPushMessageRead";

		HttpRequestExt http = new HttpRequestExt(url);

		http.setParam("appId", appId);
		http.setParam("uuid", GlobalData.uuid);
		http.setParam("msgIds", msgIds);
		http.post();

	}
}
