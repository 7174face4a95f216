/*
 * Base for request workflows: subclasses implement doWork, callers run it through extcute, and the
 * helpers supply raw socket replies plus the current uid and token from MainTaskService.
 */
package com.braroza.universal.logic;

import android.accounts.NetworkErrorException;

import com.braroza.service.MainTaskService;
import com.braroza.universal.logic.request.Request;
import com.braroza.universal.logic.response.Response;
import com.braroza.utils.net.HttpRequest;

import java.io.IOException;

public abstract class Logic<T extends Response, Param> {
	protected abstract T doWork(Param... params);

	public T extcute(Param... params) {
		T resp = doWork(params);
		return resp;
	}

	/** Returns null if the request fails for any reason. */
	protected String getSocketData(Request req) {
		// Every exception is caught and discarded, so the caller receives null instead of an
		// error.
		String respJson = null;
		try {
			respJson = HttpRequest.getSocketData(req);
		} catch (IOException e) {

		} catch (NetworkErrorException e) {

		} catch (Exception e) {

		}
		return respJson;
	}

	protected String getMyUid() {
		return MainTaskService.getUid();
	}

	protected String getToken() {
		return MainTaskService.getToken();
	}
}
