/*
 * Downloads one URL to a file with an HTTP GET on the AsyncTask background thread, and reports
 * events by passing their names and the constructor's handler to Tool.sendMessage. The URL,
 * directory and file name come from the constructor, not from the execute arguments. downLoad
 * returns true on success; doInBackground turns that into a null result and a failure into a
 * non-null string. onPostExecute reads that string to either report completion or delete the
 * partly written file. Progress is published only after setNeedProgress(true).
 */
package com.braroza.component;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.webkit.URLUtil;

import com.braroza.universal.utils.SystemUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 下载数据
 */
public class DownloadFileAsync extends AsyncTask<String, String, String> {

    long total = 0;
    Handler handler = null;
    String url = null;
    String path = null;
    String fileName = null;
    /**
     * Off by default, so no progress arithmetic or publishProgress calls happen unless
     * setNeedProgress(true) is called before execution.
     */
    boolean mNeedProgress = false;

    /**
     * Constructor
     *
     * @param url      Url
     * @param path     文件完整路径
     * @param fileName 文件名
     * @param handler  处理器
     */
    public DownloadFileAsync(final String url, final String path,
                             final String fileName, final Handler handler) {
        this.url = url;
        this.path = path;
        this.fileName = fileName;
        this.handler = handler;
    }

    /**
     * Constructor
     *
     * @param url      Url
     * @param path     文件完整路径
     * @param fileName 文件名
     */
    public DownloadFileAsync(final String url, final String path,
                             final String fileName) {
        // Leaves the handler null, so every event is passed to Tool.sendMessage with a null
        // handler.
        this(url, path, fileName, null);
    }

    /**
     * 更改进度
     *
     * @param needProgress 是否需要进度
     */
    public void setNeedProgress(final boolean needProgress) {
        mNeedProgress = needProgress;
    }

    /**
     * Before starting background thread
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Downloading file in background thread
     */
    @Override
    protected String doInBackground(final String... f_url) {
        // 下载数据

        if (downLoad()) {
            // The returned string only marks failure for onPostExecute; its content is not read.
            return null;
        } else {
            return "error";
        }
    }

    /**
     * Updating progress bar
     */
    @Override
    protected void onProgressUpdate(final String... progress) {

        // Runs on the UI thread with the percentage string published from downLoad.
        Tool.sendMessage(handler, "onProgressUpdate", progress);
    }

    /**
     * After completing background task
     */
    @Override
    protected void onPostExecute(final String errorString) {
        // Only a failed run removes the file at path/fileName; success just sends the completion
        // event.
        if (errorString == null) {
            // 下载成功
            Tool.sendMessage(handler, "onPostExecute");
        } else {
            // 下载失败了
            if (fileName != null) {
                File file = new File(path, fileName);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    public boolean downLoad() {
        SystemUtils.d("DownloadFileAsync", "downLoad: " + this.url);
        InputStream is = null;
        long count = 0;
        // Rejects anything that is not an http or https URL before a client is created.
        if (!URLUtil.isNetworkUrl(url)) {
            SystemUtils.e("DownloadFileAsync", "Illegal url");
            return false;
        }
        // 有可能throw exception
        HttpClient client = new DefaultHttpClient();
        HttpGet get = new HttpGet(url);
        HttpResponse response = null;
        try {
            response = client.execute(get);
        } catch (ClientProtocolException e) {
            Tool.sendMessage(handler, "onDownloadError");
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            Tool.sendMessage(handler, "onDownloadError");
            e.printStackTrace();
            return false;
        }

        // Any status other than 200 counts as failure, including other 2xx codes such as 206.
        int networkError = response.getStatusLine().getStatusCode();

        if (networkError != 200) {
            Tool.sendMessage(handler, "onDownloadError");
            Log.e("DownloadFileAsync", "Http status: " + networkError);
            return false;
        }

        HttpEntity resEntity = response.getEntity();
        try {
            // 获取下载内容的整体长度
            final int lenghOfFile = (int) resEntity.getContentLength();
            // 获取流
            is = response.getEntity().getContent();
            File destDir = new File(path);
            // Creates any missing directories so the output stream can open the file.
            destDir.mkdirs();
            // 保存文件
            File file = new File(path, fileName);
            // 获得文件输出流
            FileOutputStream fos = new FileOutputStream(file);
            // 缓冲区
            byte[] buffer = new byte[1024];
            int len1 = 0;
            // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
            while ((len1 = is.read(buffer)) > 0) {
                if (mNeedProgress) {
                    count += len1;
                    // Percentage of the declared content length read so far: for example, 512000
                    // of 2048000 bytes gives 25. count is a long, so multiplying by 100 does not
                    // overflow an int for large files.
                    int process = (int) (count * 100 / lenghOfFile);
                    publishProgress("" + process);
                }
                // 写数据到文件
                fos.write(buffer, 0, len1);
            }
            fos.close();
            is.close();
        } catch (IllegalStateException e) {
            Tool.sendMessage(handler, "onDownloadError");
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            Tool.sendMessage(handler, "onDownloadError");
            e.printStackTrace();
            return false;
        } finally {

            // Closes the input stream on every exit path, including the exception returns above.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Tool.sendMessage(handler, "onDownloadError");
                    e.printStackTrace();
                }
            }
        }
        return true;
    }
}
