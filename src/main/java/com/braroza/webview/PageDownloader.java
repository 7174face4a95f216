/*
 * Fetches a guide page into a local cache and shows it in the web view, showing any cached copy
 * first. download() chooses which local file to load and, when needed, starts an async download;
 * onPostExecute and onDownloadError are the entry points for a finished or failed download. On
 * success the HTML is rewritten and its js/css files are handed to ResDownloader objects. The page
 * is saved and reloaded only once resFiles is empty, either at once or in the last finishResFile
 * call. mFileName, mOldFileName, mHtmlSource and resFiles carry state between these calls, so
 * onPostExecute needs a prior download() that set mFileName.
 */
package com.braroza.webview;

import android.annotation.SuppressLint;
import android.os.Handler;

import com.braroza.GlobalData;
import com.braroza.component.DownloadFileAsync;
import com.braroza.component.Tool;
import com.braroza.ui.BaseUi;
import com.braroza.universal.utils.SystemUtils;
import com.braroza.utils.ui.PullToRefreshLayout;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PageDownloader {
	private KLWebView mWebview;
	private String mUrl;
	private String mFileName;
	private PullToRefreshLayout mPullToRefreshView;
	/**
	 * Path of a cached copy with an older timestamp, shown while the current copy downloads;
	 * saveFile deletes it and clears this field.
	 */
	private String mOldFileName;
	/**
	 * Local paths of resources still pending, keyed by the consecutive index that getExtraRes
	 * assigns; an empty map means the page can be saved.
	 */
	HashMap<Integer, String> resFiles;
	/**
	 * Remote URL for each index in resFiles; entries are not removed when resources finish.
	 */
	HashMap<Integer, String> resUrls;
	/**
	 * Resource URL without query, mapped to the query string last fetched for it; read from and
	 * written back to pages_summary.conf.
	 */
	HashMap<String, String> resMap = new HashMap<String, String>();

	private boolean mFullScrean;
	/**
	 * Formatted HTML kept between onPostExecute and the last finishResFile, so the page can be
	 * saved after its resources arrive.
	 */
	private String mHtmlSource;
	Handler handler;

	/**
	 * relativePath and absolutePath are overwritten by getRootPath when the page assigns gc.jsUrl.
	 */
	private String relativePath = "";
	private String absolutePath = "http://static.example/guide/";
	
	private BaseUi baseUi;

	public PageDownloader(String url, KLWebView webview,
			PullToRefreshLayout pullToRefreshView) {
		handler = Tool.getHandler(PageDownloader.class, this);
		mWebview = webview;
		mUrl = url;
		mPullToRefreshView = pullToRefreshView;
		baseUi = BaseUi.getInstance(null);
	}

	/**
	 * Returns true only when a page download was started. It returns false when a local copy was
	 * loaded directly, or when there is no copy and no network.
	 */
	public boolean download(boolean isPullToRefresh) {
		boolean isNeedDownload = false;

		// A cached copy whose timestamp is greater than the URL's wins over everything. In that
		// case file stays null, which works only because that branch returns early.
		File newFile = PageLogic.getNewerFile(mUrl);
		boolean localFileExist = (newFile != null) && newFile.exists();
		File file = null;
		if (!localFileExist) {
			file = PageLogic.getFile(mUrl);
			localFileExist = file.exists();
		}

		if (localFileExist) {
			if (newFile != null && newFile.exists()) {
				loadUrl(newFile.getPath());
				SystemUtils.d("GameCenter", "有新的文件，直接加载!", new Object[0]);
				return isNeedDownload;
			}

			mFileName = file.getPath();
			// On pull-to-refresh the existing copy stays on screen, and control falls through to
			// download it again to the same path.
			if (!isPullToRefresh) {
				loadUrl(mFileName);
				SystemUtils.d("GameCenter", "文件存在，直接加载!", new Object[0]);
				return isNeedDownload;
			}
		} else {
			// No current copy: show an older cached copy first if there is one, so the user sees
			// something while the download runs.
			File oldFile = PageLogic.getOldFile(mUrl);
			String strNetType = Tool.getNetWorkType();
			if (oldFile != null && oldFile.exists()) {
				mOldFileName = oldFile.getPath();
			}

			if (mOldFileName != null) {
				loadUrl(mOldFileName);
				SystemUtils.d("GameCenter", "旧文件存在，先加载!", new Object[0]);
			} else {
				SystemUtils.d("GameCenter", "没文件存在，需要加载!", new Object[0]);
				// With no copy to show and a network type of "none", nothing can be fetched, so
				// show a tip and stop.
				if ("none".equals(strNetType)) {
					baseUi.showTip("对不起，您的网络有故障！");
					return isNeedDownload;
				}
			}
		}

		if (mOldFileName != null) {
			mPullToRefreshView.setRefreshing();
		}

		// The download target is the current-version path from PageLogic.getFile; mFileName must
		// point there because onPostExecute reads that file.
		String parent = file.getParent();
		String fileName = file.getName();
		mFileName = file.getPath();

		DownloadFileAsync downloadFileAsync = new DownloadFileAsync(mUrl,
				parent, fileName, handler);
		downloadFileAsync.execute();

		return true;
	}

	private void loadUrl(String fileName) {
		SystemUtils.d("GameCenter", "loadUrl, fileName:" + fileName, new Object[0]);
		String url = "file://" + fileName + "#!";
		if (mFullScrean) {
			url += "fullScrean=true&";
		}
		url += String.format(
				"appId=%s&channel=%s&gameVersion=%s&sdkVersion=%s",
				GlobalData.m_appId, GlobalData.channel,
				GlobalData.gameVersion, GlobalData.sdkVersion);
		mWebview.loadUrl(url);
		mPullToRefreshView.onRefreshComplete();
	}

	/**
	 * If the current copy exists, it just stops refreshing. Otherwise it reloads the old copy if
	 * one is known, or else loads the guide-404 page.
	 */
	public void onDownloadError() {
		File file = PageLogic.getFile(mUrl);
		if (file != null && file.exists()) {
			mPullToRefreshView.onRefreshComplete();
		} else if (mOldFileName != null) {
			file = new File(mOldFileName);
			if (file.exists()) {
				loadUrl(mOldFileName);
			}
		} else {
			mPullToRefreshView.onRefreshComplete();
			String url = GuideApi.getUrl("guide-404", "", true);
			mWebview.loadUrl(url);
		}
	}

	/**
	 * The order matters: read, then fix image paths, then format, then collect resources (skipped
	 * in DEBUG). Saving here happens only when no resource is pending. Any exception is printed,
	 * and the page is neither saved nor reloaded.
	 */
	public void onPostExecute() {
		File file = new File(mFileName);
		try {
			String strSource = readFile(file);
			mHtmlSource = replaceImagePath(strSource);
			mHtmlSource = PageLogic.formatHtmlContent(mHtmlSource);
			if (!GlobalData.DEBUG) {
				downloadResFiles();
			}
			if (resFiles == null || resFiles.size() <= 0) {
				saveFile(file, mHtmlSource);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends "\n" after every line, so line endings become "\n" and any non-empty file ends with
	 * one.
	 */
	private String readFile(File file) throws IOException {
		StringBuffer strSource = new StringBuffer("");
		FileReader fr = new FileReader(file);
		BufferedReader br = new BufferedReader(fr);
		for (String s = br.readLine(); s != null; s = br.readLine()) {
			strSource.append(s + "\n");
		}
		fr.close();
		br.close();
		return strSource.toString();
	}

	/**
	 * Writes the HTML, loads mFileName (the same file in both callers), then deletes the old copy
	 * so later lookups no longer find it.
	 */
	private void saveFile(File file, String strSource) throws IOException {
		FileWriter fw = new FileWriter(file);
		BufferedWriter bw = new BufferedWriter(fw);
		bw.write(strSource);
		bw.close();
		fw.close();

		loadUrl(mFileName);

		if (mOldFileName != null) {
			PageLogic.removeOldFile(mOldFileName);
			mOldFileName = null;
		}
	}

	private String replaceImagePath(String html) {
		Pattern pattern = Pattern.compile("data-original=\"(.+?)\"");
		Matcher matcher = pattern.matcher(html);
		while (matcher.find()) {
			int index = mUrl.lastIndexOf("/");
			String strMatched = matcher.group(1);
			if (strMatched.indexOf("./") == 0) {
				String strReplace = mUrl.substring(0, index)
						+ strMatched.substring(1);
				html = html.replace(strMatched, strReplace);
			}
		}
		return html;
	}

	/**
	 * The result flag is not used here, so a failed resource counts as finished just like a
	 * successful one. The last one triggers the save and reload.
	 */
	public void finishResFile(boolean result, int index) throws IOException {
		resFiles.remove(index);
		if (resFiles.size() <= 0) {
			File file = new File(mFileName);
			saveFile(file, mHtmlSource);
		}
	}

	/**
	 * Each line has the form "key<TAB>value"; lines without a tab are skipped, and a later
	 * duplicate key overwrites an earlier one. A missing file leaves resMap unchanged.
	 */
	private void initResMap() {
		File file = new File(GlobalData.getPackageDir()
				+ "/Guide/conf/pages_summary.conf");
		if (file.exists()) {
			FileReader reader;
			try {
				reader = new FileReader(file);
				BufferedReader br = new BufferedReader(reader);
				for (String s = br.readLine(); s != null; s = br.readLine()) {
					String[] strs = s.split("\t");
					if (strs.length > 1) {
						resMap.put(strs[0], strs[1]);
					}
				}
				br.close();
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Rewrites the whole file from resMap, in HashMap iteration order.
	 */
	private void writeResMap() throws IOException {
		File file = new File(GlobalData.getPackageDir()
				+ "/Guide/conf/pages_summary.conf");
		if (!file.exists()) {
			file.createNewFile();
		}
		FileWriter writer = new FileWriter(file);
		Iterator<String> iter = resMap.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			writer.append(key + "\t" + resMap.get(key) + "\n");
		}
		writer.close();
	}

	/**
	 * getExtraRes must run first because it fills resFiles and resUrls. initResMap must run before
	 * any ResDownloader reads the shared resMap.
	 */
	private void downloadResFiles() {
		getExtraRes();

		initResMap();

		try {
			int len = resFiles.size();
			for (int i = 0; i < len; i++) {
				String url = resUrls.get(i);
				String path = resFiles.get(i);
				ResDownloader downloader = new ResDownloader(this, url, path,
						i, resMap);
				// true means the cached copy is current, so the entry is done at once; false means
				// an async download will later call finishResFile.
				if (downloader.download()) {
					resFiles.remove(i);
				}

			}
			// When downloads are pending, this clears the web view's in-memory cache only, and
			// saves resMap because ResDownloader already recorded the new query strings.
			if (resFiles.size() > 0) {
				mWebview.clearCache(false);
				writeResMap();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The first pattern takes a quoted gc.jsUrl value that does not start with "http"; the second
	 * takes an http or https URL. Only the first match of each is kept. If there is no match, the
	 * earlier value stays.
	 */
	private void getRootPath() {
		Pattern pattern = Pattern
				.compile("gc.jsUrl[\\s]*=[\\s]*['\"]((?!http)[^\"']+)['\"]");
		Matcher matcher = pattern.matcher(mHtmlSource);
		while (matcher.find()) {
			relativePath = matcher.group(1);
			if (relativePath != null) {
				break;
			}
		}

		pattern = Pattern
				.compile("gc.jsUrl[\\s]*=[\\s]*['\"](http[s]?:\\/\\/[a-zA-Z0-9\\.\\/:_-]+)['\"]");
		matcher = pattern.matcher(mHtmlSource);
		while (matcher.find()) {
			absolutePath = matcher.group(1);
			if (absolutePath != null) {
				break;
			}
		}
	}

	@SuppressLint("UseSparseArrays")
	private void getExtraRes() {
		getRootPath();

		int index = mUrl.lastIndexOf("/");
		String url = mUrl.substring(0, index + 1);
		String filePath = PageLogic.getPath(mUrl);
		Pattern pattern = Pattern
				.compile("['\"]([^\"']+\\.(js|css)(\\?[0-9-_]+)*)['\"]");
		Matcher matcher = pattern.matcher(mHtmlSource);
		resFiles = new HashMap<Integer, String>();
		resUrls = new HashMap<Integer, String>();
		File cacheDir = new File(GlobalData.sApplication.getFilesDir(),
				"Guide/www/cache");
		int i = 0;
		while (matcher.find()) {
			String path = matcher.group(1);
			if (path != null) {
				String name = getResName(path);
				String resUrl;
				if (!path.startsWith(".")) {
					name = relativePath + name;
					resUrl = absolutePath + path;
				} else {
					resUrl = url + path;
				}
				// Local targets that resolve outside the cache directory are skipped. Indices
				// count kept entries only, so they stay consecutive from 0, as downloadResFiles
				// expects.
				if (!isInsideDir(cacheDir, new File(filePath + name))) {
					SystemUtils.e("GameCenter",
							"getExtraRes skip path:" + path, new Object[0]);
					continue;
				}
				resUrls.put(i, resUrl);
				resFiles.put(i, filePath + name);
				i++;
			}
		}
	}

	/**
	 * Canonical paths resolve "." and ".."; the trailing separator keeps a sibling such as
	 * "cache2" from passing the prefix test. An IOException counts as outside.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String dirPath = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(dirPath);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Drops everything from the first "?", so "a.js?1" becomes "a.js"; a path without "?" is
	 * returned unchanged.
	 */
	private String getResName(String path) {
		String strFileName = path;
		int index = path.indexOf("?");
		if (index != -1) {
			strFileName = path.substring(0, index);
		}
		return strFileName;
	}
}
