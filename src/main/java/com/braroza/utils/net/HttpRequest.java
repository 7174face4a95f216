/*
 * Static helpers that send a `Request` either as an encrypted `SocketRequestExt` post or as a form
 * post through `Connector`, copying the request's parameter map into the transport's own parameter
 * form. `getSocketData` throws `NetworkErrorException` when offline and returns null when
 * `checkRequest` rejects the request. `getHttpData` returns an empty string unless both uid and
 * token are present.
 */
package com.braroza.utils.net;

import android.accounts.NetworkErrorException;
import android.text.TextUtils;

import com.braroza.universal.logic.request.Request;
import com.braroza.universal.utils.SystemUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 发送http请求工具类
 */
public class HttpRequest {

	/**
	 * 向服务器发送具体消息
	 * 
	 * @param request
	 * 
	 * @return
	 * @throws IOException
	 */
	public static String getSocketData(Request request) throws IOException, NetworkErrorException {
		if (!SystemUtils.networkAvailable()) {
			throw new NetworkErrorException();
		}
		// Either a token or a uid is enough here, together with a non-empty URL, whereas
		// `getHttpData` requires both uid and token.
		boolean isConnect = checkRequest(request);
		if (!isConnect) {
			// 错误处理
			return null;
		}
		SocketRequestExt srequest = new SocketRequestExt(
				request.getFun());
		srequest.isEncryption(true);
		putParams(request.getParasms(), srequest);
		// The request id is always 100 for socket requests sent this way.
		srequest.setRequestId(100);
		return srequest.doPost();
	}

	private static int getTimeOut() {
		int timeOut = 10 * 1000;
		String type = SystemUtils.getNetworkSubType();
		if ("2g".equals(type)) {
			timeOut *= 2;
		}
		return timeOut;
	}

	public static String getHttpData(Request req) {
		String result = "";
		if (!TextUtils.isEmpty(req.getUid()) && !TextUtils.isEmpty(req.getToken())) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("uid", req.getUid()));
			params.add(new BasicNameValuePair("token", req.getToken()));
			// Map entries are appended after uid and token, so a "uid" key in the map is added as
			// a second pair rather than replacing the first.
			putParams(params, req.getParasms());
			result = Connector.doPost(req.getUrl(), params);
		}
		return result;
	}

	/**
	 * The map must not be null here, unlike the other overloads; the cast is needed because the
	 * iterator is declared with a wildcard type.
	 */
	private static void putParams(List<NameValuePair> params, Map<String, String> paramValue) {
		Iterator<?> it = paramValue.entrySet().iterator();
		while (it.hasNext()) {
			@SuppressWarnings("unchecked")
			Entry<String, String> entry = (Entry<String, String>) it.next();
			String key = entry.getKey();
			String value = entry.getValue();
			params.add(new BasicNameValuePair(key, value));
		}
	}

	/**
	 * A null map adds nothing; each key name is printed to standard output as it is copied.
	 */
	private static void putParams(Map<String, String> params, SocketRequestExt srequest) {
		if (params != null) {
			Set<java.util.Map.Entry<String, String>> set = params.entrySet();
			Iterator<java.util.Map.Entry<String, String>> iterator = set.iterator();
			while (iterator.hasNext()) {
				java.util.Map.Entry<String, String> entry = iterator.next();
				String key = entry.getKey();
				String value = entry.getValue();
				System.out.println("添加的参数是：" + key);
				srequest.setParam(key, value);
			}
		}
	}

	private static void putParams(Map<String, String> params, StringBuilder sb) {
		if (params != null) {
			Set<java.util.Map.Entry<String, String>> set = params.entrySet();
			Iterator<java.util.Map.Entry<String, String>> iterator = set.iterator();
			while (iterator.hasNext()) {
				java.util.Map.Entry<String, String> entry = iterator.next();
				String key = entry.getKey();
				String value = entry.getValue();
				sb.append("&").append(key).append("=").append(value);
			}
		}
	}

	private static boolean checkRequest(Request request) {
		boolean result = false;
		if (request != null && (!TextUtils.isEmpty(request.getToken())
				|| !TextUtils.isEmpty(request.getUid()))) {
			if (!TextUtils.isEmpty(request.getUrl())) {
				result = true;
			}
		}
		return result;
	}

	private static byte[] writeShort(int s) throws IOException {
		byte[] r = new byte[2];
		r[1] = (byte) (s >> 8);
		r[0] = (byte) s;
		return r;
	}

	private static byte[] writeInt(int i) throws IOException {
		byte[] r = new byte[4];
		r[3] = (byte) (i >> 24);
		r[2] = (byte) (i >> 16);
		r[1] = (byte) (i >> 8);
		r[0] = (byte) i;
		return r;
	}

}
