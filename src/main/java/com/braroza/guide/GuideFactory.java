package com.braroza.guide;

import android.content.Context;

import com.braroza.guide.poll.NotifyChecker;
import com.braroza.universal.check.Checker;
import com.braroza.universal.check.CheckerFactory;

public class GuideFactory extends CheckerFactory {

    public final static int TYPE_CHECK_SCAN = 1;

    public final static int CHECKER_MESSAGE = 2;

    private Context context;

    public GuideFactory(Context context) {
        this.context = context;
    }

    @Override
    public Checker getChecker(int type) {
        Checker checker = null;

        switch (type) {
        case TYPE_CHECK_SCAN:
            checker = new ScanChecker(this.context);
            break;
        case CHECKER_MESSAGE:
            checker = new NotifyChecker();
            break;

        default:
            break;
        }
        return checker;
    }


}
