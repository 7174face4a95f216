/*
 * Builds a message-fetch request: a lastMsgId of 0 selects FETCH_MSG_FIRST, any other value
 * FETCH_MSG, and it asks for a count of 30.
 */
package com.braroza.universal.logic.request;

public class FetchRequest extends Request {

    public FetchRequest(long lastMsgId) {
        setParams(lastMsgId);
    }

    private void setParams(long lastMsgId) {
        setFun((lastMsgId == 0) ? FETCH_MSG_FIRST : FETCH_MSG);
        setUrl("user.api.chat.example");
        setPort(9080);
        addParams("lastMessageId", "" + lastMsgId);
        addParams("count", "30");
    }

}
