package com.braroza.guide;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.braroza.universal.utils.LogUtil;

public class DownloadReceiver extends BroadcastReceiver {

    private static final String TAG = DownloadReceiver.class.getSimpleName();

    public final static String ACTION_DOWNLOAD_BEGIN = "com.braroza.guide.ACTION_DOWNLOAD_BEGIN";

    public final static String ACTION_DOWNLOAD_CANCEL = "com.braroza.guide.ACTION_DOWNLOAD_CANCEL";

    public final static String ACTION_DOWNLOAD_PROGRESS = "com.braroza.guide.ACTION_DOWNLOAD_PROGRESS";

    public final static String ACTION_DOWNLOAD_DONE = "com.braroza.guide.ACTION_DOWNLOAD_DONE";

    public final static String EXTRA_DOWNLOAD_INFO = "download_info";

    public final static String EXTRA_DOWNLOAD_TASK = "download_task";

    @Override
    public void onReceive(Context ctx, Intent intent) {

        String action = intent.getAction();

        LogUtil.d(TAG, "receive download event : " + action);


    }

}
