/*
 * Shows a text notice with an optional image and action button, picking a landscape or portrait
 * layout from the current orientation. initView reads the AnnounceInfo from the intent and hands
 * image loading to AnnouncementData.loadImage. The positive button acts on the notice type and
 * then closes; the negative button and the back key just close. onConfigurationChanged reruns
 * initView, so the whole layout and its contents are rebuilt.
 */
package com.braroza.announcement;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.braroza.R;
import com.braroza.service.KalaDownloadServer;
import com.braroza.service.MainTaskService;
import com.braroza.universal.data.AppInfo;
import com.braroza.universal.utils.SystemUtils;

public class AnnouncementActivity extends Activity {
	
	public static final String PARAM_KEY = "announce_info";

	private AnnounceInfo mAnnounceInfo;

	private KalaDownloadServer mKds;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("GameCenter", "onCreate()");
		
		mKds = MainTaskService.getDownloadService();
		
		initView();
	}
	
	private void initView() {
		
		int screenOrientation = getResources().getConfiguration().orientation;
		
		// Only landscape gets its own layout; every other orientation value, including undefined,
		// uses the portrait one.
		if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(R.layout.braroza_announce_landscape);
		} else {
			setContentView(R.layout.braroza_announce_portrait);
		}
		
		Intent kalaIntent = getIntent();
		// Without this extra the title, content and positive button keep their layout defaults,
		// and the positive button gets no listener.
		if (kalaIntent.hasExtra(PARAM_KEY)) {
			mAnnounceInfo = (AnnounceInfo) kalaIntent.getSerializableExtra(PARAM_KEY) ;
			
			final String imgUrl = mAnnounceInfo.imgUrl;
			ImageView img = (ImageView) findViewById(R.id.image);
			if (TextUtils.isEmpty(imgUrl)) {
				img.setVisibility(View.GONE);
			} else {
				// The loader looks up R.id.image only when the download finishes, so if the layout
				// was rebuilt in the meantime the bitmap lands in the new view.
				AnnouncementData.loadImage(imgUrl, this);
			}
			
			TextView title = (TextView) findViewById(R.id.title);
			title.setText(mAnnounceInfo.title);
			TextView content = (TextView) findViewById(R.id.content);
			content.setText(mAnnounceInfo.content);
			
			Button btn = (Button) findViewById(R.id.positiveButton);
			// An empty button name hides the button, but the listener below is still attached.
			if (TextUtils.isEmpty(mAnnounceInfo.btnName)) {
				btn.setVisibility(View.GONE);
			} else {
				btn.setText(mAnnounceInfo.btnName);
				btn.setVisibility(View.VISIBLE);
			}
			
			btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					// SILENT_DOWNLOAD and ADVERTISEMENT types match neither branch, so for them
					// the button only closes the notice.
					if (mAnnounceInfo.type == AnnounceInfo.OPEN_PAGE) {
						Intent intent = SystemUtils.getTargetIntent(AnnouncementActivity.this, mAnnounceInfo.btnToPage, mAnnounceInfo.btnParam);
						// When the page and parameter cannot be turned into an intent, a toast is
						// shown and the notice still closes below.
						if (intent != null) {
							startActivity(intent);
						} else {
							Toast.makeText(AnnouncementActivity.this.getBaseContext(), "参数无法正常解析，请检查配置参数", Toast.LENGTH_LONG).show();
						}
					} else if (AnnounceInfo.DOWNLOAD == mAnnounceInfo.type) {
						AppInfo info = new AppInfo(mAnnounceInfo.appId, mAnnounceInfo.appSize, mAnnounceInfo.appUrl, mAnnounceInfo.appName,
								mAnnounceInfo.appPackage, mAnnounceInfo.appIcon, "", 0);
								
								//将此请求加入下载队列
								if(mKds != null){
									mKds.addNewDownloadTask(AnnouncementActivity.this, info, 10);
								}
					}
					
					
					// Only CLOSE_ACTIVITY returns its own result code; every other type, including
					// after opening a page, returns ADVERTISEMENT.
					if (AnnounceInfo.CLOSE_ACTIVITY == mAnnounceInfo.type) {
						setResult(AnnounceInfo.CLOSE_ACTIVITY);
						AnnouncementActivity.this.finish();
					} else {
						closeAnnouncement();
					}
					
				}
			});
		}
		
		Button btn = (Button) findViewById(R.id.negativeButton);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				closeAnnouncement();
			}
		});
	}
	
	private void closeAnnouncement() {
		setResult(AnnounceInfo.ADVERTISEMENT);
		
		this.finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.d("GameCenter", "onConfigurationChanged()");
		
		// Rebuilding rereads the intent and starts any image download again, because the new views
		// start empty.
		initView();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key closes with ADVERTISEMENT and the event still goes on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeAnnouncement();
		}
		
		return super.onKeyUp(keyCode, event);
	}
}
