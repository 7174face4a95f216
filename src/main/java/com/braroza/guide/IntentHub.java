package com.braroza.guide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.braroza.guide.ui.MainTabActivity;
import com.braroza.universal.utils.SystemUtils;
import com.braroza.webview.plugins.BraroZaGuide;
import com.braroza.webview.ui.FaqContentActivity;

public class IntentHub extends Activity {

    public final static String ACTION_HUB = "com.braroza.guide.ACTION_HUB";

    public final static String EXTRA_PARAMS = "EXTRA_params";

    public final static String EXTRA_CLASS_NAME = "EXTRA_class_name";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawable(null);
        String className = getIntent().getStringExtra(EXTRA_CLASS_NAME);
        String params = getIntent().getStringExtra(EXTRA_PARAMS);

        Intent intent = null;
        if (className != null && className.trim().length() > 0) {
            String faqName = FaqContentActivity.class.getName();
            if (className.equals(faqName) && !needFaqNotice()) {
                finish();
                return;
            }

            intent = SystemUtils.getTargetIntent(this, className, params);
        }

        if (intent == null) {
            intent = new Intent(this, MainTabActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        }

        startActivity(intent);
        finish();
    }

    private boolean needFaqNotice() {
        BraroZaGuide guide = new BraroZaGuide(null);
        return guide.getReplyNoticeFlag().equals("on");
    }

}
