/*
 * Shows and drives the download of offline game guides for one app id, with a progress bar, a
 * cancel button and a completion notification. download() filters out guides already on disk,
 * packs the rest into one DownloadTask and hands it to the shared DownloadHelper. Helper callbacks
 * arrive in MyDownloadListener, which turns them into Message codes for ProgressHandler; the
 * handler updates the view and, on success, unzips and renames the page and deletes older copies.
 * mAppId must be set through the arguments or reset() before any helper lookup, because every
 * helper query is keyed on it.
 */
package com.braroza.guide.ui;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.braroza.GlobalData;
import com.braroza.component.FileHandler;
import com.braroza.guide.R;
import com.braroza.guide.utils.DownloadHelper;
import com.braroza.guide.utils.DownloadInfo;
import com.braroza.guide.utils.DownloadTask;
import com.braroza.openapi.BraroZaApi;
import com.braroza.webview.PageLogic;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment arguments use the EXTRA_* keys; the same title and url keys are written into the
 * notification Intent.
 */
@SuppressLint("HandlerLeak") public class DownloadFragment extends SherlockFragment implements View.OnClickListener {
    public static final String EXTRA_APPID = "appId";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_URL = "url";

    private Handler mHandler;

    private DownloadHelper mHelper;

    private View mRootView;

    private TextView mProgressText;

    private ProgressBar mProgressBar;

    private ImageView mCancelBtn;

    private static final int NOTIFY_ID = R.id.id_notification_download_guide_success;

    private NotificationManager mNotificationManager;

    public static final int MSG_BEGIN_DOWNLOAD = 1;

    public static final int MSG_DOWNLOADING = 2;

    /**
     * State messages are encoded as MSG_DOWNLOAD_STATE plus the state's int value, so every code
     * from 3 upward is a state event rather than a plain message.
     */
    public static final int MSG_DOWNLOAD_STATE = 3;

    private MyDownloadListener mDownloadListener;

    private String mAppId;

    private String mUrl;

    private String mTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            mAppId = b.getString(EXTRA_APPID);
            mUrl = b.getString(EXTRA_URL);
            mTitle = b.getString(EXTRA_TITLE);
        }
        // The Handler is created on the thread that runs onCreate, so its messages are handled on
        // that thread's looper.
        mHandler = new ProgressHandler();
        // The helper is obtained with the application context, so its lifetime is not tied to this
        // fragment's activity.
        mHelper = DownloadHelper.getInstance(getContext().getApplicationContext());
        mDownloadListener = new MyDownloadListener();
    }

    private Context mExtraContext;

    public void setExtraContext(Context con) {
        mExtraContext = con;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root starts hidden and is shown only when a download for mAppId is already running,
        // as when the screen is re-created mid-download.
        mRootView = inflater.inflate(R.layout.braroza_woda_download_fragment, null);

        mProgressBar = (ProgressBar) mRootView.findViewById(R.id.braroza_woda_download_bar);
        mProgressText = (TextView) mRootView.findViewById(R.id.braroza_woda_download_text);
        mCancelBtn = (ImageView) mRootView.findViewById(R.id.braroza_woda_download_cacel_btn);

        mCancelBtn.setOnClickListener(this);
        mRootView.setVisibility(View.GONE);

        if (mHelper.hasDownloading(mAppId)) {
            showProgressBar();
        }
        return mRootView;
    }

    /**
     * Replaces the app id, url and title without rebuilding the view or listeners; a null bundle
     * keeps the current values.
     */
    public void reset(Bundle b) {
        if (b != null) {
            mAppId = b.getString(EXTRA_APPID);
            mUrl = b.getString(EXTRA_URL);
            mTitle = b.getString(EXTRA_TITLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-attaches the progress view on return to the screen if a download for this app is
        // still running while the view is hidden.
        if (mHelper.hasDownloading(mAppId) && mRootView.getVisibility() == View.GONE) {
            showProgressBar();
        }
    }

    private void showProgressBar() {
        // All listeners on the running task are swapped for a fresh one, so progress events from a
        // download started by an earlier instance reach this fragment's handler.
        MyDownloadListener listener = new MyDownloadListener();
        mHelper.relplaceAllListener(mAppId, listener);
        mRootView.setVisibility(View.VISIBLE);
        long complete = mHelper.getCompleteSize(mAppId);
        long total = mHelper.getDownloadTotalSize(mAppId);
        progress(complete, total);
        switchScreen(true);
    }

    /**
     * Computes a whole percent with float division, for example 512 of 2048 bytes gives 0.25 × 100
     * = 25 and the text "25%"; the value goes to the secondary progress.
     */
    private void progress(long completeSize, long totalSize) {
        int progress = (int) (completeSize / (float) totalSize * 100);
        mProgressBar.setSecondaryProgress((int) progress);
        mProgressText.setText(progress + "%");
    }

    /**
     * Returns early on empty input, on a download already running for this app, or when every
     * guide already exists on disk, each non-empty case with a toast.
     */
    public void download(long totalSize, GameTabActivity.DownloadGuide... args) {
        if (args.length == 0)
            return;
        if (mHelper.isDownloading(mAppId)) {
            Toast.makeText(getContext(), "此游戏攻略正在下载中", Toast.LENGTH_SHORT).show();
            return;
        } else {
            List<GameTabActivity.DownloadGuide> list = exists(args);
            if (list.size() == 0) {
                Toast.makeText(getContext(), "此游戏攻略已经下载", Toast.LENGTH_SHORT).show();
                return;
            }

            DownloadTask task = new DownloadTask(mAppId, getContext(), totalSize);
            task.setCompleteSize(0);
            for (GameTabActivity.DownloadGuide dg : list) {
                String path = PageLogic.getPath(dg.url);
                // Entries whose derived save path is empty or whose url is not http or https are
                // skipped, so the task can end up with fewer files than were passed in.
                if (TextUtils.isEmpty(path) || !URLUtil.isNetworkUrl(dg.url))
                    continue;

                DownloadInfo downloadInfo = new DownloadInfo();
                downloadInfo.fileName = PageLogic.getFileName(dg.url);
                downloadInfo.listener = mDownloadListener;
                downloadInfo.savePath = path;
                downloadInfo.url = dg.url;
                downloadInfo.fileSize = dg.size;
                task.addDownload(dg.url, downloadInfo);

            }
            // Starts the task if the network is connected; the second check then keeps the
            // progress UI hidden when offline, since the inner call has already shown its offline
            // toast.
            download(task);
            if (!networkAvailable()) {
                return;
            }
            mProgressBar.setSecondaryProgress(0);
            Toast.makeText(getContext(), "开始下载离线游戏攻略", Toast.LENGTH_SHORT).show();
            showProgressBar();
            progress(task.getCompleteSize(), task.getTotalSize());
            BraroZaApi.getInstance().reportAction(1.0f, "DownloadFragment",
                    "ACTION_DOWNLOAD_STRATEGY_BEGIN", 0, "" + GlobalData.m_appId);
        }

    }

    /**
     * Returns the guides whose file, built from the url's derived path and file name, does not yet
     * exist locally.
     */
    private List<GameTabActivity.DownloadGuide> exists(GameTabActivity.DownloadGuide... args) {
        List<GameTabActivity.DownloadGuide> list = new ArrayList<GameTabActivity.DownloadGuide>();
        for (GameTabActivity.DownloadGuide dg : args) {
            String fileName = PageLogic.getFileName(dg.url);
            String path = PageLogic.getPath(dg.url);
            File file = new File(path, fileName);
            if (!file.exists()) {
                list.add(dg);
            }
        }
        return list;
    }

    private void download(DownloadTask task) {
        if (!networkAvailable()) {
            Toast.makeText(getContext(), "网络不给力啊，等会在下载吧", Toast.LENGTH_SHORT).show();
        } else {
            handleBeginDownload();
            mHelper.download(task);
        }

    }

    private NetworkInfo getNetworkInfo() {
        ConnectivityManager conn = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conn.getActiveNetworkInfo();
        return info;
    }

    /**
     * Posts a notification that reopens GameTabActivity with the game id, title and url; it
     * returns without effect when there is no context.
     */
    public void sendNotification() {
        if (getContext() == null)
            return;
        String ticker = "我打";
        String title = "我打";
        String body = mTitle + "游戏攻略离线下载成功";
        Intent it = new Intent(getContext(), GameTabActivity.class);
        it.putExtra("gameId", mAppId);
        it.putExtra(EXTRA_TITLE, mTitle);
        it.putExtra(EXTRA_URL, mUrl);
        it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        long when = System.currentTimeMillis();
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so a newer
        // notification updates its extras; the fixed NOTIFY_ID likewise replaces any earlier
        // notification.
        PendingIntent intent = PendingIntent.getActivity(getContext(), 0, it, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext()).setContentTitle(title)
                .setContentText(body).setTicker(ticker).setLights(0xff00ff00, 2000, 500)
                .setSmallIcon(R.drawable.title_logo).setWhen(when).setAutoCancel(true).setContentIntent(intent);
        getNotificationManager().notify(NOTIFY_ID, builder.getNotification());
    }

    private NotificationManager getNotificationManager() {
        // Created lazily on first use and cached for later calls.
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) getContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mNotificationManager;
    }

    public boolean networkAvailable() {
        NetworkInfo info = getNetworkInfo();
        return info != null && info != null && info.isConnected();
    }

    /**
     * Forwards helper callbacks to mHandler so view updates run on the handler's thread instead of
     * the thread the helper calls from.
     */
    private class MyDownloadListener implements DownloadHelper.DownloadListener {

        @Override
        public void beginDownload(DownloadTask task, String url) {
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_BEGIN_DOWNLOAD;
            msg.sendToTarget();
        }

        @Override
        public void publishProgress(DownloadTask task, long completeSize, long totalSize) {
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_DOWNLOADING;
            // Sizes travel in the int arg fields, so the long byte counts are cast down before
            // sending.
            msg.arg1 = (int) completeSize;
            msg.arg2 = (int) totalSize;
            msg.sendToTarget();
        }

        @Override
        public void onDownloadStateChange(DownloadTask task, String url, DownloadHelper.DownloadListener.State state) {
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_DOWNLOAD_STATE + state.getIntValue();
            msg.obj = url;
            msg.sendToTarget();
        }

    }

    @Override
    public void onClick(View v) {
        if (v == mCancelBtn) {
            cancelDownload();
        }
    }

    /**
     * Hides the UI before telling the helper to cancel, so the view is already gone by the time
     * any cancel state message arrives.
     */
    private void cancelDownload() {
        switchScreen(false);
        mRootView.setVisibility(View.GONE);
        mHelper.cancelDownload(mAppId);
    }

    /**
     * FAIL, SUCCESS, PAUSE and CANCEL must match the helper's State int values, since handleState
     * recovers them by subtracting MSG_DOWNLOAD_STATE.
     */
    public class ProgressHandler extends Handler {

        private final int FAIL = 0;
        private final int SUCCESS = 1;
        private final int PAUSE = 2;
        private final int CANCEL = 3;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_DOWNLOADING:
                handleDownloading(msg);
                break;
            }
            // Checked after the switch, so any code of 3 or more is treated as a state;
            // MSG_BEGIN_DOWNLOAD (1) triggers neither branch.
            if (msg.what >= MSG_DOWNLOAD_STATE) {
                handleState(msg);
            }
        }

        /**
         * Uses the part of the name before the first dot, for example "abc.zip" gives "abc", then
         * renames "abc/abc.html" under path, or failing that "abc.html", to carry "_" plus the
         * timestamp; it returns null when neither exists, and path must end with a separator
         * because it is joined directly.
         */
        private File renameFile(String path, String fileName, String timeStemp) {
            String[] array = fileName.split("\\.");
            File newFile = null;
            File file = new File(path + array[0] + "/" + array[0] + ".html");
            if (file.exists()) {
                newFile = new File(path + array[0] + "/" + array[0] + "_" + timeStemp + ".html");
                file.renameTo(newFile);
            } else {
                file = new File(path + array[0] + ".html");
                if (file.exists()) {
                    newFile = new File(path + array[0] + "_" + timeStemp + ".html");
                    file.renameTo(newFile);
                }
            }
            return newFile;
        }

        private void handleState(Message msg) {
            int state = msg.what - MSG_DOWNLOAD_STATE;
            String url = (String) msg.obj;
            String toast = "";

            switch (state) {
            case FAIL:
            case PAUSE:
            case CANCEL:
                toast = handleBreakEvent(state);
                break;
            case SUCCESS:
                // With files still queued the view stays up; only the last success hides it, shows
                // the toast, posts the notification and reports completion.
                if (mHelper.getDownloadQueueSize(mAppId) > 0) {
                    mRootView.setVisibility(View.VISIBLE);
                } else {
                    mRootView.setVisibility(View.GONE);
                    switchScreen(false);
                    toast = "下载成功，可以离线查看游戏攻略了";
                    sendNotification();
                    BraroZaApi.getInstance().reportAction(1.0f, "DownloadFragment",
                            "ACTION_DOWNLOAD_STRATEGY_COMPLETE", 0,
                            "" + GlobalData.m_appId);
                }
                // Each finished url is unzipped into its own path and its page renamed and
                // formatted, whether or not it was the last file; any exception is printed and the
                // toast still shows.
                try {
                    String orginFileName = PageLogic.getOrginFileName(url);
                    String fileName = PageLogic.getFileName(url);
                    String path = PageLogic.getPath(url);
                    String timeStemp = PageLogic.getTimeStamp(url);
                    FileHandler.upZipFile(path + fileName, path);
                    File renameFile = renameFile(path, orginFileName, timeStemp);
                    PageLogic.formatHtmlFile(renameFile);
                    boolean isRm;
                    // Repeats while PageLogic.getOldFile returns an existing file, deleting that
                    // html, its matching zip and a zip named after its parent folder, so the loop
                    // relies on each delete making the next lookup return a different file or
                    // none.
                    do {
                        File oldFile = PageLogic.getOldFile(url);
                        if (oldFile != null && oldFile.exists())
                            isRm = true;
                        else
                            isRm = false;
                        if (isRm) {
                            oldFile.delete();
                            new File(oldFile.getPath().replace(".html", ".zip")).delete();
                            String zipFileName = oldFile.getParent();
                            // Drops the last character of the parent folder path and adds ".zip",
                            // for example "/g/abc1" gives "/g/abc.zip".
                            zipFileName = zipFileName.substring(0, zipFileName.length() - 1) + ".zip";
                            File file = new File(zipFileName);
                            file.delete();
                        }
                    } while (isRm);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            if (!TextUtils.isEmpty(toast)) {
                if (getContext() != null)
                    Toast.makeText(getContext(), toast, Toast.LENGTH_SHORT).show();
            }
        }

        private String handleBreakEvent(int state) {
            String toast = "";
            // Both branches hide the view, but only the else branch clears the helper's task,
            // which covers pause, cancel, and a failure while files are still queued.
            if (mHelper.getDownloadQueueSize(mAppId) == 0 && state == FAIL) {
                mRootView.setVisibility(View.GONE);
                switchScreen(false);
            } else {
                mRootView.setVisibility(View.GONE);
                switchScreen(false);
                mHelper.clearDownloadTask();
            }
            switch (state) {
            case FAIL:
                toast = "下载失败";
                break;
            case PAUSE:
                toast = "暂停下载";
                break;
            case CANCEL:
                toast = "取消下载";
                break;
            }
            return toast;
        }

        private void handleDownloading(Message msg) {
            int completeSize = msg.arg1;
            int totalSize = msg.arg2;
            mRootView.setVisibility(View.VISIBLE);
            progress(completeSize, totalSize);
        }
    };

    @SuppressWarnings("unused")
    private void switchScreen(boolean full) {
    }

    /**
     * Falls back to the context passed to setExtraContext while the fragment is not attached to an
     * activity.
     */
    private Context getContext() {
        return getActivity() == null ? mExtraContext : getActivity();
    }

    public void handleBeginDownload() {
        mRootView.setVisibility(View.VISIBLE);
        switchScreen(true);
    }
}
