/*
 * Declares storage operations for BbsMessage records on the generic DAO: queries and deletes take
 * DBOInfo, inserts and updates also accept lists, and read status is tracked per message.
 */
package com.braroza.dao;

import com.braroza.database.DBOInfo;
import com.braroza.universal.data.BbsMessage;

import java.util.List;

public interface BbsMessageDao extends DAO<BbsMessage, DBOInfo, DBOInfo> {

    long[] insert(List<BbsMessage> msgLst);

    void update(List<BbsMessage> msgLst);

    List<BbsMessage> queryById(long... ids);

    void deleteByMsgId(int msgId);

    void changeMessageReadStatus(int msgId, int readStatus);

    long getUnreadMessageCount();


}
