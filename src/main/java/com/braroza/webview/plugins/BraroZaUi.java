/*
 * Lets a web page drive the native Android UI. It hides or shows the soft keyboard, builds list,
 * radio and confirm dialogs, launches gallery, content, list and chat activities, sets the bar
 * title and screen orientation, and shows or hides views. Each method works on the host activity,
 * web view, context and base UI that it inherits from KLPlugin. Dialog choices go back to the page
 * by loading a "javascript:callback(arg)" URL into the same web view, so the callback name must be
 * a function the page defines.
 */
package com.braroza.webview.plugins;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.braroza.R;
import com.braroza.component.Tool;
import com.braroza.openapi.BraroZaApi2;
import com.braroza.ui.ChatMessageList;
import com.braroza.ui.GalleryActivity;
import com.braroza.ui.TabActivity;
import com.braroza.webview.KLWebView;
import com.braroza.webview.ui.BbsContentActivity;
import com.braroza.webview.ui.FaqContentActivity;
import com.braroza.webview.ui.NormalActivity;
import com.braroza.webview.ui.UserEditInfoActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BraroZaUi extends KLPlugin {

	public BraroZaUi(KLWebView webview) {
		super(webview);
	}

	public void hideInput() {
		InputMethodManager im = (InputMethodManager) mActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = mActivity.getCurrentFocus();
		if (focus != null) {
			im.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	public void showInput() {
		InputMethodManager im = (InputMethodManager) mActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		im.showSoftInput(mActivity.getCurrentFocus(), 0);
	}

	/**
	 * Reads optMenuType ("normal" by default), title, callback, value and a data array of {text,
	 * name} rows. Any other menu type, or a missing data array, shows nothing.
	 */
	public void showSelectDialog(String jstring) {
		try {
			JSONObject jsonresult = new JSONObject(jstring);

			String type = jsonresult.optString("optMenuType", "normal");
			String value = jsonresult.optString("value", "null");
			final String callback = jsonresult.optString("callback");
			final JSONArray jsonArray = jsonresult.optJSONArray("data");
			String title = jsonresult.optString("title");
			if ("normal".equals(type)) {
				if (jsonArray != null) {
					// Column 0 holds the text shown in the list, and column 1 holds the name
					// passed to the callback.
					final String[][] item = new String[jsonArray.length()][2];
					String[] texts = new String[jsonArray.length()];
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonItem = jsonArray.optJSONObject(i);
						item[i][0] = jsonItem.optString("text");
						item[i][1] = jsonItem.optString("name");
						texts[i] = item[i][0];
					}
					new AlertDialog.Builder(mActivity)
							.setTitle(title)
							.setItems(texts,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// The name is inserted as raw script text, so a row
											// named 3 with callback pick loads javascript:pick(3).
											String js = String.format(
													"javascript:" + callback
															+ "(%s)",
													item[which][1]);
											mWebview.loadUrl(js);
										}
									}).setNegativeButton("取消", null).show();
				}
			} else if ("radio".equals(type)) {
				if (jsonArray != null) {
					final String[][] items = new String[jsonArray.length()][2];
					String[] texts = new String[jsonArray.length()];
					// The first row is preselected when no row name matches value. If value is
					// absent, it defaults to the text "null".
					int checked = 0;
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonItem = jsonArray.optJSONObject(i);
						items[i][0] = jsonItem.optString("text");
						items[i][1] = jsonItem.optString("name");
						// If several rows share the matching name, the last one is checked.
						if (value != null && value.equals(items[i][1])) {
							checked = i;
						}
						texts[i] = items[i][0];
					}
					new AlertDialog.Builder(mActivity)
							.setTitle(title)
							.setSingleChoiceItems(texts, checked,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											String js = String.format(
													"javascript:" + callback
															+ "(%s)",
													items[which][1]);
											mWebview.loadUrl(js);
											// A single-choice dialog stays open after a click, so
											// it is dismissed here once the callback has been
											// sent.
											dialog.dismiss();
										}
									}).setNegativeButton("取消", null).show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public void startBigImgActivity(String strJson) {

		if (mActivity != null) {
			try {
				JSONObject josn = new JSONObject(strJson);
				// The page's index counts from 1, so 3 becomes 2. A value of 0 or below is passed
				// on unchanged.
				int target = josn.optInt("index", 0);
				if (target > 0)
					target--;
				JSONArray jsonArray = josn.optJSONArray("list");
				String[] imgs = null;
				// A missing or empty list leaves imgs null, and the null array is still put into
				// the intent.
				if (jsonArray != null && !jsonArray.toString().equals("[]")) {
					imgs = new String[jsonArray.length()];
					for (int i = 0; i < jsonArray.length(); i++) {
						// Every list entry must be an object, and its "normal" field supplies the
						// image address.
						imgs[i] = jsonArray.optJSONObject(i)
								.optString("normal");
					}
				}
				Intent intent = new Intent(mActivity, GalleryActivity.class);
				intent.putExtra("imgs", imgs);
				intent.putExtra("target", target);
				mActivity.startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * The page "user-edit_info" opens the profile editor, and any other page opens the generic
	 * page. Both receive page and param and are started with request code 0.
	 */
	public void openActivity(String page, String param) {
		Intent intent = new Intent(mActivity, NormalActivity.class);
		if (page.equals("user-edit_info")) {
			intent = new Intent(mActivity, UserEditInfoActivity.class);
		} else {
			intent = new Intent(mActivity, NormalActivity.class);
		}

		intent.putExtra("page", page);
		intent.putExtra("param", param);

		mActivity.startActivityForResult(intent, 0);

	}

	public void openFaqContentActivity(String page, String param) {
		Intent intent = new Intent(mActivity, FaqContentActivity.class);
		intent.putExtra("param", param);
		mActivity.startActivityForResult(intent, 0);
	}

	public void openBbsListActivity(String page, String param, String title) {
		// The intent comes from the shared BraroZaApi2 instance, and the title and back-button
		// flag are added to it.
		Intent intent = BraroZaApi2.getInstance(mActivity).getBbsIntent();
		intent.putExtra("title", title);
		intent.putExtra("needBackBtn", true);
		mActivity.startActivityForResult(intent, 0);
	}

	public void openBbsContentActivity(String page, String param) {
		Intent intent = new Intent(mActivity, BbsContentActivity.class);
		intent.putExtra("param", param);
		mActivity.startActivityForResult(intent, 0);
	}

	public void confirm(String msg, final String callback, String title,
			String buttonLabels) {
		// The labels are comma separated, so "OK,Cancel" gives a positive "OK" and a negative
		// "Cancel". A single label leaves the cancel label null, and labels after the second are
		// ignored.
		String[] btnLabels = buttonLabels.split(",");
		String cancelLabel = null;
		if (btnLabels.length > 1)
			cancelLabel = btnLabels[1];
		mBaseUi.showConfirm(title, msg, btnLabels[0], cancelLabel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The positive button reports 1 and any other button reports 2, so
						// cancelling calls cb(2).
						int i = which == AlertDialog.BUTTON_POSITIVE ? 1 : 2;
						String js = String.format("javascript:%s(%s)",
								callback, i);
						mWebview.loadUrl(js);
					}
				});
	}

	/**
	 * 设置标题
	 * 
	 * @param title
	 */
	public void setBarTitle(String title) {
		TextView tv = (TextView) mActivity.findViewById(R.id.bar_title);
		if (tv != null) {
			// The title is only set while the bar text is empty, so the first call wins and later
			// calls change nothing.
			String acTitle = (String) tv.getText();
			if (acTitle == null || acTitle.length() == 0) {
				tv.setText(title);
				// The text size is chosen from the title's length.
				Tool.setTitleTextSize(mActivity, tv, title.length());
			}
		}
	}

	/**
	 * 设置为横向
	 */
	public void setLandscape() {
		mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	/**
	 * 设置为竖向
	 */
	public void setPortrait() {
		mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * 设置为传感器控制
	 */
	public void setSensor() {
		mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}

	/**
	 * 关闭刷新
	 */
	public void closeRefresh() {
		// The broadcast carries the web view's current page under "page".
		Intent intent = new Intent("action_braroza_close_refresh");
		intent.putExtra("page", mWebview.getCurPage());
		mContext.sendBroadcast(intent);
	}

	/**
	 * GONE in hideReplyBtn also frees the box's layout space, whereas VISIBLE here restores it.
	 */
	public void showReplyBtn() {
		mActivity.findViewById(R.id.braroza_id_btn_bottom_box).setVisibility(
				View.VISIBLE);
	}

	public void hideReplyBtn() {
		mActivity.findViewById(R.id.braroza_id_btn_bottom_box).setVisibility(
				View.GONE);
	}

	public void updateNewMsgCount(String count) {
	}

	public void updateBbsOrder(String order) {
		SharedPreferences mBbsOrder = mActivity.getSharedPreferences(
				"bbs_order", Context.MODE_PRIVATE);
		// Only "1" stores true, and every other string stores false. commit writes the value
		// before returning.
		boolean b = order.equals("1");
		mBbsOrder.edit().putBoolean("order", b).commit();
	}

	public void setCurrentView(String index) {
		// 切换父级 TabActivity 的当前页
		TabActivity ac = (TabActivity) (mActivity.getParent());
		// index must parse as an integer, and the activity must be hosted inside a TabActivity for
		// the cast to hold.
		int i = Integer.parseInt(index);
		ac.setCurrentView(i);
	}

	public void openSendMsgActivity(String friendId) {
		Intent intent = new Intent(mActivity, ChatMessageList.class);
		intent.putExtra("uid", friendId);
		// The nickname is left empty, so the chat is identified by uid alone.
		intent.putExtra("nick", "");
		mActivity.startActivityForResult(intent, 0);
	}

}
