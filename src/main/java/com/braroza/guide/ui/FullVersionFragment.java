/*
 * Shows either a download button or a launch button for the full-version package, depending on
 * whether it is installed. A receiver for package added and removed broadcasts re-runs refreshBtn,
 * so the visible button follows installs and uninstalls until onDestroy unregisters it.
 * Downloading checks connectivity first: on Wi-Fi the download URL opens directly, on other
 * networks the user confirms first, and with no network a toast is shown.
 */
package com.braroza.guide.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.braroza.guide.R;
import com.braroza.guide.data.ConfigurationData;
import com.braroza.guide.utils.ScanHelper;
import com.braroza.guide.utils.SingleVersionHelper;
import com.braroza.universal.utils.SystemUtils;
import com.braroza.utils.ui.GuideBaseUI;

public class FullVersionFragment extends Fragment implements
		View.OnClickListener {

	ImageView downloadBtn;
	ImageView startBtn;
	BroadcastReceiver mAppReceiver;
	private boolean isDownloading = false; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered for the fragment's whole lifetime and unregistered in onDestroy. The null
		// check keeps it to a single registration. ScanHelper is made first, so its receiver
		// updates the package list before this one reads it.
		ScanHelper.getInstance(getActivity());
		registerAppReceiver();
	}
	
	/**
	 * The "package" data scheme is required because package broadcasts carry a package URI. An
	 * IntentFilter with no scheme would not match them.
	 */
	private void registerAppReceiver() {
		if(null == mAppReceiver) {
			mAppReceiver = new BroadcastReceiver() {
				
				@Override
				public void onReceive(Context context, Intent intent) {
					refreshBtn();
				}
			};
			
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_PACKAGE_ADDED);
			filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
			filter.addDataScheme("package");
			
			getActivity().registerReceiver(mAppReceiver, filter);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.woda_fullversion_fragment_layout,
				container, false);
		downloadBtn = (ImageView) view.findViewById(R.id.download_btn);
		startBtn = (ImageView) view.findViewById(R.id.start_btn);
		downloadBtn.setOnClickListener(this);
		startBtn.setOnClickListener(this);
		refreshBtn();
		
		return view;
	}

	/**
	 * Exactly one of the two buttons is visible after each call. Which one depends only on whether
	 * the configured full-version package is installed.
	 */
	private void refreshBtn() {
		String packageName = ConfigurationData.getFullVersionPackageName();
		boolean exist = ScanHelper.getInstance(getActivity()).isInstalled(packageName);
		if (exist) {
			downloadBtn.setVisibility(View.GONE);
			startBtn.setVisibility(View.VISIBLE);
		} else {
			downloadBtn.setVisibility(View.VISIBLE);
			startBtn.setVisibility(View.GONE);
		}
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(null != mAppReceiver) {
			getActivity().unregisterReceiver(mAppReceiver);
			mAppReceiver = null;
		}
	}

	/**
	 * The pressed background set here is not reset in this class, so the tapped button keeps it.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.download_btn:	
			downloadBtn.setBackgroundResource(R.drawable.woda_download_button_yellow_press_bg);
			downloadFullversion();
			break;
		case R.id.start_btn:
			startBtn.setBackgroundResource(R.drawable.woda_download_button_yellow_press_bg);
			startFullVersion();
			break;

		default:
			break;
		}
	}

	/**
	 * No network shows a warning toast. A network whose subtype is "wifi" downloads at once, and
	 * any other network asks for confirmation first.
	 */
	public void downloadFullversion() {
		boolean netAva = SystemUtils.networkAvailable();
		String netWorkSubType = SystemUtils.getNetworkSubType();
		boolean isWifi = "wifi".equals(netWorkSubType);
		if (netAva) {
			if (isWifi) {
				downloadApk();
			} else {
				showDialog();
			}
		} else {
			Toast.makeText(
					getActivity(),
					getActivity().getResources().getString(
							R.string.network_warning), Toast.LENGTH_SHORT)
					.show();
		}
	}
	
	/**
	 * Only the positive button starts the download. Any other choice just closes the dialog.
	 */
	private void showDialog() {
		GuideBaseUI baseUi = new GuideBaseUI(getActivity());
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which==DialogInterface.BUTTON_POSITIVE){
					downloadApk();
				}
			}
		};
		baseUi.showConfirm("下载完整版", "当前网络不是WIFI，是否继续？", listener);
	}
	
	/**
	 * The URL is opened with ACTION_VIEW, so whichever app handles that URI performs the download.
	 */
	private void downloadApk() {
		String url = SingleVersionHelper.getDownloadUrl();
		Uri uri = Uri.parse(url);
		Intent downloadIntent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(downloadIntent);
	}

	public void startFullVersion() {
		String packageName = ConfigurationData.getFullVersionPackageName();
		SystemUtils.openApp(getActivity(), packageName);
	}

}
