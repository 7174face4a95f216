/*
 * Service task that starts and stops a periodic checker chosen by its string parameter. One
 * AlarmCheckManager per parameter is kept in a static map shared by all instances and built with a
 * lazily created, also static GuideFactory. The started flag is per instance, so a repeated
 * onStart is ignored until onStop runs.
 */
package com.braroza.service;

import android.content.Context;

import com.braroza.guide.GuideFactory;
import com.braroza.universal.check.AlarmCheckManager;
import com.braroza.universal.check.CheckerFactory;
import com.braroza.universal.check.CheckerManager;
import com.braroza.universal.utils.LogUtil;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class CheckTask implements CoreService.ServiceTask<String> {

	private Context mContext;
	/**
	 * Per-instance guard; it does not depend on param.
	 */
	private AtomicBoolean isStart = new AtomicBoolean(false);
	/**
	 * Created once, from the context of the first instance that needs it, then reused by all
	 * instances.
	 */
	private static CheckerFactory sCheckerFactory;
	private static final HashMap<String, CheckerManager> sCheckers = new HashMap<String, CheckerManager>();

	public CheckTask(Context context) {
		mContext = context;
	}

	private CheckerFactory getCheckerFactory() {
		if (sCheckerFactory == null) {
			sCheckerFactory = new GuideFactory(mContext);
		}
		return sCheckerFactory;
	}

	@Override
	public void onStart(String param) {
		// A second onStart before onStop does nothing, even with a different param.
		if (isStart.get()) {
			LogUtil.d("CheckTask",
					"check task already started...");
		} else {
			isStart.set(true);
			LogUtil.d("CheckTask", "check task started...");
			CheckerManager checker = sCheckers.get(param);
			// Managers stay in the map after stop, so a later start with the same param reuses the
			// same manager.
			if (checker == null) {
				checker = new AlarmCheckManager(mContext,
						getCheckerFactory());
				sCheckers.put(param, checker);
			}
			checker.start(2);
		}
	}

	@Override
	public void onStop(String param) {
		// onStop without a prior onStart only logs.
		if (!isStart.get()) {
			LogUtil.d("CheckTask",
					"check task is stoped...");
		} else {
			isStart.set(false);
			CheckerManager checker = sCheckers.get(param);
			if (checker != null) {
				checker.stop();
			}
		}
	}

}
