/*
 * Periodically checks for app updates and new messages for the apps listed in the extra app info,
 * and announces the results as package-targeted broadcasts. The scheduler calls setContext and
 * onStart, and then calls onCheck at each interval. onCheck queues the shared SingleTask on a
 * one-thread executor, so a version check followed by a message check never overlaps another
 * round. The version check is limited to once per day by an elapsed-realtime stamp kept in the
 * notify_checker preferences, except on the first round after construction. The two listener
 * objects receive results from CheckHelper and turn them into broadcasts.
 */
package com.braroza.guide.poll;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.SystemClock;
import android.util.SparseIntArray;

import com.braroza.GlobalData;
import com.braroza.component.Tool;
import com.braroza.guide.R;
import com.braroza.openapi.KalaUpdateInfo;
import com.braroza.service.CheckHelper;
import com.braroza.universal.check.Checker;
import com.braroza.universal.check.Reschedulable;
import com.braroza.universal.data.BbsMessage;
import com.braroza.universal.utils.LogUtil;

import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;

public class NotifyChecker implements Checker {

    private static final int ID_NOTIFICATION_MESSAGE = 0x02;
    private static final int ID_NOTIFICATION_UPDATE = 0x01;
    /**
     * Ten minutes (600,000 ms), returned as the delay between onCheck calls.
     */
    private static final int INTERVAL = 10 * 60 * 1000;
    public static final String KEY_MSG_UPDATE = "braroza_notification_update";
    private static final String NOTIFY_CHECKER_ACTION = "com.braroza.guide.ACTION_NOTIFY_CHECKER";
    private static final String SUB_TYPE_COSTOMER_MSG = "customer";
    /**
     * 检查版本周期
     */
    private static final long CHEKC_VERSION_INTERVAL = 24 * 60 * 60 * 1000;
    private static final String SP_SKY_LAST_TIME = "last_time";
    private static final String SP_SKY_LAST_VERSION = "last_version";
    private static final String SP_NAME = "notify_checker";
    private boolean mIsImmediate = true;
    /**
     * onCheck reads this flag before queuing work, and checkeVersion reads it again inside the
     * task. It is false until onStart runs and false again after onStop.
     */
    private AtomicBoolean mStarted = new AtomicBoolean();
    private CheckVersionListener mCheckVersionListener;
    private CheckMessageListener mCMessageListener;
    private Context mContext;
    private HashMap<String, String> mParams;
    private boolean startupCheck = true;

    // 单线程执行检查任务
    private ExecutorService es = Executors.newSingleThreadExecutor(new ThreadFactory() {

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r);
            t.setName("Hello checker");
            return t;
        }
    });

    private SingleTask mSingleTask;

    /**
     * The listeners and the task are created once and reused for every round. CheckMessageListener
     * therefore keeps its per-app counts for the life of this checker.
     */
    public NotifyChecker() {
        mCheckVersionListener = new CheckVersionListener();
        mCMessageListener = new CheckMessageListener();
        mSingleTask = new SingleTask();
    }

    @Override
    public void onStart() {
        mStarted.set(true);
        // Builds the request parameters from the global uuid. This reads GlobalData.uuid at start
        // time, so a later change to it is not picked up.
        mParams = new HashMap<String, String>();
        mParams.put("uuid", GlobalData.uuid);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStop() {
        mStarted.set(false);
        es.shutdown();
    }

    @Override
    public void onCheck() {
        if (mStarted.get()) {
            es.execute(mSingleTask);
            LogUtil.d("NotifyChecker", "on check....");
        } else {
            LogUtil.d("NotifyChecker", "notify checker is shutDown....");
        }
    }

    private void checkSystemMsg() {
        CheckHelper.checkMessage(mCMessageListener, mContext);
    }

    private void checkeVersion() {
        // needCheckVersion runs first and may record a new check time even when the started flag
        // or the network test then stops the check.
        if (needCheckVersion() && mStarted.get()) {
            LogUtil.d("NotifyChecker", "prepare check version...");
            String type = Tool.getNetWorkType();
            if (!"none".equals(type)) {
                // 拆分appid和版本号
                String[] ids = CheckHelper.getExtraAppInfo(mContext).split("\\$");
                for (String appid : ids) {
                    String id = appid.subSequence(0, appid.indexOf("|")).toString();
                    String gameVersion = appid.substring(appid.lastIndexOf("|") + 1, appid.length());
                    CheckHelper.checkThirdpartyVersion(id, gameVersion, mCheckVersionListener);
                }
            }
        }
    }

    private class SingleTask implements Runnable {

        @Override
        public void run() {
            LogUtil.d("NotifyChecker", "SingleTask");
            checkeVersion();
            checkSystemMsg();
        }

    }

    private class CheckVersionListener implements CheckHelper.CheckVersionResult {

        @Override
        public void onCheckResult(boolean needUpdate, KalaUpdateInfo info) {
            LogUtil.d("NotifyChecker", "need update " + needUpdate);
            if (needUpdate) {
                saveLastVersion(info);
                Intent i = new Intent("com.braroza.guide.UPDATE");
                i.putExtra("EXTRA_title", "升级通知");
                i.putExtra("EXTRA_body", "我打有新版本，建议升级");
                i.setPackage(info.getPackageName());
                mContext.sendBroadcast(i);
            }
        }

    }

    private class CheckMessageListener implements CheckHelper.MessageResult {

        private SparseIntArray mCount;

        public CheckMessageListener() {
            mCount = new SparseIntArray();
        }

        @Override
        public void onMessageResult(BbsMessage msg, String type) {
            // Keeps the latest count per app id, overwriting any earlier value, so getTotalCount
            // reports the most recent message's count rather than a sum.
            int appId = msg.getAppId();
            int count = msg.getCount();
            mCount.put(appId, count);
            LogUtil.d("Checker", "msg subType : >>>>>>>>>>> " + msg.getSubType());
            if (SUB_TYPE_COSTOMER_MSG.equals(msg.getSubType())) {
                LogUtil.d("Checker", "  mark new customer service message ");
                GlobalData.markNewCustomerMsg();
            }

            boolean needNotify = !"system_user".equals(type);
            // type不是system_user时需要发出通知
            Intent i = new Intent("com.braroza.guide.ON_NEW_MESSAGE");
            i.putExtra("EXTRA_instance", msg);
            i.putExtra("EXTRA_need_notify", needNotify);
            i.putExtra("EXTRA_title", msg.getMsgTitle());
            i.putExtra("EXTRA_body", msg.getMsgBody());
            i.putExtra("__msgId", msg.getMsgId() + "");
            i.setPackage(msg.getPackageName());
            // The broadcast goes only to msg's package, which carries the whole message plus its
            // title, body and id as a string.
            mContext.sendBroadcast(i);

        }

        @Override
        public int getTotalCount(int appId) {
            // SparseIntArray.get returns 0 for an app id it has not seen, so an unknown app
            // reports zero.
            Integer msgCount = mCount.get(appId);
            return msgCount != null ? msgCount : 0;
        }


    }

    @Override
    public int getNextCheckInterval() {
        return INTERVAL;
    }

    @Override
    public void setRescheduleListener(Reschedulable r) {

    }

    @Override
    public void setContext(Context context) {
        mContext = context;
    }

    private boolean needCheckVersion() {
        boolean needCheck = false;
        if (mContext != null) {
            long lastTime = getLastCheckVersionTime();
            // The stored value is SystemClock.elapsedRealtime, which restarts from zero at boot.
            // After a reboot the difference can be zero or negative, and the else branch then
            // forces a check.
            long elapsedRealtime = SystemClock.elapsedRealtime() - lastTime;
            if ((elapsedRealtime > 0L) && (lastTime != 0L)) {
                // Example: with lastTime 1,000 and now 86,401,000, the difference equals the
                // 24-hour interval (86,400,000 ms), so a check is due.
                needCheck = elapsedRealtime >= CHEKC_VERSION_INTERVAL;
            } else {
                needCheck = true;
            }

            // The time is saved only when the interval test passes. A forced first-round check
            // leaves the stored time unchanged.
            if (needCheck) {
                saveCheckVersionTime(SystemClock.elapsedRealtime());
            }

            // The first call after construction always returns true, whatever the stored time, and
            // clears startupCheck so later calls rely on the interval test.
            needCheck = startupCheck || needCheck ? true : false;
            startupCheck = false;
        }

        return needCheck;
    }

    /**
     * Only positive integer versions are stored. For example, "305" is saved, while "1.2" throws
     * NumberFormatException and is ignored, as are "0" and null info.
     */
    public void saveLastVersion(KalaUpdateInfo info) {
        if (info != null) {
            try {
                int version = Integer.parseInt(info.getLatestVersion());
                if (version > 0) {
                    saveLastVersion(version);
                }
            } catch (NumberFormatException e) {
            }
        }

    }

    /**
     * Uses the bundled notification drawable for this app's own package. For another package it
     * looks up a drawable with the same name in that package's resources. Any failure, such as the
     * package not being installed, keeps the bundled id.
     */
    public int getIcon(String packageName) {
        int icon = R.drawable.braroza_woda_ic_stat_notify;
        if (!packageName.equals(mContext.getPackageName())) {
            try {
                Context mcontext = mContext.createPackageContext(packageName,
                        Context.CONTEXT_IGNORE_SECURITY);
                icon = getResourceIdFromName(mcontext);
            } catch (Exception e) {
            }
        }
        return icon;

    }

    public int getResourceIdFromName(Context ctx) {
        int res;
        Resources resources = ctx.getResources();
        // getIdentifier returns 0 when the name is not found, which triggers the fallback below.
        res = resources.getIdentifier("braroza_woda_ic_stat_notify",
                "drawable", ctx.getPackageName());
        if (res <= 0) {
            res = R.drawable.braroza_woda_ic_stat_notify;
        }

        return res;
    }

    public int genRandId() {
        // nextInt(Integer.MAX_VALUE) yields 0 to MAX_VALUE - 1, and a draw equal to
        // ID_NOTIFICATION_UPDATE is redrawn so the id stays apart from the update notification.
        int id = new Random().nextInt(Integer.MAX_VALUE);
        if (id == ID_NOTIFICATION_UPDATE) {
            id = genRandId();
        }
        return id;
    }

    private long getLastCheckVersionTime() {
        return mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getLong(
                SP_SKY_LAST_TIME, 0L);
    }

    private void saveCheckVersionTime(long elapsedRealtime) {
        SharedPreferences preferences = mContext.getSharedPreferences(SP_NAME,
                Context.MODE_PRIVATE);
        // commit writes synchronously on the calling thread, which here is usually the checker
        // thread.
        preferences.edit().putLong(SP_SKY_LAST_TIME, elapsedRealtime).commit();
    }

    private void CheckVersionFromCache(int version) {

        int lastVersion = getCacheVersion();
        // A stored version of 0 means none has been saved, so no result is reported.
        if (lastVersion == 0) {
            return;
        }
        if (lastVersion > version) {
            mCheckVersionListener.onCheckResult(true, null);
        }

    }

    private int getCacheVersion() {
        return mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getInt(
                SP_SKY_LAST_VERSION, 0);
    }

    private void saveLastVersion(int version) {
        SharedPreferences preferences = mContext.getSharedPreferences(SP_NAME,
                Context.MODE_PRIVATE);
        preferences.edit().putInt(SP_SKY_LAST_VERSION, version).commit();
    }

    @Override
    public String getAction() {
        return NOTIFY_CHECKER_ACTION;
    }

    @Override
    public boolean isImmediate() {
        // Returns true only on the first call, so only the first scheduling is immediate.
        boolean now = mIsImmediate;
        mIsImmediate = false;
        return now;
    }

}
