/*
 * Holds one file's save path, name, size, url and listener, plus the last byte count, from which
 * DownloadHelper computes progress deltas.
 */
package com.braroza.guide.utils;

public class DownloadInfo {

	/**
	 * 保存路径
	 */
	public String		savePath;
	/**
	 * 文件名
	 */
	public String		fileName;
	/**
	 * 文件大小
	 */
	public long			fileSize;
	/**
	 * url
	 */
	public String		url;
	/**
	 * listener
	 */
	public DownloadHelper.DownloadListener listener;
	/**
	 * 上一个已经下载的字节大小
	 */
	public	long	lastCompleteSize;
}
