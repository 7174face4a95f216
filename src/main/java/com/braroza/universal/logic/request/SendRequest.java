/*
 * Builds three kinds of chat request: sending a message, syncing from a last message id, and
 * answering a friend request.
 */
package com.braroza.universal.logic.request;

import com.braroza.universal.data.ChatMessage;

public class SendRequest extends Request {

    public SendRequest(ChatMessage msg) {
        buildMsgParam(msg);
    }

    public SendRequest(int lastId) {
        setFun(SYNC_MSG);
        setUrl("user.api.chat.example");
        setPort(9080);
        // set lastMessageId
        addParams("lastMessageId", "" + lastId);
    }

    /**
     * Only a full URL and parameters are set here, so fun and port keep their int default of 0.
     */
    public SendRequest(String friendId, String msgId, String type) {
        setUrl("http://user.api.chat.example/friend/handleAddMessage");
        addParams("friendId", friendId);
        addParams("messageId", msgId);
        addParams("handleMode", type);
    }

    private void buildMsgParam(ChatMessage msg) {
        setFun(SEND_MESSAGE);
        setUrl("user.api.chat.example");
        setPort(9080);
        addParams("friendId", msg.getUid());
        addParams("content", msg.getMsgText());
    }

}
