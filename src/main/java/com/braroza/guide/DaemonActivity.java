package com.braroza.guide;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.braroza.service.CoreService;

public class DaemonActivity extends Activity {

    public final static String TAG = "DaemonActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.finish();

        Log.i("DaemonActivity", "daemon onCreate() ...");
        CoreService.startCoreService(this);
    }

}
