/*
 * Builds the URL of the local guide web pages and the intents that open guide pages in
 * GuideSlidingActivity. It also keeps the shared instance in the inherited m_obj slot bound to the
 * current activity. Each intent getter passes a title, a page name and an extra parameter string.
 */
package com.braroza.webview;

import android.app.Activity;
import android.content.Intent;

import com.braroza.GlobalData;
import com.braroza.guide.Logic;
import com.braroza.guide.R;
import com.braroza.guide.utils.SingleVersionHelper;
import com.braroza.openapi.BraroZaApi2;
import com.braroza.webview.ui.GuideSlidingActivity;

public class GuideApi extends BraroZaApi2 {
	public GuideApi(Activity ac) {
		super(ac);
	}

	/**
	 * Replaces the shared instance when a non-null activity differs from the one it holds, or when
	 * the slot holds another BraroZaApi2 type. With a null activity and an empty slot, it still
	 * creates a GuideApi holding null.
	 */
	public static GuideApi getInstance(Activity ac) {
		Activity oldAc = (m_obj == null ? null : m_obj.m_ac);
		
		if(ac!=null && ac!=oldAc){
			m_obj = new GuideApi(ac);
		}

		if (!(m_obj instanceof GuideApi)) {
			m_obj = new GuideApi(ac);
		}
		return (GuideApi) m_obj;
	}



	/**
	 * An extra starting with '?' becomes query parameters before the fragment: page "p" with
	 * "?a=1" gives "...&a=1#!page=p&gameVersion=...". Any other extra, such as "&k=v", goes inside
	 * the fragment right after the page name. A null extra acts as empty.
	 */
	public static String getUrl(String page, String addnExtra, boolean bFullScrean) {
		String url;
		
		String url2 = String.format("file://%s/Guide/www", GlobalData.sApplication.getFilesDir().getPath());
		url2 = String.format("%s/androidIndex.html?appId=%s&channel=%s", url2, GlobalData.m_appId, GlobalData.channel);
		
		//是否全屏
		if(bFullScrean){
			url2 = url2 + "&fullScrean=true";
		}
		
		String strExtra = "";
		if (addnExtra != null) {
			strExtra = addnExtra;
		}

		if (strExtra.indexOf("?") == 0) {
			strExtra = strExtra.substring(1);
			String strTemp = String.format("&%s#!page=%s&gameVersion=%s&sdkVersion=%s", strExtra, page,
					GlobalData.gameVersion,
					GlobalData.sdkVersion);
			url = url2 + strTemp;
		} else {
			String strTemp = String.format("#!page=%s%s&gameVersion=%s&sdkVersion=%s", page, strExtra,
					GlobalData.gameVersion,
					GlobalData.sdkVersion);
			url = url2 + strTemp;
		}
		// Added only when both uid and token are set, and always after the fragment.
		if (GlobalData.getUid() != null && GlobalData.getToken() != null) {
			url = url + String.format("&uid=%s&token=%s", GlobalData.getUid(), GlobalData.getToken());
		}

		return url;
	}

	/**
	 * Shows the native top bar and hides the web one. The extras begin with '&', the form getUrl
	 * places inside the fragment.
	 */
	private Intent getPageIntent(String title, String page, String extra){
		Intent intent = new Intent(m_ac, GuideSlidingActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("page", page);
		intent.putExtra("param", extra);
		intent.putExtra("needAndroidTopBar", true);
		intent.putExtra("needWebTopBar", false);
		
		return intent;
	}
	
	public Intent getAllGameIntent(){
		return getPageIntent("全部攻略", "guide-allgame", "&noCheckLogin=true");
	}
	
	public Intent getMyGameIntent(){
		return getPageIntent("我的游戏攻略", "guide-mygame", "&noCheckLogin=true");
	}

	public Intent getAboutIntent(){
		String appName = GlobalData.sApplication.getString(R.string.ver_name);
		return getPageIntent("关于", "user-about", "&noCheckLogin=true"+"&appName="+appName);
	}
	
	/**
	 * Each flag is appended only when its check passes, so the extra can stay just
	 * "&noCheckLogin=true".
	 */
	public Intent getSettingIntent(){
		String extra = "&noCheckLogin=true";
		
		if(Logic.isNeedGotoMIUISetting()){
			extra += "&popupWindow=1"; 
		}
		
		if(SingleVersionHelper.isSingleVersion(m_ac)){
			extra += "&isSingleVersion=1";
		}
		
		return getPageIntent("设置", "user-setting", extra);
	}

}
