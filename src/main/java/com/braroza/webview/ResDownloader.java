/*
 * Fetches one js/css resource for PageDownloader unless the cached copy is current, then reports
 * back through finishResFile with its index. A copy counts as current when the URL's query string
 * equals the mResMap entry for the URL without query, and the file exists.
 */
package com.braroza.webview;

import android.os.Handler;

import com.braroza.component.DownloadFileAsync;
import com.braroza.component.Tool;
import com.braroza.universal.utils.SystemUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class ResDownloader {
	private PageDownloader mPageDownloader;
	private String mResUrl;
	private String mPath;
	private int mIndex;
	private HashMap<String, String> mResMap;

	public ResDownloader(PageDownloader pageDownloader, String url,
			String path, int i, HashMap<String, String> resMap) {
		mPageDownloader = pageDownloader;
		mResUrl = url;
		mPath = path;
		mIndex = i;
		mResMap = resMap;
	}

	/**
	 * Returns true when no download is needed, and false once an async download has started. The
	 * map is updated before that download finishes. Example: "x.js?5" with x.js→5 and the file
	 * present gives true; with x.js→4 it stores 5 and downloads. Without a query, an existing file
	 * counts as current.
	 */
	public boolean download() {
		boolean result = true;

		File file = new File(mPath);
		String[] arrStrings = mResUrl.split("\\?");
		if (arrStrings.length > 1) {
			String date = arrStrings[1];
			String oldDate = mResMap.get(arrStrings[0]);
			if (!date.equals(oldDate) || !file.exists()) {
				mResMap.put(arrStrings[0], date);
			} else {
				return result;
			}
		} else {
			if (file.exists()) {
				return result;
			}
		}

		String fileName = file.getName();
		String parent = file.getParent();

		Handler handler = Tool.getHandler(ResDownloader.class, this);
		DownloadFileAsync downloadFileAsync = new DownloadFileAsync(mResUrl,
				parent, fileName, handler);
		downloadFileAsync.execute();
		SystemUtils.d("GameCenter", "ResDownloader download mResUrl:"
				+ mResUrl + ", path:" + file.getPath(), new Object[0]);
		return false;
	}

	public void onPostExecute() {
		try {
			SystemUtils.d("GameCenter", "ResDownloader onPostExecute url:"
					+ mResUrl, new Object[0]);
			mPageDownloader.finishResFile(true, mIndex);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Failure also calls finishResFile, so a broken resource does not keep the page from being
	 * saved.
	 */
	public void onDownloadError() {
		try {
			SystemUtils.e("GameCenter",
					"ResDownloader onDownloadError url:" + mResUrl, new Object[0]);
			mPageDownloader.finishResFile(false, mIndex);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
