package com.braroza.guide;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.braroza.service.CoreService;
import com.braroza.universal.utils.LogUtil;

public class BootupReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context ctx, Intent intent) {
        LogUtil.d("BootupReceiver",
                  "bootup complete, action:" + intent.getAction());
        CoreService.startCoreService(ctx);
    }

}
