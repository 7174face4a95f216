/*
 * Declares storage operations for ChatSession records on the generic DAO, where queries take
 * ChatSessionDaoImpl.WhereCause and deletes take DBOInfo, adding lookups by uid, a request
 * session, deletion by uid or id, and marking sessions read.
 */
package com.braroza.dao;

import com.braroza.dao.impl.ChatSessionDaoImpl;
import com.braroza.database.DBOInfo;
import com.braroza.universal.data.ChatSession;

import java.util.List;

public interface ChatSessionDao extends DAO<ChatSession, ChatSessionDaoImpl.WhereCause, DBOInfo> {

    public void insertOrUpdate(ChatSession chatSession);

    public List<ChatSession> getAllSessions();

    public List<ChatSession> queryByTime(long session_id);

    public ChatSession queryByUid(String uid);

    public ChatSession queryByUidWithChatType(String uid);

    public ChatSession queryRequestSession();

    public void deleteByUid(String... uids);

    public void changeChatSessionReaded(String uid);

    public void changeRequestSessionReaded();
    
    public void deleteSessionById(long msgId);
}
