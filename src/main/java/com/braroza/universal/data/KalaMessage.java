/*
 * Base message record for lists of sessions, system notices, game requests and friend requests.
 * Its fields are protected and set by subclasses or same-package code; mCreatTime is the one
 * public field. Callers read every value through the getters.
 */
package com.braroza.universal.data;

import java.io.Serializable;

public class KalaMessage implements Serializable
{
	protected static final long serialVersionUID = 1L;

	protected String mUid = "0"; // 用户ID

	protected int mMsgType; // 消息类型

	/**
	 * Values held in mMsgType and returned by getKalaMessageType.
	 */
	public static final int TYPE_CHAT_SESSION = 0; // 聊天会话

	public static final int TYPE_SYSTEM_MSG = 1; // 系统通知

	public static final int TYPE_GAME_MSG = 2; // 游戏请求

	public static final int TYPE_FRIEND_MSG = 3; // 好友请求

	protected int mMsgId; // 消息ID

	protected String mNickName; // 用户昵称

	protected String mUserAvatar; // 用户头像

	protected String mMsgContent; // 消息内容

	protected int mUnReadCount; // 未读消息条数

	protected int mGender; // 1.男;2.女

	public long mCreatTime;

	public int getKalaMessageType()
	{
		return mMsgType;
	}

	public int getMsgId()
	{
		return mMsgId;
	}

	public int getGender()
	{
		return mGender;
	}

	public int getUnReadCount()
	{
		return mUnReadCount;
	}

	public long getCreatTime()
	{
		return mCreatTime;
	}

	public String getUid()
	{
		return mUid;
	}

	public String getNickName()
	{
		return mNickName;
	}

	public String getUserAvatar()
	{
		return mUserAvatar;
	}

	public String getMsgContent()
	{
		return mMsgContent;
	}
}
