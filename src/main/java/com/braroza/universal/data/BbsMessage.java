package com.braroza.universal.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 论坛消息/系统消息. msgType 1:回复我的主题 2:回复我的回帖 3:回复我参与的主题 4:系统消息
 */
public class BbsMessage implements Serializable
{
	private static final long serialVersionUID = 1L;

	public static final int TYPE_SYSTEM = 4;

	private int msgId;

	private int msgType;

	private int receiverId;

	private String senderId;

	private String nickName;

	private String[] icons;

	private String msgTitle;

	private String msgBody;

	private long msgTime;

	private int count;

	private boolean isRemind;

	private boolean isMultiUser;

	private boolean isReaded;

	private String extInfo;

	// 来源游戏
	private int appId;

	private String appName;

	// 帖子坐标
	private int postId;

	private int boardId;

	private int replyId;

	private int parentId;

	private String author;

	// 系统消息:目标页面及其参数
	private String actionPage;

	private String params;

	private String imgUrl;

	private String subType;

	private String packageName;

	public int getMsgId()
	{
		return msgId;
	}

	public void setMsgId(int msgId)
	{
		this.msgId = msgId;
	}

	public int getMsgType()
	{
		return msgType;
	}

	public void setMsgType(int msgType)
	{
		this.msgType = msgType;
	}

	public int getReceiverId()
	{
		return receiverId;
	}

	public void setReceiverId(int receiverId)
	{
		this.receiverId = receiverId;
	}

	public String getSenderId()
	{
		return senderId;
	}

	public void setSenderId(String senderId)
	{
		this.senderId = senderId;
	}

	public String getNickName()
	{
		return nickName;
	}

	public void setNickName(String nickName)
	{
		this.nickName = nickName;
	}

	public String[] getIcons()
	{
		return icons;
	}

	public void setIcons(String[] icons)
	{
		this.icons = icons;
	}

	/**
	 * 头像列表存库时的形式: 以","连接
	 */
	public String getsIcons()
	{
		if (icons == null)
		{
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < icons.length; i++)
		{
			sb.append(i == 0 ? "" : ",").append(icons[i]);
		}
		return sb.toString();
	}

	public void setsIcons(String sIcons)
	{
		icons = sIcons == null || sIcons.length() == 0 ? null : sIcons.split(",");
	}

	public String getMsgTitle()
	{
		return msgTitle;
	}

	public void setMsgTitle(String msgTitle)
	{
		this.msgTitle = msgTitle;
	}

	public String getMsgBody()
	{
		return msgBody;
	}

	public void setMsgBody(String msgBody)
	{
		this.msgBody = msgBody;
	}

	public long getMsgTime()
	{
		return msgTime;
	}

	public void setMsgTime(long msgTime)
	{
		this.msgTime = msgTime;
	}

	public int getCount()
	{
		return count;
	}

	public void setCount(int count)
	{
		this.count = count;
	}

	public boolean isRemind()
	{
		return isRemind;
	}

	public void setRemind(boolean isRemind)
	{
		this.isRemind = isRemind;
	}

	public boolean isMultiUser()
	{
		return isMultiUser;
	}

	public void setMultiUser(boolean isMultiUser)
	{
		this.isMultiUser = isMultiUser;
	}

	public boolean isReaded()
	{
		return isReaded;
	}

	public void setReaded(boolean isReaded)
	{
		this.isReaded = isReaded;
	}

	public String getExtInfo()
	{
		return extInfo;
	}

	public void setExtInfo(String extInfo)
	{
		this.extInfo = extInfo;
	}

	public int getAppId()
	{
		return appId;
	}

	public void setAppId(int appId)
	{
		this.appId = appId;
	}

	public String getAppName()
	{
		return appName;
	}

	public void setAppName(String appName)
	{
		this.appName = appName;
	}

	public int getPostId()
	{
		return postId;
	}

	public int getBoardId()
	{
		return boardId;
	}

	public int getReplyId()
	{
		return replyId;
	}

	public int getParentId()
	{
		return parentId;
	}

	public String getAuthor()
	{
		return author;
	}

	public String getActionPage()
	{
		return actionPage;
	}

	public void setActionPage(String actionPage)
	{
		this.actionPage = actionPage;
	}

	public String getParams()
	{
		return params;
	}

	/**
	 * 系统消息(类型4)的参数原样交给目标页面; 论坛消息(类型1~3)的参数是它所在帖子的坐标
	 * {"appId","postId","boardId","replyId","parentId","author"}, 从中取出.
	 */
	public void setParams(String params, int msgType)
	{
		this.params = params;
		if (msgType == TYPE_SYSTEM || params == null || params.length() == 0)
		{
			return;
		}
		try
		{
			JSONObject jo = new JSONObject(params);
			appId = jo.optInt("appId", appId);
			postId = jo.optInt("postId");
			boardId = jo.optInt("boardId");
			replyId = jo.optInt("replyId");
			parentId = jo.optInt("parentId");
			author = jo.optString("author");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	public String getImgUrl()
	{
		return imgUrl;
	}

	public void setImgUrl(String imgUrl)
	{
		this.imgUrl = imgUrl;
	}

	public String getSubType()
	{
		return subType;
	}

	public void setSubType(String subType)
	{
		this.subType = subType;
	}

	public String getPackageName()
	{
		return packageName;
	}

	public void setPackageName(String packageName)
	{
		this.packageName = packageName;
	}
}
