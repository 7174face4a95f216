/*
 * Maps guide page URLs to cache paths under files/Guide/www/cache and finds cached copies by the
 * timestamps in their file names. Only URLs containing "/strategy/" map to a directory. The query
 * string acts as the timestamp: getFileName folds it into the name, and getFile(String, int)
 * compares it with the names on disk. formatHtmlContent and formatHtmlFile apply fixed edits to
 * page HTML.
 */
package com.braroza.webview;

import com.braroza.GlobalData;
import com.braroza.universal.utils.SystemUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PageLogic {
	private static final String TAG = "PageLogic";
	private static final String DOWN_DIR = "/Guide/www/cache/";

	public static String getPath(String strUrl) {
		String strPath = null;
		String strDir = GlobalData.sApplication.getFilesDir().getPath();
		if (strUrl != null) {
			String[] arrStrings = strUrl.split("\\/strategy\\/");
			if (arrStrings.length > 1) {
				arrStrings = arrStrings[1].split("\\/");
				strPath = strDir + DOWN_DIR;
				for (int i = 0; i <= arrStrings.length - 2; i++) {
					strPath += arrStrings[i] + "/";
				}
			}
		}
		return strPath;
	}

	/**
	 * Returns the text after the last "/", query included; a string with no "/" is returned whole.
	 */
	public static String getOrginFileName(String strUrl) {
		int intIndex = strUrl.lastIndexOf("/") + 1;
		return strUrl.substring(intIndex);
	}

	/**
	 * "p.html?123" becomes "p_123.html" and "p?123" becomes "p_123". Only the first two dot
	 * segments are kept, so "p.min.html?1" becomes "p_1.min".
	 */
	public static String getFileName(String strUrl) {
		String strFileName = getOrginFileName(strUrl);
		int intIndex = strFileName.indexOf("?");
		if (intIndex != -1) {
			String strTmp = strFileName.substring(0, intIndex);
			String strTimeStamp = strFileName.substring(intIndex + 1);
			String[] arrStrings = strTmp.split("\\.");
			if (arrStrings.length > 1) {
				strFileName = arrStrings[0] + "_" + strTimeStamp + "."
						+ arrStrings[1];
			} else {
				strFileName = arrStrings[0] + "_" + strTimeStamp;
			}

		}
		return strFileName;
	}

	/**
	 * Returns the piece after the first "?", or null; "a?1?2" gives "1".
	 */
	public static String getTimeStamp(String strUrl) {
		String strTimeStamp = null;
		String[] arrStrings = strUrl.split("\\?");
		if (arrStrings.length > 1) {
			strTimeStamp = arrStrings[1];
		}
		return strTimeStamp;
	}

	public static File getFile(String strUrl) {
		String strPath = PageLogic.getPath(strUrl);
		String strFileName = PageLogic.getFileName(strUrl);

		return new File(strPath + strFileName);
	}

	/**
	 * Looks at .html files whose name begins with the page's base name; the stamp is the text
	 * between the first "_" and the next ".". Mode 0 returns the first match, 1 the first with a
	 * greater stamp, and -1 the first with a smaller stamp. Comparison is by string order, so "9"
	 * sorts after "10", and the file order comes from dir.list(). Example: for "p.html?200" with
	 * p_100.html and p_300.html, mode 1 gives p_300.html and mode -1 gives p_100.html. p_200.html
	 * matches neither. Returns null when nothing matches.
	 */
	private static File getFile(String strUrl, int intResult) {
		File file = null;

		String strPath = PageLogic.getPath(strUrl);
		if (strPath == null) {
			SystemUtils.e(TAG, "path is null!", new Object[] {});
		} else {
			File dir = new File(strPath);
			String[] arrFiles = dir.list();
			if (arrFiles == null) {
				SystemUtils.d(TAG, "arrFiles is null!", new Object[] {});
			} else {
				String strTmp = PageLogic.getOrginFileName(strUrl);
				String strName = strTmp.split("\\.")[0];
				String[] arrStrings = strTmp.split("\\?");
				int intLen = arrFiles.length;
				String strTimeStamp = "";
				if (arrStrings.length > 1) {
					strTimeStamp = arrStrings[1];
				}

				for (int i = 0; i < intLen; i++) {
					String strFileName = arrFiles[i];
					arrStrings = strFileName.split("\\.");
					if (arrStrings.length >= 2 && "html".equals(arrStrings[1])
							&& strFileName.indexOf(strName) == 0) {
						arrStrings = strFileName.split("_");
						String strCurStamp = "";
						if (arrStrings.length > 1) {
							strCurStamp = arrStrings[1].split("\\.")[0];
						}
						switch (intResult) {
						case 0:
							file = new File(strPath + strFileName);
							return file;
						case 1:
							if (strCurStamp.compareTo(strTimeStamp) > 0) {
								file = new File(strPath + strFileName);
								return file;
							}
							break;
						case -1:
							if (strCurStamp.compareTo(strTimeStamp) < 0) {
								file = new File(strPath + strFileName);
								return file;
							}
							break;
						default:
							break;
						}
					}

				}
			}
		}

		return file;
	}

	public static File getNewerOrOldFile(String strUrl) {
		return PageLogic.getFile(strUrl, 0);
	}

	public static File getNewerFile(String strUrl) {
		return PageLogic.getFile(strUrl, 1);
	}

	public static File getOldFile(String strUrl) {
		return PageLogic.getFile(strUrl, -1);
	}

	public static void removeOldFile(String oldFileName) {
		File oldFile = new File(oldFileName);
		if (oldFile.exists()) {
			oldFile.delete();
		}
	}

	/**
	 * Removes the inline display:none from one exact pageswrap div. It also uncomments the
	 * android-sdk.js script tag whose src starts with any run of "." and "/" characters.
	 */
	public static String formatHtmlContent(String strSource) {
		strSource = strSource
				.replace(
						"<div class=\"pageswrap\" id=\"pageswarp\" style=\"display: none;\">",
						"<div class=\"pageswrap\" id=\"pageswarp\">");
		Pattern pattern = Pattern
				.compile("<!--(<script type=\"text/javascript\" src=\"[../]+js/(android-sdk).js\"></script>)-->");
		Matcher matcher = pattern.matcher(strSource);
		while (matcher.find()) {
			strSource = strSource.replace(matcher.group(0), matcher.group(1));
		}

		return strSource;
	}

	/**
	 * Runs formatHtmlContent on the file and rewrites it in place; an IOException is printed and
	 * the file may stay unchanged.
	 */
	public static void formatHtmlFile(File file) {
		StringBuffer strSource = new StringBuffer("");
		try {
			FileReader fr;
			fr = new FileReader(file);
			BufferedReader br = new BufferedReader(fr);
			for (String s = br.readLine(); s != null; s = br.readLine()) {
				strSource.append(s + "\n");
			}
			fr.close();
			br.close();

			String content = formatHtmlContent(strSource.toString());

			FileWriter fw = new FileWriter(file);
			BufferedWriter bw = new BufferedWriter(fw);
			bw.write(content);
			bw.close();
			fw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
