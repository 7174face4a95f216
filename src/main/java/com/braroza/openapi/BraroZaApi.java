package com.braroza.openapi;

import org.json.JSONException;
import org.json.JSONObject;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.braroza.GlobalData;
import com.braroza.announcement.AdvertisementActivity;
import com.braroza.announcement.AnnounceInfo;
import com.braroza.announcement.AnnouncementActivity;
import com.braroza.announcement.AnnouncementData;
import com.braroza.service.KalaDownloadServer;
import com.braroza.service.MainTaskService;
import com.braroza.service.Reporter;
import com.braroza.universal.data.AppInfo;
import com.braroza.utils.net.AbsResponseListener;
import com.braroza.webview.ui.NormalActivity;

/**
 * The open API that the app's screens use: configuration at start, action reports, the time the
 * user spends in the app, opening the web pages and the update check.
 */
public class BraroZaApi extends BraroZaApi2 {

	private static long sResumeTime;
	private static long sOnlineTime;

	public BraroZaApi(Activity ac) {
		super(ac);
	}

	public static BraroZaApi getInstance() {
		return getInstance(null);
	}

	/** The shared instance, moved to the given activity; null keeps the current one. */
	public static synchronized BraroZaApi getInstance(Activity ac) {
		if (!(m_obj instanceof BraroZaApi) || (ac != null && ac != m_obj.m_ac)) {
			m_obj = new BraroZaApi(ac != null ? ac : m_obj == null ? null : m_obj.m_ac);
		}
		return (BraroZaApi) m_obj;
	}

	public static void setConfig(Context context, int appId, String channel, Class className,
			String packageName) {
		GlobalData.sApplication = (Application) context.getApplicationContext();
		MainTaskService.sApplication = GlobalData.sApplication;
		GlobalData.setConfig(appId, channel, className, packageName);
	}

	public void reportAction(float rate, String page, String action, int actionNo) {
		reportAction(rate, page, action, actionNo, null);
	}

	/** Reports an action at once; rate is the share of users whose action is reported. */
	public void reportAction(float rate, String page, String action, int actionNo, String param) {
		if (rate >= 1 || Math.random() < rate) {
			new Reporter().reporteAction(actionNo, page, action, param, null);
		}
	}

	public void onEnterGame() {
		sResumeTime = System.currentTimeMillis();
		reportAction(1, "BraroZaApi", "enterGame", 0);
		showAnnouncement(NOTICE_ENTER);
	}

	/** The notice trigger on entering the app. */
	public static final String NOTICE_ENTER = "1";

	/**
	 * Asks the server for its notice on this trigger (each is shown once): an announcement (open a
	 * page or queue a download), an advertisement, or a download queued without a screen.
	 */
	public void showAnnouncement(String trigger) {
		AnnouncementData.getAnnounceInfo(trigger, new AbsResponseListener() {
			@Override
			public void onSuccess(int requestId, JSONObject objResult) {
				JSONObject data = objResult.optJSONObject("data");
				if (data == null || m_ac == null) {
					return;
				}
				AnnounceInfo info = new AnnounceInfo();
				try {
					info.parse(data);
				} catch (JSONException e) {
					return;
				}
				// the notice screens queue their downloads through MainTaskService's download server
				if (MainTaskService.getDownloadService() == null) {
					MainTaskService.setDownloadService(KalaDownloadServer.getInstance());
				}
				if (info.type == AnnounceInfo.SILENT_DOWNLOAD) {
					MainTaskService.getDownloadService().addNewDownloadTask(m_ac, new AppInfo(info.appId, info.appSize,
							info.appUrl, info.appName, info.appPackage, info.appIcon, "", 0), 10);
					return;
				}
				boolean ad = info.type == AnnounceInfo.ADVERTISEMENT;
				Intent i = new Intent(m_ac, ad ? AdvertisementActivity.class : AnnouncementActivity.class);
				i.putExtra(ad ? AdvertisementActivity.PARAM_KEY : AnnouncementActivity.PARAM_KEY, info);
				m_ac.startActivityForResult(i, 0);
			}
		});
	}

	public void onResume() {
		sResumeTime = System.currentTimeMillis();
	}

	public void onPause() {
		if (sResumeTime > 0) {
			sOnlineTime += System.currentTimeMillis() - sResumeTime;
			sResumeTime = 0;
		}
	}

	public void onDestroy() {
		onPause();
	}

	/** Caches the time spent in the app since the last report (seconds); it is uploaded later. */
	public void reportOnlineTime() {
		onPause();
		new Reporter().reporterUserPlayAction(0, "BraroZaApi", "onlineTime",
				String.valueOf(sOnlineTime / 1000), null);
		sOnlineTime = 0;
		onResume();
	}

	public void openActivity(String page, String param) {
		Intent i = new Intent(m_ac, NormalActivity.class);
		i.putExtra("page", page);
		i.putExtra("param", param);
		m_ac.startActivityForResult(i, 0);
	}

	public void checkThirdpartyVersion(int version, boolean needLoading) {
		BraroZaUtil.checkThirdpartyVersion(version, needLoading, m_ac, new AbsResponseListener() {
			@Override
			public void onSuccess(int requestId, JSONObject objResult) {
			}
		});
	}
}
