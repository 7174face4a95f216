/*
 * Builds a user profile from a server JSON reply in its only constructor and exposes it through
 * getters; setRelationType is the one setter. Fields are filled only when the reply's "result" is
 * 1, and then from its "data" object. On any other result, or on a parse error, every field keeps
 * its Java default (null or 0). The constants give the values used by relationType and verifyType.
 */
package com.braroza.universal.data;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KalaAccount implements Serializable
{

	private static final long serialVersionUID = 1L;

	/**
	 * 关系类型,自己
	 */
	public static final int SELF = 0;

	/**
	 * 关系类型,朋友
	 */
	public static final int FRIEND = 1;

	/**
	 * 关系类型,陌生人
	 */
	public static final int STRANGER = 2;

	/**
	 * 关系类型,黑名单
	 */
	public static final int BLACKLIST = 3;

	/**
	 * 验证模式,同意直接添加
	 */
	public static final int AGREE = 0;

	/**
	 * 验证模式,需要输入验证信息,经对方本人同意才能添加
	 */
	public static final int VERIFY = 1;

	/**
	 * 验证模式,拒绝添加
	 */
	public static final int REFUSE = 2;

	/**
	 * 色拉号ID
	 */
	private String userId;

	/**
	 * 用户账号
	 */
	private String account;

	/**
	 * 联系方式
	 */
	private String mobile;

	/**
	 * 电子邮件
	 */
	private String email;

	/**
	 * 生日
	 */
	private String birthday;

	/**
	 * 职业
	 */
	private String profession;

	/**
	 * 邮政编码
	 */
	private String postCode;

	/**
	 * 地址
	 */
	private String address;

	/**
	 * 性别
	 */
	private int gender;

	private String nickName;

	private String[] imgs;

	private int status;

	/**
	 * 头像URL
	 */
	private String portrait;

	/**
	 * 与当前用户关系类型，SELF：自己，FRIEND：朋友，STRANGER：陌生人，BLACKLIST：黑名单
	 */
	private int relationType;

	/**
	 * 签名
	 */
	private String sign;

	/**
	 * 验证模式，AGREE：同意直接添加，VERIFY：经本人同意才能添加，REFUSE：拒绝加为好友
	 */
	private int verifyType;

	/**
	 * Returns the class's serialization id through a static getter.
	 */
	public static long getSerialversionuid()
	{
		return serialVersionUID;
	}

	/**
	 * @return the verifyType
	 */
	public int getVerifyType()
	{
		return verifyType;
	}

	/**
	 * @return the userId
	 */
	public String getUserId()
	{
		return userId;
	}

	/**
	 * 设置与当前用户关系类型
	 * 
	 * @param relationType
	 *            SELF：自己；FRIEND：朋友；STRANGER：陌生人；BLACKLIST：黑名单
	 */
	public void setRelationType(int relationType)
	{
		this.relationType = relationType;
	}

	/**
	 * 获得与当前用户关系类型
	 */
	public int getRelationType()
	{
		return relationType;
	}

	/**
	 * @return the imgs
	 */
	public String[] getImgs()
	{
		return imgs;
	}

	public String getNickName()
	{
		return nickName;
	}

	public String getPortrait()
	{
		return portrait;
	}

	public int getGender()
	{
		return gender;
	}

	/**
	 * @return the sign
	 */
	public String getSign()
	{
		return sign;
	}

	/**
	 * @return the account
	 */
	public String getAccount()
	{
		return account;
	}

	/**
	 * @return the mobile
	 */
	public String getMobile()
	{
		return mobile;
	}

	/**
	 * @return the email
	 */
	public String getEmail()
	{
		return email;
	}

	/**
	 * @return the birthday
	 */
	public String getBirthday()
	{
		return birthday;
	}

	/**
	 * @return the profession
	 */
	public String getProfession()
	{
		return profession;
	}

	/**
	 * @return the postCode
	 */
	public String getPostCode()
	{
		return postCode;
	}

	/**
	 * @return the address
	 */
	public String getAddress()
	{
		return address;
	}

	/**
	 * @return the status
	 */
	public int getStatus()
	{
		return status;
	}

	/**
	 * A JSONException from bad content is printed and swallowed, so the caller always gets an
	 * object, possibly with no fields filled.
	 */
	public KalaAccount(String content)
	{
		try
		{
			JSONObject jo = new JSONObject(content);
			// A missing "result" counts as 0, which leaves the account empty.
			int result = jo.optInt("result", 0);
			if (result == 1)
			{
				JSONObject data = jo.optJSONObject("data");
				portrait = data.optString("icon");
				nickName = data.optString("nickName");
				gender = data.optInt("sex");
				// A missing "addPermission" defaults to 1, which is VERIFY.
				verifyType = data.optInt("addPermission", 1);

				// 签名
				sign = data.optString("sign", "");

				// 与当前用户关系类型
				String relation = data.optString("relation", "stranger");
				// A missing "relation" defaults to "stranger" and maps to STRANGER. Any other
				// string, including an empty one, falls through to SELF.
				if ("friend".equals(relation))
				{
					relationType = FRIEND;
				}
				else if ("blacklist".equals(relation))
				{
					relationType = BLACKLIST;
				}
				else if ("stranger".equals(relation))
				{
					relationType = STRANGER;
				}
				else
				{
					relationType = SELF;
				}

				// optString without a default returns "" for a missing key, so these fields become
				// empty strings rather than null.
				this.account = data.optString("account");
				this.userId = data.optString("userId");
				this.mobile = data.optString("mobile");
				this.email = data.optString("email");
				this.birthday = data.optString("birthday");
				this.profession = data.optString("profession");
				this.postCode = data.optString("postCode");
				this.address = data.optString("address");
				this.status = data.optInt("status", 0);

				JSONArray imgs = data.optJSONArray("icons");
				// imgs stays null when "icons" is missing or is not an array. An empty array gives
				// a zero-length String[].
				if (imgs != null && !"[]".equals(imgs))
				{
					this.imgs = new String[imgs.length()];
					for (int i = 0; i < this.imgs.length; i++)
					{
						// Each entry is read with optString, so non-string entries are stored in
						// their string form.
						this.imgs[i] = imgs.optString(i);
					}
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
}
