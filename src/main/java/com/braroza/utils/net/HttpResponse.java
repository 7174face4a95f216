package com.braroza.utils.net;

public class HttpResponse<T> {

	/**
	 * The values stored in mResult.
	 */
	public static final int RESPONSE_RESULT_EXCEPTION = 2;
	public static final int RESPONSE_RESULT_FAILED = 0;
	public static final int RESPONSE_RESULT_SUCCESS = 1;

	/**
	 * http response result.
	 * {@link #RESPONSE_RESULT_EXCEPTION}
	 * {@link #RESPONSE_RESULT_SUCCESS}
	 * {@link #RESPONSE_RESULT_FAILED}
	 */
	public int mResult;

	public Exception mException;

	public T mContent;

	public String mMsg;

	public int mRet;

}
