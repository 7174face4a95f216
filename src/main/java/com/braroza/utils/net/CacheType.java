package com.braroza.utils.net;

/**
 * 缓存种类
 */
public enum CacheType {
	// 不使用缓存
	NONE,
	// 不论何时均为缓存输出，每次更新缓存内容
	EVERY_REQUEST,
	// 已请求过且有缓存时不再请求
	ONCE_REQUEST,
	// 只输出缓存，不发请求
	ONLY_CACHE
}
