package com.braroza.guide;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.braroza.universal.utils.LogUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressLint("NewApi")
public class GameProcessScaner {

    private static final String TAG = GameProcessScaner.class.getSimpleName();

    private static final int SCAN_INTERVAL = 1000;

    public static interface OnRunningTaskStateChange {
        public static final int STATE_BACKGROUND = 0x01;

        public static final int STATE_FOREGROUND = 0x02;

        public void onTaskStateChange(int state, String pckName, String appName);
    }

    private Context mContext;

    private Timer mTimer;

    private ActivityManager mActivityManager;

    private PackageManager mPackageManager;

    private ScanTask mTask;

    private OnRunningTaskStateChange mChange;

    private AtomicBoolean isStart = new AtomicBoolean(false);

    public GameProcessScaner(Context context) {
        mContext = context;
        setupUp();
    }

    public void setOnRunningTaskStateChangeListener(
            OnRunningTaskStateChange taskStateChange) {
        this.mChange = taskStateChange;
    }

    private void setupUp() {
        mTimer = new Timer("# Scaner Timer", true);
        mTask = new ScanTask();
        mActivityManager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        mPackageManager = mContext.getPackageManager();
    }

    public void startScan() {

        if (isStart.get()) {
            LogUtil.d(TAG, "scan timer alread started...");
            return;
        }

        isStart.set(true);
        mTimer.schedule(mTask, 0, SCAN_INTERVAL);

        LogUtil.d(TAG, "start scan running task");
    }

    public void stopScan() {
        if (isStart.get()) {
            mTimer.cancel();
            mTimer = new Timer("# Scaner Timer", true);
            mTask = new ScanTask();
            isStart.set(false);
        }
    }

    private String lastPackage = "";

    private class ScanTask extends TimerTask {

        @Override
        public void run() {

            List<ActivityManager.RunningTaskInfo> infos = mActivityManager.getRunningTasks(10);
            try {
                if (infos.size() > 0) {
                    String pn = infos.get(0).topActivity.getPackageName();
                    PackageInfo info = mPackageManager.getPackageInfo(pn,
                            16384);
                    String appName = info.applicationInfo.loadLabel(
                            mPackageManager).toString();
                    if (mChange != null) {
                        if (!pn.equals(lastPackage)) {
                        	mChange.onTaskStateChange(
                                    OnRunningTaskStateChange.STATE_FOREGROUND,
                                    pn, appName);
                        	lastPackage = pn;
                        }
							
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {

            }

        }

        private void killProgress(List<ActivityManager.RunningTaskInfo> infos)
                throws PackageManager.NameNotFoundException {
            for (int i = 1; i < infos.size(); i++) {

                ActivityManager.RunningTaskInfo task = infos.get(i);
                String packageName = task.topActivity.getPackageName();
                PackageInfo info = mPackageManager.getPackageInfo(packageName,
                        16384);
                String appName = info.applicationInfo.loadLabel(mPackageManager)
                        .toString();

                boolean isSystemApp = (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;

                if (packageName.equals("com.braroza.guide") || isSystemApp) {

                } else {
                    mActivityManager.killBackgroundProcesses(packageName);
                    mActivityManager.restartPackage(packageName);
                    Log.d(TAG, "kill " + packageName);
                }
            }

        }

    }

}
