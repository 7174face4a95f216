package com.braroza.common;

/**
 * 错误代码
 *
 */
public abstract class BraroZaError {
	
	//数据库存取错误
	public static final int ERROR_CODE_DB_STORAGE_ERROR = 0xff01;
	//网络不正常
	public static final int ERROR_CODE_NET_UNAVAILABLE = 0xff02;
	//参数错误
	public static final int ERROR_CODE_ILLEGAL_ARGUMENT = 0xff03;
	//io读写错误
	public static final int ERROR_CODE_IO_ERROR = 0xff04;
	//解析数据错误
	public static final int ERROR_CODE_PARSE_ERROR = 0xff05;
	//无法连接服务器错误
	public static final int ERROR_CODE_NOT_CONNECT_SERVER = 0xff06;

	
}
