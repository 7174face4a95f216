package com.braroza.universal.utils;

import android.app.Dialog;
import android.os.Handler;
import android.view.View;

import com.braroza.GlobalData;
import com.braroza.component.DownloadFileAsync;
import com.braroza.component.Tool;

import java.io.File;

/**
 * Downloads an image to the image cache directory asynchronously and reports
 * the result through {@link DownloadResultListener}.
 */
public class ImageRequest {
    private String mUrl;
    private View mView;
    private Dialog mDialog;
    private DownloadResultListener mListener;
    private String mImagePath;
    private Handler mHandler;
    private boolean mNeedProgress; // 默认不需要显示进度

    /**
     * Constructor.
     */
    public ImageRequest() {
        mImagePath = GlobalData.getImgDir();
        mNeedProgress = false;
    }

    /**
     * Get the image file from the cache by URL. The image file in the cache is stored in the directory
     * GlobalData.getImgDir() .
     *
     * @param url The URL which specifies the location of image.
     * @return The image file specified by URL.
     */
    private File getImageFile(String url) {
        String fileName = getFileName(url);
        File file = new File(fileName);
        return file;
    }

    /**
     * The cache file name is the image directory plus the MD5 of the url, so the directory string
     * must end with a separator.
     */
    public String getFileName(String url) {
        return mImagePath + MD5.toMd5(url);
    }

    /**
     * Load image by url, and NO view needs to be refreshed after downloading.
     *
     * @param url The URL which specifies the location of image.
     * @param listener Callback for downloading.
     */
    public void loadImage(String url, DownloadResultListener listener) {
        loadImage(url, null, null, listener);
    }

    /**
     * Load image by url.
     *
     * @param url The URL which specifies the location of image.
     * @param view The view which needs to refresh after downloading.
     * @param dialog The dialog which needs to refresh after downloading.
     * @param listener Callback for downloading.
     */
    public void loadImage(String url, View view, Dialog dialog,
            DownloadResultListener listener) {
        // One instance tracks one load at a time: a later call overwrites the url, view, dialog
        // and listener that the callbacks report. The listener must not be null.
        mUrl = url;
        mView = view;
        mDialog = dialog;
        mListener = listener;
        File file = getImageFile(url);
        // A cached file is reported as success at once, on the calling thread, with no download.
        if (file.exists()) {
            mListener.onSuccess(url, view, dialog);
        } else {
            mHandler = Tool.getHandler(ImageRequest.class, this);
            DownloadFileAsync downloder = new DownloadFileAsync(url,
                    file.getParent(), file.getName(), mHandler);
            // Progress is off unless setNeedProgress(true) was called before loadImage.
            downloder.setNeedProgress(mNeedProgress);
            downloder.execute();
        }
    }

    public void setNeedProgress(boolean needProgress) {
        // 需要设置的进度条的情况，一般情况下都不需要显示进度条
        mNeedProgress = needProgress;
    }

    /**
     * Download file error.
     */
    public void onDownloadError() {
        SystemUtils.e("GameCenter", "loadImage onError. url:" + mUrl);
        mListener.onError(mUrl);
    }

    /**
     * Download file progress.
     */
    public void onProgressUpdate(String percent) {
        // percent must be an integer string, or parseInt throws NumberFormatException.
        mListener.onProgressUpdate(Integer.parseInt(percent), mDialog);
    }

    /**
     * Download file success.
     */
    public void onPostExecute() {
        mListener.onSuccess(mUrl, mView, mDialog);
    }

    /**
     * 	下载图片回调的接口
     *
     */
    public static interface DownloadResultListener {
        public void onError(String url);
        public void onSuccess(String url, View view, Dialog dialog);
        public void onProgressUpdate(int percent, Dialog dialog);
    }

}
