/*
 * Sends one request built at construction: a chat message or an auto-message id goes over the
 * socket, while accepting a friend goes over HTTP with the friend id, the message id as text and
 * the accept type string. doWork picks the transport from isSocket and wraps the raw reply in a
 * SendResponse.
 */
package com.braroza.universal.logic;

import com.braroza.universal.data.ChatMessage;
import com.braroza.universal.logic.request.SendRequest;
import com.braroza.universal.logic.response.SendResponse;
import com.braroza.utils.net.HttpRequest;

public class SendLogic extends Logic<SendResponse, Void> {

	public static enum AcceptType {
		/**
		 * These strings are what the request carries as the accept type.
		 */
		ACCEPT("accept"), ACCEPT_AND_ADD("acceptAndAdd");

		private String type;

		AcceptType(String type) {
			this.type = type;
		}

		public String getTypeString() {
			return this.type;
		}
	}

	private boolean isSocket;
	private SendRequest mRequest;

	/** send im message */
	public SendLogic(ChatMessage msg) {
		mRequest = new SendRequest(msg);
		isSocket = true;
	}

	/** send automessage */
	public SendLogic(int msgId) {
		mRequest = new SendRequest(msgId);
		isSocket = true;
	}

	/** agree friend */
	public SendLogic(String friendId, long msgId, AcceptType type) {
		// Concatenation turns a message id such as 42L into the text "42".
		mRequest = new SendRequest(friendId, msgId + "", type.getTypeString());
		isSocket = false;
	}

	@Override
	protected SendResponse doWork(Void... param) {
		SendResponse resp = null;
		if (isSocket) {
			resp = getSocketResponse();
		} else {
			resp = getHttpResponse();
		}
		return resp;
	}

	private SendResponse getHttpResponse() {
		// Called directly rather than through getSocketData, so this path does not get its
		// catch-all handling.
		String json = HttpRequest.getHttpData(mRequest);
		SendResponse resp = new SendResponse(json);
		return resp;
	}

	private SendResponse getSocketResponse() {
		String respJson = getSocketData(mRequest);
		SendResponse resp = new SendResponse(respJson);
		return resp;
	}
}
