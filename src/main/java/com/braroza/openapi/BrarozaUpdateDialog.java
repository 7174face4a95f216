/*
 * Shows an app update prompt whose title, body and buttons come from the update info. On
 * construction it looks for the APK file named from the update URL: if it exists, both download
 * buttons read as install and state becomes 3. setValue then shows one of two layouts. A forced
 * update gets a single button and cannot be canceled. An optional update gets a cancel button and
 * an upgrade button. Clicks become numeric ids and are passed, with the dialog and info, to the
 * listener given through setOnClickListener. Without a listener, clicks do nothing.
 */
package com.braroza.openapi;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.braroza.R;
import com.braroza.download.KalaDownloader;
import com.braroza.service.MainTaskService;

import java.io.File;

public class BrarozaUpdateDialog extends Dialog {
	private KalaUpdateInfo mUpdateInfo;

	public String appName;
	public String downloadPath;
	
	private OnUpdateDialogClickListener clickListener;
	
	private TextView mTitle;
	private TextView mContent;
	private Button mDelete;
	private Button mStatue;
	private Button mMustDown;
	/**
	 * Stays 0 unless the downloaded file was found, in which case it is 3. Only the value 3 is
	 * ever checked.
	 */
	private int state = 0;
	private View mLinearlayoutNotMust;
	private View mLinearlayoutMust;
	
	private Activity mActivity;

	public BrarozaUpdateDialog(Activity ac){
		this(ac,null);
	}
	
	public BrarozaUpdateDialog(Activity ac, KalaUpdateInfo info) {
		super(ac, R.style.gc_kala_dialog);

		setContentView(R.layout.braroza_update_dialog);

		mUpdateInfo = info;
		mActivity = ac;
		// Before initView: a touch outside also makes the dialog cancelable, which a must update is not.
		this.setCanceledOnTouchOutside(true);
		initView();

		Window window = getWindow();

		WindowManager.LayoutParams wparams = window.getAttributes();

		int width = window.getWindowManager().getDefaultDisplay().getWidth();

		// Integer math multiplies before dividing, so a 1080-pixel display gives 5400 / 6 = 900
		// pixels.
		wparams.width = width * 5 / 6;
		wparams.gravity = Gravity.CENTER;
		window.setAttributes(wparams);
	}

	private void initView() {
		mTitle = (TextView) findViewById(R.id.braroza_id_tv_ud_title);
		mContent = (TextView) findViewById(R.id.braroza_id_tv_ud_content);
		mLinearlayoutNotMust = findViewById(R.id.braroza_id_ll_ud_not_must);
		mLinearlayoutMust= findViewById(R.id.braroza_id_ll_ud_must);


		mMustDown = (Button) findViewById(R.id.braroza_id_btn_ud_must_down);
		mDelete = (Button) findViewById(R.id.braroza_id_btn_ud_cancle);
		mStatue = (Button) findViewById(R.id.braroza_id_btn_ud_ok);

		
		// With no update info there is no path. The button keeps the background-upgrade text, and
		// setValue leaves the title and content as the layout defines them.
		String path = mUpdateInfo != null ? KalaDownloader.getFileName(mUpdateInfo.getApkUrl()) : null;

		if (path != null && new File(path).exists()) {
			mStatue.setText("点击安装");
			mMustDown.setText("点击安装");
			state = 3;
		} else {
			mStatue.setText("后台升级");
		}

		mDelete.setOnClickListener(onClickListener);
		mStatue.setOnClickListener(onClickListener);
		mMustDown.setOnClickListener(onClickListener);
		setValue();
	}
	
	/**
	 * Reads the label through the application-wide package manager. If the package lookup fails,
	 * it returns an empty string, so the title then starts with a space.
	 */
	private String getAppName(){
		String appName = "";
		PackageManager manager = MainTaskService.sApplication.getPackageManager();
		try {
			ApplicationInfo info = manager.getApplicationInfo(mActivity.getPackageName(),
					PackageManager.GET_PERMISSIONS);
			appName = info.loadLabel(manager).toString();
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return appName;
	}

	private void setValue() {
		if(mUpdateInfo != null) {
			String appName = getAppName();
			mTitle.setText(appName + " "+mUpdateInfo.getVersionName() + " 版本更新提示！");
			mContent.setText(mUpdateInfo.getUpdateContent());
			
			if (mUpdateInfo.isMustUpdate()) {
				// The back key cannot close a forced update either, and only the single
				// must-download button is visible.
				this.setCancelable(false);
				mLinearlayoutNotMust.setVisibility(View.GONE);
				mLinearlayoutMust.setVisibility(View.VISIBLE);

				
			} else {
				this.setCancelable(true);
				mLinearlayoutNotMust.setVisibility(View.VISIBLE);
				mLinearlayoutMust.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Ids sent to the listener are 0 for cancel, 1 for background upgrade and 2 for must-download.
	 * Either download button sends 3 instead when the file already exists.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(clickListener != null) {
				if(v  == mDelete) {
					clickListener.onUpdateDialogClick(BrarozaUpdateDialog.this,0,mUpdateInfo);
				} else if (v == mStatue) {
					int id = 1;
					if(state == 3) {
						id = 3;
					}
					clickListener.onUpdateDialogClick(BrarozaUpdateDialog.this,id,mUpdateInfo);
				} else if(v == mMustDown) {
					int id = 2;
					if(state == 3) {
						id = 3;
					}
					clickListener.onUpdateDialogClick(BrarozaUpdateDialog.this,id,mUpdateInfo);
				}
			}
		}
	};

	public void setOnClickListener(OnUpdateDialogClickListener listener) {
		clickListener = listener;
	}
	public interface OnUpdateDialogClickListener {
		public void onUpdateDialogClick(BrarozaUpdateDialog dialog,int id,KalaUpdateInfo info);
	}
}
