package com.braroza.universal.data;

/**
 * 好友请求(request_t). type 0:加好友 1:推荐 2:用户 3:自动 1001:未知;
 * subType 来自请求参数的type, 见convertSubType
 */
public class FriendMessage extends KalaMessage
{
	private int type;

	private int subType;

	private String province;

	private String city;

	private String town;

	private int provinceId;

	private int cityId;

	// 对请求的操作
	private int operate;

	public FriendMessage()
	{
		mMsgType = TYPE_FRIEND_MSG;
	}

	/**
	 * "game"为游戏请求, "friend"为好友请求, 其它为0
	 */
	public static int convertSubType(String subType)
	{
		if ("game".equals(subType))
		{
			return TYPE_GAME_MSG;
		}
		if ("friend".equals(subType))
		{
			return TYPE_FRIEND_MSG;
		}
		return 0;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public int getSubType()
	{
		return subType;
	}

	public void setSubType(int subType)
	{
		this.subType = subType;
	}

	public void setMsgId(int msgId)
	{
		mMsgId = msgId;
	}

	public void setUid(String uid)
	{
		mUid = uid;
	}

	public void setNickName(String nickName)
	{
		mNickName = nickName;
	}

	public void setUserAvatar(String userAvatar)
	{
		mUserAvatar = userAvatar;
	}

	public void setMsgContent(String msgContent)
	{
		mMsgContent = msgContent;
	}

	public void setUnReadCount(int unReadCount)
	{
		mUnReadCount = unReadCount;
	}

	public void setGender(int gender)
	{
		mGender = gender;
	}

	public void setCreatTime(long creatTime)
	{
		mCreatTime = creatTime;
	}

	public String getProvince()
	{
		return province;
	}

	public void setProvince(String province)
	{
		this.province = province;
	}

	public String getCity()
	{
		return city;
	}

	public void setCity(String city)
	{
		this.city = city;
	}

	public String getTown()
	{
		return town;
	}

	public void setTown(String town)
	{
		this.town = town;
	}

	public int getProvinceId()
	{
		return provinceId;
	}

	public void setProvinceId(int provinceId)
	{
		this.provinceId = provinceId;
	}

	public int getCityId()
	{
		return cityId;
	}

	public void setCityId(int cityId)
	{
		this.cityId = cityId;
	}

	public int getOperate()
	{
		return operate;
	}

	public void setOperate(int operate)
	{
		this.operate = operate;
	}
}
