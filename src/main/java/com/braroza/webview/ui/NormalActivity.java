/*
 * Hosts a single NormalWebview that loads the page named in the launching intent and relays
 * activity results back into that page's JavaScript. onCreate reads the page, param, title and
 * button extras, builds the URL with BraroZaApi2.getUrl, sets the webview as the content view and
 * then applies the back button, the redirect logic and the title. Image picks from the album,
 * camera or forum arrive in onActivityResult and end in a gc callback whose name is stored in the
 * "select_image" preferences. A result code of 2, either received from a child or set on back
 * press, makes the page run its init event again.
 */
package com.braroza.webview.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.braroza.GlobalData;
import com.braroza.R;
import com.braroza.component.BitmapTool;
import com.braroza.openapi.BraroZaApi2;
import com.braroza.ui.KalaActivity;
import com.braroza.ui.SelectImageActivity;
import com.braroza.webview.PageRedirectLogic;
import com.braroza.webview.plugins.BraroZa;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NormalActivity extends KalaActivity {
	

	/**
	 * Intent extra key; when true, the webview's message box button is enabled.
	 */
	public static final String ENABLE_MESSAGE_BOX_BUTTON = "enable_message_box_button";

	protected String mPage;
	/**
	 * Default param used only when the intent has no "param" extra.
	 */
	protected String mParam = "&noCheckLogin=true";
	protected String mTitle;
	protected boolean mNeedBackBtn = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		if (intent.hasExtra("page")) {
			mPage = intent.getStringExtra("page");
		}
		// 这里可以附加特殊的参数为web js提供参数处理
		if (intent.hasExtra("param")) {
			mParam = intent.getStringExtra("param");
		}
		if (intent.hasExtra("title")) {
			mTitle = intent.getStringExtra("title");
		}
		if (intent.hasExtra("needBackBtn")) {
			mNeedBackBtn = intent.getBooleanExtra("needBackBtn", false);
		}
		boolean enableMsgBtn = intent.getBooleanExtra(ENABLE_MESSAGE_BOX_BUTTON, false);
		String url = BraroZaApi2.getUrl(mPage, mParam);
		mNormolWebview = new NormalWebview(this, "", false);
		mNormolWebview.mWebview.loadUrl(url);
		mNormolWebview.enableMessageBtn(enableMsgBtn);
		// The top bar is on by default and is skipped only when a caller passes false, as
		// GuideNormalFragment does for its FAQ intent.
		boolean needAndroidTopBar = intent.getBooleanExtra("needAndroidTopBar", true);
		if(needAndroidTopBar){
			//initialize topbar
			mNormolWebview.initTopBar();
		}
		setContentView(mNormolWebview);
		// Runs after setContentView, so findViewById searches the webview's view tree for the back
		// button.
		controlBackBtn();

		PageRedirectLogic pageLogic = new PageRedirectLogic(mNormolWebview);
		pageLogic.redirectPage(mPage);

		if (mTitle != null) {
			mNormolWebview.setTitle(mTitle);
		}
	}

	private void controlBackBtn() {
		View backBtn = findViewById(R.id.ll_top_bar_left_back);

		if (mNeedBackBtn) {
			backBtn.setVisibility(View.VISIBLE);
		} else {
			backBtn.setVisibility(View.GONE);
		}
	}

	// 返回结果码2，让调用方重新执行页面的init事件
	@Override
	public void onBackPressed() {
		// The result must be set before super.onBackPressed finishes the activity, or the caller
		// would not receive code 2.
		setResult(2);
		super.onBackPressed();
	}

	/**
	 * Request codes; album (10) and camera (11) results chain into SelectImageActivity under code
	 * 15, whose result carries the final image path.
	 */
	public static final int SELECT_IMAGE_ALBUM = 10;
	public static final int SELECT_IMAGE_CAMERA = 11;
	public static final int SELECT_IMAGE_FORUM = 12;
	public static final int SELECT_IMAGE_REQUEST = 15;
	public static final int SELECT_CHARGE_CHANNEL = 16;
	public static final int MOBILE_CARD_PAY = 17;
	

	// 处理ACTIVITY返回事件
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SELECT_IMAGE_ALBUM:
			if (resultCode == RESULT_OK && data != null) {
				Intent intent = new Intent(this, SelectImageActivity.class);
				// Action 2 hands the picked image URI to SelectImageActivity; the camera branch
				// below sends action 1 with no data.
				intent.putExtra("action", 2);
				intent.setData(data.getData());
				startActivityForResult(intent, SELECT_IMAGE_REQUEST);
			} else {
				onSelectImageFail();
			}

			break;
		case SELECT_IMAGE_CAMERA:
			if (resultCode == RESULT_OK) {
				Intent intent = new Intent(this, SelectImageActivity.class);
				intent.putExtra("action", 1);
				startActivityForResult(intent, SELECT_IMAGE_REQUEST);
			} else {
				onSelectImageFail();
			}

			break;
		case SELECT_IMAGE_FORUM:
			if (resultCode == RESULT_OK && data != null) {
				Uri originalUri = null;
				String originalPicPath = null;
				String originaltype = null;
				String compressPicPath = "";
				Bitmap bitmap = null;
				originalUri = (Uri) data.getData();
				originalPicPath = BraroZa.getPicPathByUri(NormalActivity.this, originalUri);
				originaltype = BitmapTool.getTypeFromPath(originalPicPath);

				if (originaltype.equals("image/jpeg")
						|| originaltype.equals("image/png")) { // 判断图片类型，如果是jpg或png就执行压缩转换；gif直接上传。
					// JPEG and PNG images are reloaded within 480 by 800 bounds and written out
					// again as a new JPEG before upload.
					bitmap = BitmapTool.loadResizedBitmap(originalPicPath, 480, 800, true);
					String path = GlobalData.getDownloadDir();
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyyMMdd_HHmmss");
					java.util.Date lastDate = new java.util.Date(System.currentTimeMillis());
					String str = formatter.format(lastDate);
					// The file name is the current time in yyyyMMdd_HHmmss form plus ".jpg",
					// placed in the download directory, so two picks within the same second get
					// the same file name.
					String filePathStr = path + str + ".jpg";
					String filePath = filePathStr;

					BitmapTool.creatJPGFromBitmap(bitmap, filePath); // 生成新的缩略图
					compressPicPath = filePath; // 更新上传图片路径
				} else if (originaltype.equals("image/gif")) {
					compressPicPath = originalPicPath;
				} else {
					Toast.makeText(NormalActivity.this, "不支持这种格式的图片，请重新上传^.^", Toast.LENGTH_LONG).show();
					onSelectImageFail();
					// This break leaves the switch before any success callback, so the page
					// receives only the failure callback.
					break;
				}
				SharedPreferences pref = NormalActivity.this.getSharedPreferences(
						"select_image", Context.MODE_PRIVATE);
				String onSuccess = pref.getString("onSuccess", "onSuccess");
				String js = String.format("javascript:gc." + onSuccess
						+ "('%s');", escapeJsString("file://" + compressPicPath));
				mNormolWebview.mWebview.loadUrl(js);
			} else {
				onSelectImageFail();
			}

			break;
		case SELECT_IMAGE_REQUEST:
			if (resultCode == RESULT_OK) {
				SharedPreferences pref = NormalActivity.this.getSharedPreferences(
						"select_image", Context.MODE_PRIVATE);
				String onSuccess = pref.getString("onSuccess", "onSuccess");
				String imagePath = data.getStringExtra("image_path");
				String js = String.format("javascript:gc." + onSuccess
						+ "('%s');", escapeJsString(imagePath));
				mNormolWebview.mWebview.loadUrl(js);
			} else {
				onSelectImageFail();
			}
		}

		// This check runs for every request code, so any child activity that returns 2 makes the
		// page repeat its init event.
		if (resultCode == 2) {
			mNormolWebview.mWebview.execPageEvent("init", null);
		}
	}

	private static String escapeJsString(String value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\') {
				sb.append("\\\\");
			} else if (c == '\'' || c == '"' || c == '%' || c == '<' || c == '>'
					|| c < 0x20 || c == '\u2028' || c == '\u2029') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Turns an image URI into a file path: file URIs by cutting off the scheme, and other URIs by
	 * reading the media DATA column of the first row the content resolver returns. A null URI, or
	 * a query with no rows, yields null.
	 */
	private static String getPicPathByUri(Context context, Uri uri) {
		String path = null;
		if (uri != null) {
			String scheme = uri.toString();
			// 直接获取URI
			if (scheme.startsWith("file")) {
				path = scheme.substring(7);
			} else {// 经过contentprovider
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor cursor = context.getContentResolver().query(uri, proj, null,
						null, null);
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				if (cursor.moveToFirst()) {
					path = cursor.getString(column_index);
				}
			}
		}
		return path;
	}

	private void onSelectImageFail() {
		SharedPreferences pref = getSharedPreferences(
				"select_image", Context.MODE_PRIVATE);
		String onFail = pref.getString("onFail", "onFail");
		// Calls the page's failure function, named by the "onFail" preference or "onFail" by
		// default, with no arguments.
		String js = String.format("javascript:gc." + onFail + "();");
		mNormolWebview.mWebview.loadUrl(js);
	}

	protected NormalWebview mNormolWebview;

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}


	@Override
	protected void onStop() {
		super.onStop();
		// Forwards the activity's stop and destroy to the webview wrapper so it follows this
		// activity's lifecycle.
		mNormolWebview.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mNormolWebview.onDestroy();
	}

}
