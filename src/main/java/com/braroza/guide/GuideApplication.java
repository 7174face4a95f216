package com.braroza.guide;

import android.app.Application;
import android.content.Intent;

import com.braroza.GlobalData;
import com.braroza.KalaContext;
import com.braroza.guide.data.ConfigurationData;
import com.braroza.openapi.BraroZaApi;
import com.braroza.openapi.Version;
import com.braroza.universal.utils.CrashHandler;
import com.braroza.universal.utils.SystemUtils;
import com.braroza.utils.ui.GuideBaseUI;

import java.io.File;

import org.json.JSONObject;

public class GuideApplication extends Application {
	
	public static boolean CAN_DOWNLOAD_GAME = true;
	
	ConfigurationData.ConfigurationCallback mConfig = new ConfigurationData.ConfigurationCallback() {
		
		@Override
		public void onConfigUpdate(JSONObject objResult) {
			int ret = objResult.optInt("validDownLoad", CAN_DOWNLOAD_GAME ? 1 : 0);
			if (ret == 1)
			{
				CAN_DOWNLOAD_GAME = true;
				
			}else{
				CAN_DOWNLOAD_GAME = false;
			}
			
		}
	};

	private static final String ANT_BUILD_CHAAEL = "yingyongbao";

	public GuideApplication() {
		super();

	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		this.startService(new Intent("com.braroza.start.guide.remote.service.wan").setPackage(this.getPackageName()));

		initGameVersion();

		int appId = Integer.parseInt(this.getResources().getString(
				R.string.app_id));
		BraroZaApi.setConfig(this, appId, ANT_BUILD_CHAAEL, GuideBaseUI.class,
				getPackageName());
		startService(new Intent(this, com.braroza.service.MainTaskService.class));
		GlobalData.theme = "woda";
		KalaContext.getInstance().setContext(this);
		
		ConfigurationData.config(mConfig);

		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
	}


	private void initGameVersion() {
		String root = getFilesDir().getPath();

		File conf = new File(root + "/Guide/conf/");

		String fileName = "/Guide/conf/config.properties";
		int assetVersion = Version.getAssetVersion(this,fileName);
		int extraVersion = 0;
		if (conf.exists()) {
			extraVersion = Version.getExternalVersion(this, fileName);
			
			SystemUtils.d("GameCenter","Exist config, assetVersion:" + assetVersion + ", extraVersion:"+ extraVersion);
	

		}

		GlobalData.gameVersion = Math.max(assetVersion, extraVersion);
	}

}
