/*
 * Endpoint addresses: base host URLs, plus full request URLs made by appending a path to a base.
 * For example, `GET_VERSION_INFO` is `GAME_API_URL` followed by "app/checkPlatformVersion".
 */
package com.braroza.utils.net;

public class ApiUrlDef {

	public static final String GAME_API_URL = "http://game.api.example/";
	/**
	 * Holds the same value as `USER_API_URL`, so both names reach the same host.
	 */
	public static final String SERVER_API_URL = "http://user.api.example/";
	public static final String USER_API_URL = "http://user.api.example/";
	public static final String DATA_API_URL = "http://data.api.example/";
	public static final String BBS_API_URL = "http://bbs.api.example/";

	/**
	 * Built with an explicit port rather than from `DATA_API_URL`.
	 */
	public static final String GET_DATA_INFO = "http://data.api.example:9070/";

	public static final String GET_APP_INFO = GAME_API_URL + "app/getAppInfo";
	public static final String GET_LOGIN_INFO = USER_API_URL + "account/checklogin";
	public static final String GET_VERSION_INFO = GAME_API_URL + "app/checkPlatformVersion";
	//获取sdk客户端版本信息
	public static final String GET_SDK_VERSION_INFO = GAME_API_URL + "app/checkSdkVersion";
	public static final String CREAT_POST_URL = BBS_API_URL + "forum/createPost";
	public static final String REPLY_POST_URL = BBS_API_URL + "forum/replyPost";
	public static final String UPLOAD_ICON_URL = USER_API_URL + "detail/uploadIcon";

}
