/*
 * Downloads one file over HTTP in a resumable way: data goes into a ".tmp" file and each part's
 * progress into a ".cfg" file, both next to a final path built from the MD5 of the URL under
 * KalaDownloadServer.mDownloadPath. startDownload works on a background thread. It resolves the
 * redirect target into info.realUrl, reads the content length, creates or reuses the temp and
 * config files, splits the byte range into threadCount parts and starts a DownloadThread for each
 * unfinished part. Each DownloadThread requests its remaining range, writes at its own offset and
 * records its completed length in the config file, with UI updates throttled through the shared
 * mUpdateTime. When the summed lengths reach the file size, the temp file is renamed and checked
 * against an MD5 taken from the real URL, and the download restarts if they differ. Callers
 * receive Messages whose what is the refreshUI type and whose obj is the shared DownloadInfo.
 */
package com.braroza.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.braroza.dao.DownloadDao;
import com.braroza.service.KalaDownloadServer;
import com.braroza.universal.data.DownloadInfo;
import com.braroza.universal.utils.MD5;
import com.braroza.universal.utils.SystemUtils;
import com.braroza.utils.net.Utility;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

public class KalaDownloader {

	public static final int INIT = 1;// 初始状态

	public static final int DOWNLOADING = 2;// 下载中状态

	public static final int PAUSE = 3;// 下载暂停

	public static final int CANCAL = 5;// 取消下载

	public static final int COMPLETE = 6;// 下载完成

	public static final int DOWNLOAD = 7;// 准备下载

	public static final int WAITING = 4;// 下载等待状态

	/**
	 * With a single part the whole file is one range; initThreadInfos, initTempFile and
	 * getCompleteLenList all loop up to this count, so the config layout depends on it.
	 */
	private static int threadCount = 1;// 线程总数
	
	/**
	 * Bytes per part record in the config file: initTempFile writes three zero ints (12 bytes) per
	 * part, and only the int at offset 8 of each record, the completed length, is read or written
	 * afterwards.
	 */
	private static int threadSize = 12; //线程len id 总size
	
	private List<DownloadThreadInfo> threadInfos;// 线程信息
	
	/**
	 * Sent as the referer header only when KalaDownloadServer.isAddReferer is set.
	 */
	private String mReferer = "downloads.example";
	private DownloadInfo info;
	private File file = null;
	private File tempFile = null;
	private File tempCfg = null;

	private final DownloadDao downloadDao;
	private Context context;

	private Handler mHandler = null;
	/**
	 * Download threads loop only while this equals DOWNLOADING, so any other value stops them
	 * after their current read.
	 */
	private int mState = INIT;
	private String localfile;
	/**
	 * Minimum milliseconds between progress messages; mUpdateTime holds the time of the last one.
	 */
	private static long updateInterval = 3000;
	private Long mUpdateTime = 0L;

	/**
	 * All three file paths are derived from info.url here, so a later change to the URL does not
	 * move them. Without a handler, refreshUI sends nothing and leaves info.downloadState
	 * unchanged.
	 */
	public KalaDownloader(DownloadInfo info, Context context, Handler handler) {
		this.info = info;
		if (PAUSE == info.downloadState) {
			mState = COMPLETE;
		}
		if (CANCAL == info.downloadState) {
			mState = COMPLETE;
		}
		mHandler = handler;
		downloadDao = new DownloadDao(context);
		this.context = context;
		localfile = getFileName(info.url);
		file = new File(localfile);
		tempFile = new File(getTmpName());
		tempCfg = new File(getCfgName());
	}

	public interface KalaDownloadListerner {
		void onRefresh(DownloadInfo info);
	}

	public KalaDownloader(DownloadInfo info, Context context) {
		this(info, context, null);
	}

	public int getDownloadState() {
		return mState;
	}
	
	public int getDownloadId() {
		return info.gameId;
	}
	public void setDownloadState(int state) {
		mState = state;
	}

	public String getLocalfile() {
		return localfile;
	}
	/**
	 * Builds "<mDownloadPath>/<md5 of url>.apk", inserting the slash only when the path lacks one
	 * and creating the folder if it is missing.
	 */
	public synchronized static String getFileName(String url) {
		if (url == null)
			return null;
		File fileForder = new File(KalaDownloadServer.mDownloadPath);
		if (!fileForder.exists()) {// 如果文件夹不存在
			fileForder.mkdirs();
		}
		String filePath;
		if (KalaDownloadServer.mDownloadPath.endsWith("/")) {
			filePath = KalaDownloadServer.mDownloadPath + MD5.toMd5(url);
		} else {
			filePath = KalaDownloadServer.mDownloadPath + "/" + MD5.toMd5(url);
		}
				
		if (!filePath.endsWith(".apk")) {
			filePath += ".apk";
		}
		return filePath;
	}

	/**
	 * Static forms recompute the path from a URL, so progress can be read without an instance, as
	 * getCompleteLenList does.
	 */
	public static String getTmpName(String url) {
		return (getFileName(url) + ".tmp");
	}

	public static String getCfgName(String url) {
		return (getFileName(url) + ".cfg");
	}

	public String getTmpName() {
		return (localfile + ".tmp");
	}

	public String getCfgName() {
		return (localfile + ".cfg");
	}

	public DownloadInfo getDownloadInfo() {
		return info;
	}
	/**
	 * 暂停下载
	 */
	public void pauseDownload() {
		// Setting PAUSE ends the threads' read loops; the stored state and the message type 2 both
		// give state 2.
		mState = PAUSE;
		info.downloadState = 2;
		downloadDao.updataDownloadState(2, info.gameId);
		refreshUI(2);
		System.out.println("暂停下载了------");
	}

	/**
	 * 取消下载
	 */
	public void cancelDownload() {
		// Removes the database row and all three files; running threads leave their loops because
		// mState is no longer DOWNLOADING.
		mState = CANCAL;
		downloadDao.deleteDwonload(info.gameId);
		if (tempFile != null) {
			tempFile.delete();
		}
		if (tempCfg != null) {
			tempCfg.delete();
		}
		if (file != null) {
			file.delete();
		}
		refreshUI(3);
		System.out.println("取消下载了-----");
	}

	public void startDownload() {
		// Type 5 marks the info with state 7 before any network work starts.
		refreshUI(5);
		mState = DOWNLOAD;
		if (!TextUtils.isEmpty(info.url)) {
			new Thread(new Runnable() {
				public void run() {
					// A real URL kept from an earlier run skips the redirect request.
					if ((info.realUrl == null) || info.realUrl.equals("")) {
						getRealUrl(info.url);
					} else {
						System.out.println("没网络获取跳转地址：" + info.realUrl);
					}
					if (info.fileSize <= 0) {
						info.fileSize = initFileSize();
					}
					// Still zero or negative when the length header was absent or the request
					// failed; type COMPLETE makes refreshUI set state 4.
					if (info.fileSize <= 0) {
						refreshUI(COMPLETE); // 显示错误
						System.out.println("下载失败");
					} else {
						// Resumes only when both files exist; otherwise both are recreated, so a
						// leftover temp file is never paired with fresh progress or the reverse.
						if (tempCfg.exists() && tempFile.exists()) {
							System.out.println("文件存在二次断点下载");
							info.isFirstDownload = false;
						} else {
							info.isFirstDownload = true;
							tempFile.delete();
							tempCfg.delete();
							initTempFile();
							System.out.println("首次或重新下载");
						}
						initThreadInfos();
						refreshUI(0);
						info.downloadState = 0;
						System.out.println("下载准备就绪");
						mUpdateTime = System.currentTimeMillis();
						mState = DOWNLOADING;
						downloadDao.updataDownloadState(0, info.gameId);
						// A part is finished when its completed length equals its span, e.g. part
						// 0..999 is done at 1000.
						for (DownloadThreadInfo info : threadInfos) {
							if (info.completeLength == (info.endPos
									- info.startPos + 1)) {
								System.out.println("第" + info.threadId
										+ "线程已经完成");
							} else {
								new DownloadThread(info).start();
								System.out.println("第" + info.threadId
										+ "个线程:要下载的star:" + info.startPos
										+ " end:" + info.endPos
										+ " completeLength:"
										+ info.completeLength);
							}
						}
					}
				}
			}).start();
		} else {
			// An empty URL never starts a thread; message 6 sets state 4.
			mState = PAUSE;
			refreshUI(6);
		}
	}

	/**
	 * Splits the file evenly and gives the remainder to the last part: 1000 bytes over 3 parts
	 * gives range 333 and parts 0-332, 333-665 and 666-999. Completed lengths come from the config
	 * file by part index; with an empty list no parts are created.
	 */
	private void initThreadInfos() {
		List<Integer> list = KalaDownloader.getCompleteLenList(info.url);
		int range = info.fileSize / KalaDownloader.threadCount;
		threadInfos = new ArrayList<DownloadThreadInfo>();
		for (int i = 0; i < threadCount; i++) {
			int sPos = i * range;
			int endPos;
			if ((i + 1) == threadCount) {
				endPos = info.fileSize - 1;
			} else {
				endPos = (i + 1) * range - 1;
			}
			if (!list.isEmpty()) {
				int completeLength = list.get(i);
				DownloadThreadInfo threadInfo = new DownloadThreadInfo(i,
						sPos, endPos, completeLength, info.url);
				threadInfos.add(threadInfo);
			}
		}
	}
	
	/**
	 * The handler returns false, so the client never follows a redirect. For a 301 or 302, the
	 * first Location value becomes realUrl and is stored. For a 200, info gets the decoded URL but
	 * the database gets the URL as given. Other statuses and request errors leave realUrl
	 * unchanged.
	 */
	private void getRealUrl(final String url) {
		if (!TextUtils.isEmpty(url)) {
			
			DefaultHttpClient httpClient = (DefaultHttpClient) Utility
					.getHttpClient(context);
			httpClient.setRedirectHandler(new RedirectHandler() {
				public boolean isRedirectRequested(final HttpResponse response,
						final HttpContext context) {
					if (302 == response.getStatusLine().getStatusCode()
							|| 301 == response.getStatusLine().getStatusCode()) {// 重定向
						Header[] headers = response.getHeaders("Location");
						if (headers != null && headers.length > 0) {
							String realUrl = headers[0].getValue();
							realUrl = decodeUrl(realUrl);
							if (!((realUrl == null) || realUrl.equals(""))) {
								info.realUrl = realUrl;
								downloadDao.setDownloadRealUrl(info.gameId, realUrl);
								System.out.println("有跳转的url"+ realUrl);
							}
						}
					}
					else if (200 == response.getStatusLine().getStatusCode()) {
						info.realUrl = decodeUrl(url);
						downloadDao.setDownloadRealUrl(info.gameId,
								url);
					}
					return false;
				}

				// Not reached while isRedirectRequested returns false.
				@Override
				public URI getLocationURI(HttpResponse response,
						HttpContext context) throws ProtocolException {
					return null;
				}
			});

			try {
				String durl = decodeUrl(url);
				HttpGet hg = new HttpGet(getEncodedURL(durl));
				if (KalaDownloadServer.isAddReferer) {
					hg.setHeader("referer", mReferer);
				}
				httpClient.execute(hg);
			} catch (IllegalArgumentException e1) {
				e1.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Rebuilds the query from its "&" pieces, keeping each piece as given. A piece whose value
	 * makes URLDecoder throw, such as "y=%zz", is left out. Pieces without "=" or with an empty
	 * value are kept without a decoding attempt.
	 */
	private String decodeUrl(String url) {
		String newUrl = new String(url);
		if (newUrl.contains("?")) {

			StringBuilder SB = new StringBuilder();

			SB.append(newUrl.substring(0, newUrl.indexOf("?") + 1));

			String[] ps = newUrl.substring(newUrl.indexOf("?") + 1).split("&");
			if (ps != null && ps.length > 0) {
				String[] s;
				String s1;
				for (int i = 0; i < ps.length; i++) {
					s = ps[i].split("=");
					if (s.length > 1) {
						s1 = s[1];
						try {
							s1 = URLDecoder.decode(s1, "UTF-8");
							if (i != 0) {
								SB.append("&");
							}
							SB.append(ps[i]);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						if (i != 0) {
							SB.append("&");
						}
						SB.append(ps[i]);
					}
				}
			}
			newUrl = SB.toString();
		}
		return newUrl;
	}

	/**
	 * The connection is returned unopened, so callers can still add headers such as Range before
	 * reading. Only the connect timeout is set.
	 */
	private HttpURLConnection getHttpConnetion(String url) throws IOException {
		URL urlObj = new URL(getEncodedURL(url));
		HttpURLConnection connection = (HttpURLConnection) urlObj
				.openConnection();
		connection.setConnectTimeout(8000);
		connection.setRequestMethod("GET");
		if (KalaDownloadServer.isAddReferer) {
			connection.addRequestProperty("referer", mReferer);
		}
		connection.setRequestProperty("Connection", "Keep-Alive");
		return connection;
	}

	/**
	 * Issues a full GET but reads only the headers. getContentLength gives -1 when the length is
	 * unknown, and that -1 is also written to the database. The int type limits sizes to under 2
	 * GiB.
	 */
	private int initFileSize() {
		HttpURLConnection connection = null;
		int size = -1;
		try {
			connection = getHttpConnetion(info.realUrl);
			size = connection.getContentLength();
			downloadDao.updataDownloadFileSize(size, info.gameId);
			System.out.println("要下载的文件的长度：" + size);
		} catch (SocketTimeoutException e) {
			System.out.println("获取要下载的文件的长度失败");
			e.printStackTrace();
		} catch (IOException e) {
			System.out.println("获取要下载的文件的长度失败");
			e.printStackTrace();
		}
		if (connection != null)
			connection.disconnect();
		return size;
	}

	/**
	 * Preallocates the temp file to the full size so each part can seek to its own offset. Writes
	 * threadCount*3 zero ints to the config file, one 12-byte record per part. Any IOException
	 * stores state 4.
	 */
	private void initTempFile() {
		try {
			RandomAccessFile accessFile;
			tempFile.createNewFile();
			if (info.fileSize >= 0) {
				accessFile = new RandomAccessFile(tempFile, "rwd");
				accessFile.setLength(info.fileSize);
				accessFile.close();
			}
			tempCfg.createNewFile();
			accessFile = new RandomAccessFile(tempCfg, "rwd");
			accessFile.setLength(threadCount * threadSize);

			for (int i = 0; i < threadCount * 3; i++)
				accessFile.writeInt(0);
			accessFile.close();
		} catch (IOException e) {
			downloadDao.updataDownloadState(4, info.gameId);
		}
	}

	/**
	 * Reads each part's completed length at threadSize*i+8; with one part that is offset 8. A
	 * missing config file counts as zero for every part.
	 */
	private static List<Integer> getCompleteLenList(String url) {
		List<Integer> list = new ArrayList<Integer>(threadCount);
		String cfgFile = getCfgName(url);// 文件对应的配置文件
		File file = new File(cfgFile);

		if (file.exists()) {
			try {
				RandomAccessFile randomAccessFile = new RandomAccessFile(
						cfgFile, "r");
				for (int i = 0; i < threadCount; i++) {
					// 设置每个线程文件对应的指针位置
					randomAccessFile.seek(threadSize * i + 8);
					list.add(randomAccessFile.readInt());
				}
				randomAccessFile.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			list = new ArrayList<Integer>(threadCount);
			for (int i = 0; i < threadCount; i++) {
				list.add(i, 0);

			}
		}
		return list;
	}

	/**
	 * Sums all parts' persisted lengths, e.g. 400 + 600 gives 1000.
	 */
	public static int getCompleteSize(String url) {
		List<Integer> list = getCompleteLenList(url);
		int completeSize = 0;
		for (int i = 0; i < list.size(); i++) {
			completeSize = completeSize + list.get(i);
		}
		return completeSize;
	}

	/**
	 * Maps message types to info.downloadState: 0→0, 1→3, 2→2, 3→6, 5→7, 6→4, 7→1, 11→4. Other
	 * types send the message without a change.
	 */
	private void refreshUI(int type) {
		if ((info == null) || (mHandler == null)) {
			return;
		}
		switch (type) {
			case 0:
				info.downloadState = 0;
				break;
			case 1:
				info.downloadState = 3;
				break;
			case 2:
				info.downloadState = 2;
				break;
			case 3:
				info.downloadState = 6;
				break;
			case 5:
				info.downloadState = 7;
				break;
			case 6:
				info.downloadState = 4;
				break;
			case 7:
				info.downloadState = 1;
				break;
			case 11:// error
				info.downloadState = 4;
				break;
			default:
				break;
		}
		// The message carries the shared info object itself, so later changes by download threads
		// reach the receiver too.
		Message msg = Message.obtain();
		msg.what = type;
		msg.obj = info;
		mHandler.sendMessage(msg);
	}

	/**
	 * The no-argument Handler binds to the Looper of the constructing thread, so the object must
	 * be built on a thread with a Looper. An INIT message repeats the start steps of
	 * startDownload.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INIT:
				// 初始化线程信息
				initThreadInfos();
				refreshUI(0);
				info.downloadState = 0;
				System.out.println("下载准备就绪");
				mUpdateTime = System.currentTimeMillis();
				mState = DOWNLOADING;
				downloadDao.updataDownloadState(0, info.gameId);
				for (DownloadThreadInfo info : threadInfos) {
					if (info.completeLength == (info.endPos - info.startPos + 1)) {
						System.out.println("第" + info.threadId + "线程已经完成");
					} else {
						new DownloadThread(info).start();
						System.out.println("第" + info.threadId
								+ "个线程:要下载的star:" + info.startPos + " end:"
								+ info.endPos + " completeLength:"
								+ info.completeLength);
					}
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Percent-encodes only the last path segment before any query and leaves the query as given.
	 * "+" becomes "%20", and "%25" is turned back into "%" so existing escapes survive: "a b.apk"
	 * becomes "a%20b.apk", and "a%20b.apk" stays the same.
	 */
	public static String getEncodedURL(String url) {
		if (url == null)
			return null;
		int urlendindex = url.lastIndexOf('/') + 1;
		int urlstartindex = 0;
		String downUrlPath = url.substring(urlstartindex, urlendindex);
		int index = url.indexOf("?");
		String downURLFile;
		if (index > -1) {
			downURLFile = URLEncoder.encode(url.substring(urlendindex, index))
					.replace("+", "%20").replace("%25", "%")
					+ url.substring(index, url.length());
		} else {
			downURLFile = URLEncoder.encode(url.substring(urlendindex,
					url.length())).replace("+", "%20").replace("%25", "%");
		}
		System.out.println("编码后的地址：" + downUrlPath + downURLFile);
		return downUrlPath + downURLFile;
	}

	/**
	 * 下载线程类
	 */
	public class DownloadThread extends Thread {
		private final int threadId;
		private final int startPos; // 开始位置
		private final int endPos; // 结束位置
		/**
		 * Starts from the persisted value and grows with every chunk written; this is the value
		 * saved to the config file.
		 */
		private int completeLength; // 已完成的字节数

		public DownloadThread(DownloadThreadInfo downlohreadInfo) {
			super();
			this.threadId = downlohreadInfo.threadId;
			this.startPos = downlohreadInfo.startPos;
			this.endPos = downlohreadInfo.endPos;
			this.completeLength = downlohreadInfo.completeLength;
		}

		/**
		 * Recounts progress from the config file. Once it covers the file and the state is not
		 * already 3, the temp file is renamed and verified. On a mismatch, the final and config
		 * files are deleted and startDownload begins from scratch. An unfinished count means the
		 * loop was stopped, so progress is reported only if still DOWNLOADING.
		 */
		private synchronized void onComplete() {

			info.completeSize = KalaDownloader.getCompleteSize(info.url);
			if (info.completeSize >= info.fileSize && info.downloadState != 3) {
				tempFile.renameTo(file);
				boolean result = verifyApk(info);
				if (result) { 
					tempCfg.delete();
					downloadDao.updataDownloadState(3, info.gameId);
					refreshUI(1);
					System.out.println("下载完成*****");
				} else {
					file.delete();
					tempCfg.delete();
					downloadDao.updataDownloadState(4, info.gameId);
					refreshUI(11);
					startDownload();
					System.out.println("数据不完整重新下载*****");
				}				
			} else {
				if (mState == DOWNLOADING) {
					refreshUI(0);
				}
				System.out.println("下载线程暂停了");
			}
		}

		private synchronized long getUpdateTime() {
			return mUpdateTime;
		}
		
		/**
		 * Takes the hash from a path segment such as "/apk/42_ab12/", giving "ab12", and compares
		 * it case-sensitively with the final file's MD5. A URL without such a segment is accepted
		 * unchecked.
		 */
		private boolean verifyApk(DownloadInfo info) {
			if (info == null || TextUtils.isEmpty(info.realUrl)) {
				return false;
			}
			String md5 = "";
			Pattern pattern = Pattern.compile("/apk/[0-9]*_(\\w*)/");
			Matcher matcher = pattern.matcher(info.realUrl);
			if (matcher.find()) {
				md5 = matcher.group(1);
			}
			if (TextUtils.isEmpty(md5)) {
				return true;
			}
			String fileMd5 = MD5.md5sum(KalaDownloader.getFileName(info.url));
			SystemUtils.println("服务器md5:" + md5 + "\n文件md5:" + fileMd5);
			if (md5.equals(fileMd5)) {
				return true;
			}
			return false;
		}

		public void run() {
			HttpURLConnection connection = null;
			RandomAccessFile file = null;
			RandomAccessFile file1 = null;
			InputStream is = null;
			int size = 0;
			try {
				connection = getHttpConnetion(info.realUrl);
				// 注意range的请求方式：bytes=start-end
				String Range = "bytes=" + (startPos + completeLength) + "-"
						+ endPos;
				connection.setRequestProperty("Range", Range);
				file = new RandomAccessFile(KalaDownloader.this.getTmpName(),
						"rwd");
				file.seek(startPos + completeLength);// 设置开始位置
				file1 = new RandomAccessFile(getCfgName(), "rwd");
				// Part 0 writes its length at offset 8 and part 1 at offset 20.
				int pos = threadId * threadSize + 8;// 该线程在配置文件中记录完成长度的位置
				is = connection.getInputStream();
				byte[] buffer = new byte[4096];
				// A 200 reply sends the whole body, so the bytes before this part's resume point
				// are read and thrown away. A 206 reply already starts there.
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					// 服务器不支持range时跳过已下载部分
					int skip = startPos + completeLength;
					while (skip > 0) {
						int n = is.read(buffer, 0, Math.min(buffer.length, skip));
						if (n == -1) {
							throw new IOException("unexpected end of stream");
						}
						skip -= n;
					}
				}

				while ((size = is.read(buffer)) != -1
						&& (mState == DOWNLOADING)) {
					file.write(buffer, 0, size);
					completeLength += size;

					// Progress is saved after every chunk; "rwd" mode writes file content to
					// storage synchronously, so a restart resumes from the last chunk written.
					file1.seek(pos);
					// 文件的某一字节处保存该线程completeLength信息。这样线程在下载之前会来取completeLength信息
					file1.writeInt(completeLength);

					long curTime = System.currentTimeMillis();
					synchronized (mUpdateTime) {
						// At most once per updateInterval, the total is recomputed from the config
						// file and sent as progress.
						if (curTime - mUpdateTime > updateInterval) {
							mUpdateTime = curTime;
							info.completeSize = KalaDownloader
									.getCompleteSize(info.url);
							// 通知UI界面更新
							if (mState == DOWNLOADING) {
								refreshUI(0);
							}
						}
					}

					try {
						// 4096 bytes per 30 ms caps each part at about 136 KB/s.
						Thread.sleep(30);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				onComplete();
			} catch (Exception e) {
				// Only the first failure while not paused changes the state to PAUSE, stores state
				// 4 and sends COMPLETE, which refreshUI maps to state 4.
				if (mState != PAUSE) {
					mState = PAUSE;
					downloadDao.updataDownloadState(4, info.gameId);
					refreshUI(COMPLETE);
				}
				e.printStackTrace();
			} finally {
				try {
					if (is != null)
						is.close();
					if (file != null)
						file.close();
					if (file1 != null)
						file1.close();
					if (connection != null)
						connection.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
}
