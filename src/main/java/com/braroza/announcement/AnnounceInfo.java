/*
 * Holds one server notice, filled from JSON by parse and passed between activities as a
 * Serializable intent extra. The type decides which extra fields parse reads: a page target for
 * OPEN_PAGE, app download fields for DOWNLOAD, SILENT_DOWNLOAD and ADVERTISEMENT, and nothing more
 * for CLOSE_ACTIVITY or unknown values.
 */
package com.braroza.announcement;

import com.braroza.utils.net.JsonParser;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AnnounceInfo implements JsonParser, Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Values for type; ADVERTISEMENT and CLOSE_ACTIVITY are also used as activity result codes.
	 */
	public static final int OPEN_PAGE = 0;
	
	public static final int DOWNLOAD = 1;
	
	public static final int SILENT_DOWNLOAD = 2;
	
	public static final int CLOSE_ACTIVITY = 3;
	
	public static final int ADVERTISEMENT = 4;
	
	public int type;
	
	public String title;
	
	public String content;
	
	public String imgUrl;
	
	public String btnName;
	
	public String btnToPage;
	
	public String btnParam;
	
	public int appId;
	
	public String appName;
	
	public String appIcon;
	
	public String appUrl;
	
	public int appSize = 0;

	public String appPackage;
	
	public AnnounceInfo() {
	}

	@Override
	public <T extends JsonParser> T parse(JSONObject json) throws JSONException {
		
		// A missing "type" falls back to DOWNLOAD, and org.json's optString gives "" for missing
		// keys, so these strings end up empty rather than null.
		this.type = json.optInt("type", DOWNLOAD);
		this.title = json.optString("title");
		this.content = json.optString("content");
		this.imgUrl = json.optString("imgUrl");
		this.btnName = json.optString("btnName");
		
		// Fields that belong to other types are not touched, so they keep whatever values they
		// already had.
		switch (type) {
			case OPEN_PAGE: {
				this.btnToPage = json.optString("page");
				this.btnParam = json.optString("param");
				break;
			}
			case DOWNLOAD:
			case SILENT_DOWNLOAD:
			case ADVERTISEMENT: {
				this.appId = json.optInt("appId");
				this.appName = json.optString("cName");
				this.appIcon = json.optString("icon");
				this.appUrl = json.optString("downloadUrl");
				this.appPackage = json.optString("packageName");
				this.appSize = json.optInt("fileSize");
				break;
			}
			case CLOSE_ACTIVITY:
			default:
				break;
		}

		// Unchecked cast: callers must ask for AnnounceInfo or a supertype of it.
		return (T)this;
	}

}
