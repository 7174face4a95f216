package com.braroza.guide;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.InputMethodManager;

import java.util.Timer;
import java.util.TimerTask;

public class InputMethodReceiver extends BroadcastReceiver {

    private static final String TAG = "InputMethodReceiver";

    public final static String ACTION_IM_HIDE = "com.braroza.guide.IM_HIDE";

    public final static String ACTION_IM_SHOW = "com.braroza.guide.IM_SHOW";

    private Context mContext;

    public void onReceive(final Context context, Intent intent) {

        mContext = context;

        Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                if (mContext.getResources().getDisplayMetrics().widthPixels < mContext
                        .getResources().getDisplayMetrics().heightPixels) {
                    InputMethodManager imm = (InputMethodManager) mContext
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }

        }, 500);



    }

    public static void showInputMethod(Context context) {
        Intent intent = new Intent();
        intent.setAction(ACTION_IM_SHOW);
        context.sendBroadcast(intent);
    }

}
