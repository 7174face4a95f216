package com.braroza.user;

import com.braroza.utils.net.AbsResponseListener;
import com.braroza.utils.net.ApiUrlDef;
import com.braroza.utils.net.HttpRequestExt;

/**
 * The account calls. Each request carries the stored uid and token (HttpRequestExt's default
 * params); the replies of checkLogin and visitorLogin carry openId, openToken, uid and token,
 * getUserInfo's carries the account under "data".
 */
public class AccountData {

	public static final String URL_VISITOR_LOGIN = ApiUrlDef.USER_API_URL + "account/visitorLogin";
	public static final String URL_ACCOUNT_INFO = ApiUrlDef.USER_API_URL + "detail/getAccountInfo";

	/** Checks that the stored uid and token still make a session. */
	public static void checkLogin(AbsResponseListener listener) {
		new HttpRequestExt(ApiUrlDef.GET_LOGIN_INFO).post(listener);
	}

	/** Opens a visitor session for this device. */
	public static void visitorLogin(AbsResponseListener listener) {
		new HttpRequestExt(URL_VISITOR_LOGIN).post(listener);
	}

	public static void getUserInfo(AbsResponseListener listener) {
		new HttpRequestExt(URL_ACCOUNT_INFO).post(listener);
	}
}
