/*
 * Wraps a send-message reply; the result is just the parsed status fields.
 */
package com.braroza.universal.logic.response;

public class SendResponse extends Response {

    public SendResponse(String json) {
        super(json);
    }

    public ResponseMessage getSendMessageResult() {
        return getResponseMessage();
    }

}
