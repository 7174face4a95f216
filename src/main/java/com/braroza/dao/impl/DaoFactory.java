/*
 * Maps a name string to a new DAO instance, one per call, and returns null for a null name or one
 * that matches none of the four constants.
 */
package com.braroza.dao.impl;

import com.braroza.dao.DAO;

public final class DaoFactory {

    /**
     * 用户之间会话
     */
    public static final String FANXER_MSG_DAO_IMPL = "chat_msg_dao_impl";

    /**
     * 聊天会话session
     */
    public static final String FANXER_SESSION_DAO_IMPL = "chat_session_dao_impl";

    /**
     * 系统消息
     */
    public static final String FANXER_SYSTEM_MSG_DAO_IMPL = "system_msg_dao_impl";

    /**
     * 贴吧消息
     */
    public static final String FANXER_BBS_MSG_DAO_IMPL = "bbs_msg_dao_impl";

    /**
     * Returns null for any name that matches no constant. FANXER_BBS_MSG_DAO_IMPL yields a
     * BbsMessageDaoImpl.
     */
    @SuppressWarnings("rawtypes")
    public static DAO<?, ?, ?> createDaoImpl(String name) {
        // The raw DAO type lets each implementation, with its own type arguments, share one
        // variable.
        DAO dao = null;

        // equals is called on the constant, so a null name falls through every branch.
        if (FANXER_MSG_DAO_IMPL.equals(name)) {
            dao = new ChatMessageDaoImpl();
        } else if (FANXER_SESSION_DAO_IMPL.equals(name)) {
            dao = new ChatSessionDaoImpl();
        } else if (FANXER_SYSTEM_MSG_DAO_IMPL.equals(name)) {
            dao = new SystemMessageDaoImpl();
        } else if (FANXER_BBS_MSG_DAO_IMPL.equals(name)) {
            dao = new BbsMessageDaoImpl();
        }

        return dao;
    }
}
