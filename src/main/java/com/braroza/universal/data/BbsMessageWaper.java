package com.braroza.universal.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息接口(forum/getMessages, message/getPushMessage)返回结果的解析:
 * {"result":1,"data":{"hasMore":1,"serverTime":"...","messages":[{...}]}}
 */
public class BbsMessageWaper
{
	/**
	 * 论坛消息
	 */
	public static final int TYPE_BBS = 0;

	/**
	 * 推送的系统消息, 没有msgType的消息按系统消息(4)处理
	 */
	public static final int TYPE_SYSTEM = 1;

	private boolean hasMore;

	private String serverTime;

	private List<BbsMessage> bbsMessages = new ArrayList<BbsMessage>();

	public BbsMessageWaper(JSONObject json)
	{
		this(json, TYPE_BBS);
	}

	public BbsMessageWaper(JSONObject json, int type)
	{
		JSONObject data = json == null ? null : json.optJSONObject("data");
		if (data == null)
		{
			return;
		}
		hasMore = data.optInt("hasMore", 0) == 1;
		serverTime = data.optString("serverTime");
		JSONArray array = data.optJSONArray("messages");
		if (array == null)
		{
			return;
		}
		int defaultType = type == TYPE_SYSTEM ? BbsMessage.TYPE_SYSTEM : 0;
		for (int i = 0; i < array.length(); i++)
		{
			JSONObject jo = array.optJSONObject(i);
			if (jo != null)
			{
				bbsMessages.add(parse(jo, defaultType));
			}
		}
	}

	private BbsMessage parse(JSONObject jo, int defaultType)
	{
		BbsMessage msg = new BbsMessage();
		msg.setMsgId(jo.optInt("msgId"));
		msg.setMsgType(jo.optInt("msgType", defaultType));
		msg.setAppId(jo.optInt("appId"));
		msg.setAppName(jo.optString("appName"));
		msg.setSenderId(jo.optString("senderId"));
		msg.setReceiverId(jo.optInt("receiverId"));
		msg.setNickName(jo.optString("nickName"));
		JSONArray icons = jo.optJSONArray("icons");
		if (icons != null)
		{
			String[] arr = new String[icons.length()];
			for (int i = 0; i < arr.length; i++)
			{
				arr[i] = icons.optString(i);
			}
			msg.setIcons(arr);
		}
		msg.setMsgTitle(jo.optString("title"));
		msg.setMsgBody(jo.optString("content"));
		msg.setMsgTime(jo.optLong("msgTime"));
		msg.setCount(jo.optInt("count"));
		msg.setRemind(jo.optInt("isRemind") == 1);
		msg.setMultiUser(jo.optInt("isMultiUser") == 1);
		msg.setReaded(jo.optInt("isRead") == 1);
		msg.setActionPage(jo.optString("page"));
		msg.setImgUrl(jo.optString("imgUrl"));
		msg.setSubType(jo.optString("subType"));
		msg.setPackageName(jo.optString("packageName", null));
		// param可以是对象或字符串, 都以文本保存
		msg.setParams(jo.optString("param"), msg.getMsgType());
		return msg;
	}

	public boolean isHasMore()
	{
		return hasMore;
	}

	public String getServerTime()
	{
		return serverTime;
	}

	public List<BbsMessage> getBbsMessages()
	{
		return bbsMessages;
	}
}
