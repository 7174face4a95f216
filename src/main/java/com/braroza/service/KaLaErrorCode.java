/*
 * Collects the numeric error codes used by the service layer. The codes form three groups: an
 * 8000000 series for network, encoding, protocol, IO and parse failures; a 0xFF01 to 0xFF06 series
 * for storage, network, argument, IO, parse and server-connection errors; and two negative
 * friend-relation codes.
 */
package com.braroza.service;

public class KaLaErrorCode {

	public static int NET_UNAVAILABLE = 8000000;// 网络未连接错误
	public static int UNSUPPORTED_ENCODING = 8000001;// 不支持的编码。
	public static int CLIENT_PROTOCOL = 8000002;// 客户端协议异常
	public static int ILLEGAL_STATE = 8000003;// 非法请求状态
	public static int SOCKET_EXCEPTION = 8000004;// 网络套接口异常
	public static int IO_EXCEPTION = 8000005;// 输入输出流异常
	public static int JSON_EXCEPTION = 8000006;// 数据解析异常
	/**
	 * The catch-all code sits outside the consecutive 8000000 to 8000006 run.
	 */
	public static int EXCEPTION = 8888888;// 其他异常
	public static String STR_NET_UNAVAILABLE = "网络不可用";// 网络未连接错误

	/**
	 * 数据库存储异常
	 */
	public static final int ERROR_CODE_DB_STORAGE_ERROR = 0xFF01;
	/**
	 * 网络不可用
	 */
	public static final int ERROR_CODE_NET_UNAVAILABLE = 0xFF02;
	/**
	 * 在调用函数时，传入的参数异常
	 */
	public static final int ERROR_CODE_ILLEGAL_ARGUMENT = 0xFF03;
	/**
	 * IO操作异常
	 */
	public static final int ERROR_CODE_IO_ERROR = 0xFF04;

	/**
	 * 解析异常
	 */
	public static final int ERROR_CODE_PARSE_ERROR = 0xFF05;

	/**
	 * 没有连接到服务器
	 */
	public static final int ERROR_CODE_NOT_CONNECT_SERVER = 0xFF06;

	/**
	 * 已经是好友
	 */
	public static final int ERROR_FRIEND_VERIFY = -7106;

	/**
	 * 不是好友
	 */
	public static final int ERROR_NOT_FRIEND = -7104;
}
