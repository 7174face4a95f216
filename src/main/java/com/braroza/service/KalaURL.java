/*
 * Holds base URL prefixes for the account, game, strategy, friend, registration, forum, blacklist,
 * avatar and user-detail APIs. They are spread over separate user, game and forum hosts and
 * exposed as compile-time string constants.
 */
package com.braroza.service;

public class KalaURL {

	/**
	 * 账号相关接口的URL
	 */
	public static final String URL_ACCOUNT_API = "http://user.api.gamesite.example/account/";

	/**
	 * APP游戏相关接口的URL
	 */
	public static final String URL_APP_API = "http://game.api.gamesite.example/app/";

	/**
	 * 攻略相关接口的URL
	 */
	public static final String URL_STRATEGY_API = "http://game.api.gamesite.example/strategy/";

	/**
	 * 好友相关接口的URL
	 */
	public static final String URL_FRIEND_API = "http://user.api.gamesite.example/friend/";

	/**
	 * 注册相关接口的URL
	 */
	public static final String URL_REGISTER_API = "http://user.api.gamesite.example/register/";

	/**
	 * BBS相关接口的URL
	 */
	public static final String URL_BBS_API = "http://bbs.api.gamesite.example/forum/";

	/**
	 * 黑名单相关接口的URL
	 */
	public static final String URL_BLACK_LIST_API = "http://user.api.gamesite.example/blacklist/";

	/**
	 * 头像相关接口的URL
	 */
	public static final String URL_AVATAR_API = "http://user.api.gamesite.example/avatar/";

	/**
	 * 用户详情相关接口的URL
	 */
	public static final String URL_USER_API = "http://user.api.gamesite.example/detail/";
}
