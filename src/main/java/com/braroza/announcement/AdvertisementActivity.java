/*
 * Shows a full-screen image-button advertisement built from an AnnounceInfo passed in the
 * launching intent. onCreate takes the shared download service and then builds the view. The image
 * is fetched on a background AsyncTask through getHttpBitmap and shown on the button once it is
 * decoded. Tapping the image queues the advertised app for download and closes. The close button
 * and the back key also close, and every exit sets the ADVERTISEMENT result.
 */
package com.braroza.announcement;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.braroza.R;
import com.braroza.service.KalaDownloadServer;
import com.braroza.service.MainTaskService;
import com.braroza.universal.data.AppInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class AdvertisementActivity extends Activity {
	
	/**
	 * The caller must put a serializable AnnounceInfo under this key; without it the image button
	 * gets no click listener and only the close button works.
	 */
	public static final String PARAM_KEY = "advertise_info";

	private AnnounceInfo mAnnounceInfo;
	
	private ImageButton imgBtn;

	/**
	 * Taken from MainTaskService in onCreate and possibly null, which is why the click handler
	 * checks it before queuing.
	 */
	private KalaDownloadServer mKds;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("GameCenter", "onCreate()");
		
		mKds = MainTaskService.getDownloadService();
		
		initView();
	}
	
	/**
	 * The URL comes from the captured parameter: execute() is called with no arguments, so
	 * doInBackground ignores its varargs. The download runs off the UI thread and the result is
	 * applied on it.
	 */
	private void loadImage(final String imgUrl) {
		new AsyncTask<String, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(String... params) {
				return getHttpBitmap(imgUrl);
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				super.onPostExecute(result);
				
				// A null bitmap, from a bad URL, an IO error or undecodable data, leaves the
				// button unchanged and only logs.
				if (result != null && imgBtn != null) {
			        BitmapDrawable drawable = new BitmapDrawable(result);
					imgBtn.setBackgroundDrawable(drawable);
					
					imgBtn.setVisibility(View.VISIBLE);
				} else {
					Log.d("GameCenter", "AdvertisementActivity异步加载图片失败！");
				}
			}

		}.execute();
	}
	
	
	private void initView() {
		
		setContentView(R.layout.braroza_advertisement);
		
		Intent kalaIntent = getIntent();
		if (kalaIntent.hasExtra(PARAM_KEY)) {
			mAnnounceInfo = (AnnounceInfo) kalaIntent.getSerializableExtra(PARAM_KEY) ;
			
	        // imgBtn is looked up only inside this branch, so it stays null when the extra is
	        // absent.
	        this.imgBtn = (ImageButton) findViewById(R.id.advertisement);
			
			final String imgUrl = mAnnounceInfo.imgUrl;
			if (TextUtils.isEmpty(imgUrl)) {
				imgBtn.setVisibility(View.GONE);
			} else {
				loadImage(imgUrl);
			}
			
			imgBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Copies the announcement's app fields into a download request; the empty
					// string, the 0 and the 10 below are passed exactly as written.
					AppInfo info = new AppInfo(mAnnounceInfo.appId, mAnnounceInfo.appSize, mAnnounceInfo.appUrl, mAnnounceInfo.appName,
							mAnnounceInfo.appPackage, mAnnounceInfo.appIcon, "", 0);
							
							//将此请求加入下载队列
							if(mKds != null){
								mKds.addNewDownloadTask(AdvertisementActivity.this, info, 10);
							}
					closeAdvertisement();
				}
			});
		}
		
		Button closeBtn = (Button) findViewById(R.id.close);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				closeAdvertisement();
			}
		});
	}
	
	/**
	 * Each way out of this activity goes through here, so the caller always receives ADVERTISEMENT
	 * as the result code.
	 */
	private void closeAdvertisement() {
		setResult(AnnounceInfo.ADVERTISEMENT);
		
		this.finish();
	}
	
	/**
	 * Returns null when the URL is malformed or the stream fails, and BitmapFactory also yields
	 * null for data it cannot decode.
	 */
	private Bitmap getHttpBitmap( String url ) {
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
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Releasing the back key closes with the result set and then still passes the event to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeAdvertisement();
		}
		
		return super.onKeyUp(keyCode, event);
	}
}
