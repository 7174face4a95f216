package com.braroza.guide;

import android.content.Context;
import android.content.Intent;

import com.braroza.service.CoreService;
import com.braroza.universal.check.Checker;
import com.braroza.universal.check.Reschedulable;
import com.braroza.universal.utils.LogUtil;

/**
 * Keeps the game process scan alive: each check sends the scan start action to this package's
 * core service, which starts the scan task once and ignores the repeats.
 */
public class ScanChecker implements Checker {

    private static final String ACTION = "com.braroza.guide.ACTION_SCAN_CHECKER";

    private static final int INTERVAL = 60 * 1000;

    private Context mContext;

    private boolean mStarted;

    public ScanChecker(Context context) {
        mContext = context;
    }

    @Override
    public void onStart() {
        mStarted = true;
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStop() {
        mStarted = false;
    }

    @Override
    public void onCheck() {
        if (mStarted) {
            LogUtil.d("ScanChecker", "check scan task...");
            Intent i = new Intent(CoreService.ACTION_SCAN_START);
            i.setPackage(mContext.getPackageName());
            mContext.startService(i);
        }
    }

    @Override
    public int getNextCheckInterval() {
        return INTERVAL;
    }

    @Override
    public void setContext(Context context) {
        mContext = context;
    }

    @Override
    public void setRescheduleListener(Reschedulable reschedulable) {
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public boolean isImmediate() {
        return true;
    }
}
