package com.braroza.universal.data;

/**
 * 聊天会话. type 1:与某用户的聊天 2:好友请求
 */
public class ChatSession extends KalaMessage
{
	private int type;

	public ChatSession()
	{
		mMsgType = TYPE_CHAT_SESSION;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public void setId(int id)
	{
		mMsgId = id;
	}

	public void setUid(String uid)
	{
		mUid = uid;
	}

	public void setNickName(String nickName)
	{
		mNickName = nickName;
	}

	public void setAvatar(String avatar)
	{
		mUserAvatar = avatar;
	}

	public void setContent(String content)
	{
		mMsgContent = content;
	}

	public void setTime(long time)
	{
		mCreatTime = time;
	}

	public void setUnreadCount(int count)
	{
		mUnReadCount = count;
	}

	public void plusUnreadCount(int count)
	{
		mUnReadCount += count;
	}
}
