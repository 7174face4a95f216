package com.braroza.dao;

import com.braroza.database.DBOInfo;
import com.braroza.universal.data.ChatMessage;

import java.util.List;

/**
 * Queries and deletes take DBOInfo. Message ids are long everywhere; queryByTime takes a column
 * name and the value it must hold.
 */
public interface ChatMessageDao extends DAO<ChatMessage, DBOInfo, DBOInfo> {

    List<ChatMessage> queryById(long... ids);

    List<ChatMessage> queryByUname(String... unames);

    void deleteRequestMessage();

    void changeChatMessageAllReaded(String uid);

    void changeRequestAllReaded();

    void deleteChatByUid(String uid);

    List<ChatMessage> queryByTime(String uidKey, String uid, long timeStamp, int subLimit, boolean removeRequest);

    boolean hasMoreMessage(long session_id);

    void deleteById(long msgId);

    boolean isExists(long msgId);

    void changeMessageReadStatus(long msgId, int readStatus);
    
    long getUnreadMessageCount();
    
    void updateStatusById(long msgId, int msgStatus);

	void updateAcceptType(String uid, int acceptType);

}
