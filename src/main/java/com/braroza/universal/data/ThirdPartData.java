package com.braroza.universal.data;

/**
 * Holds credentials from the third-party login flow. There is one shared instance, created on the
 * first getInstance call.
 */
public class ThirdPartData
{
	/**************************************************
	 * 第三方登入的静态常量
	 **************************************************/
	// QQ
	public static String QQ_APPID = "YOUR_QQ_APPID";

	// 新浪微博
	public static String SINAWEIBO_CONSUMER_KEY = "YOUR_SINAWEIBO_CONSUMER_KEY";
	public static String SINAWEIBO_REDIRECT_URL = "http://www.sina.com";

	private String accessToken;

	private String thirdPartId;

	/**
	 * Kept as the raw string, not parsed into a number or a time.
	 */
	private String expires_in;

	private static ThirdPartData instance = null;

	private ThirdPartData()
	{
	}

	public static ThirdPartData getInstance()
	{
		if (instance == null)
		{
			instance = new ThirdPartData();
		}
		return instance;
	}

	/**
	 * @return the accessToken
	 */
	public String getAccessToken()
	{
		return accessToken;
	}

	/**
	 * @param accessToken
	 *            the accessToken to set
	 */
	public void setAccessToken(String accessToken)
	{
		this.accessToken = accessToken;
	}

	/**
	 * @return the thirdPartId
	 */
	public String getThirdPartId()
	{
		return thirdPartId;
	}

	/**
	 * @param thirdPartId
	 *            the thirdPartId to set
	 */
	public void setThirdPartId(String thirdPartId)
	{
		this.thirdPartId = thirdPartId;
	}

	/**
	 * @return the expires_in
	 */
	public String getExpires_in()
	{
		return expires_in;
	}

	/**
	 * @param expires_in
	 *            the expires_in to set
	 */
	public void setExpires_in(String expires_in)
	{
		this.expires_in = expires_in;
	}

}
