/*
 * Static helpers for announcements. getAnnounceInfo posts a notice request carrying the device
 * uuid and a trigger type to a fixed endpoint, and the response goes to the caller's listener.
 * loadImage downloads a bitmap on a background task and puts it into the R.id.image view of the
 * given activity, which is how AnnouncementActivity gets its picture.
 */
package com.braroza.announcement;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.braroza.GlobalData;
import com.braroza.R;
import com.braroza.utils.net.AbsResponseListener;
import com.braroza.utils.net.HttpRequestExt;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class AnnouncementData {

	private static final String GET_ANNOUNCE_INFO = "http://api.gamecenter.example/notice/getNotice";
	
	/**
	 * type is sent as the "noticeTrigger" parameter; reading the reply, for example through
	 * AnnounceInfo.parse, is left to the listener.
	 */
	public static void getAnnounceInfo(String type, AbsResponseListener listener) {
		HttpRequestExt http = new HttpRequestExt(GET_ANNOUNCE_INFO);
		http.setParam("uuid", GlobalData.uuid);
		http.setParam("noticeTrigger", type);

		
		http.post(listener);
	}
	
	/**
	 * Returns null on a malformed URL, a failed stream or undecodable data, and the only trace is
	 * a printed stack trace.
	 */
	private static Bitmap getHttpBitmap( String url ) {
		Bitmap bitmap = null;
		InputStream in = null;  
        try {  
            URL picUrl = new URL( url );
            in = picUrl.openStream();
            bitmap = BitmapFactory.decodeStream( in );
            in.close();
        } catch ( MalformedURLException e ) {  
            e.printStackTrace();  
        } catch ( IOException e ) {  
            e.printStackTrace();  
        }
        return bitmap;  
	}
	
	public static void loadImage(final String imgUrl, final Activity ac) {
		new AsyncTask<String, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(String... params) {
				return getHttpBitmap(imgUrl);
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				super.onPostExecute(result);
				
				// The view is found when the task completes, so the activity must have a layout
				// that contains R.id.image at that moment; if it does not, the bitmap is dropped
				// and only a log line is written.
				ImageView img = (ImageView) ac.findViewById(R.id.image);
				if (result != null && img != null) {
					img.setImageBitmap(result);
					img.setVisibility(View.VISIBLE);
				} else {
					Log.d("GameCenter", "AnnouncementActivity异步加载图片失败！");
				}
			}

		}.execute();
	}
}
