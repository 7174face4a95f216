/*
 * Fetches messages over the socket starting from lastMsgId and keeps the id reported by each
 * response, so the next doWork call continues from there.
 */
package com.braroza.universal.logic;

import com.braroza.universal.logic.request.FetchRequest;
import com.braroza.universal.logic.response.FetchResponse;

public class FetchLogic extends Logic<FetchResponse, Void> {
	public static final int FETCH_COUNT = 30;
	private int lastMsgId;

	@Override
	protected FetchResponse doWork(Void... params) {
		FetchRequest req = new FetchRequest(lastMsgId);
		String json = getSocketData(req);
		FetchResponse resp = new FetchResponse(json);
		lastMsgId = resp.getLashId();
		return resp;
	}
}
