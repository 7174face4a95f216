package com.braroza.universal.data;

/**
 * 聊天消息. contentType 1:自己发的文字 2:对方的文字 3:通知 4:好友请求;
 * flag 1:收到的 2:发出的; status 0:发送中 1:成功 2:失败
 */
public class ChatMessage
{
	private long msgID;

	private long serverId;

	private String uid;

	private int contentType;

	private long createTime;

	private long originalTime;

	private int flag;

	private int isReaded;

	private String msgText;

	private int status;

	private String icon;

	private String nickName;

	// 好友请求的处理结果 1:已同意 2:已同意并添加好友
	private int acceptType;

	private int notifyType;

	// 列表中是否显示时间
	private boolean enableTime;

	/**
	 * 列表的视图类型数: contentType(1~4)直接用作视图类型, 需小于此数
	 */
	public static int getChatTypeCount()
	{
		return 5;
	}

	public long getMsgID()
	{
		return msgID;
	}

	public void setMsgID(long msgID)
	{
		this.msgID = msgID;
	}

	public long getServerId()
	{
		return serverId;
	}

	public void setServerId(long serverId)
	{
		this.serverId = serverId;
	}

	public String getUid()
	{
		return uid;
	}

	public void setUid(String uid)
	{
		this.uid = uid;
	}

	public int getContentType()
	{
		return contentType;
	}

	public void setContentType(int contentType)
	{
		this.contentType = contentType;
	}

	public long getCreateTime()
	{
		return createTime;
	}

	public void setCreateTime(long createTime)
	{
		this.createTime = createTime;
	}

	public long getOriginalTime()
	{
		return originalTime;
	}

	public void setOriginalTime(long originalTime)
	{
		this.originalTime = originalTime;
	}

	public int getFlag()
	{
		return flag;
	}

	public void setFlag(int flag)
	{
		this.flag = flag;
	}

	public int getIsReaded()
	{
		return isReaded;
	}

	public void setIsReaded(int isReaded)
	{
		this.isReaded = isReaded;
	}

	public String getMsgText()
	{
		return msgText;
	}

	public void setMsgText(String msgText)
	{
		this.msgText = msgText;
	}

	public int getStatus()
	{
		return status;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}

	public String getIcon()
	{
		return icon;
	}

	public void setIcon(String icon)
	{
		this.icon = icon;
	}

	public String getNickName()
	{
		return nickName;
	}

	public void setNickName(String nickName)
	{
		this.nickName = nickName;
	}

	public int getAcceptType()
	{
		return acceptType;
	}

	public void setAcceptType(int acceptType)
	{
		this.acceptType = acceptType;
	}

	public int getNotifyType()
	{
		return notifyType;
	}

	public void setNotifyType(int notifyType)
	{
		this.notifyType = notifyType;
	}

	public boolean isEnableTime()
	{
		return enableTime;
	}

	public void setEnableTime(boolean enableTime)
	{
		this.enableTime = enableTime;
	}
}
