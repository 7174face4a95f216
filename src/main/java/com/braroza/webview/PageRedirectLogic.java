/*
 * Applies per-page UI settings when the web content switches to a named controller. It looks up
 * the controller's WebPageConfig in the web view's mWebPageConfigs, then sets the title, updates a
 * controller history list, and toggles the back button, top bar, edit buttons and pull-to-refresh.
 * historyList must be updated before controlEditButton runs, because that method reads its first
 * entry. An unknown controller or a missing config map changes nothing.
 */
package com.braroza.webview;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braroza.R;
import com.braroza.component.Tool;
import com.braroza.component.custom.PullToRefreshBase;
import com.braroza.universal.utils.SystemUtils;
import com.braroza.webview.ui.NormalWebview;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PageRedirectLogic {

	protected KLWebView mWebview;
	private List<String> historyList = new ArrayList<String>();
	private NormalWebview mWebviewWrapper;

	public PageRedirectLogic(NormalWebview normalWebview) {
		mWebviewWrapper = normalWebview;
		mWebview = normalWebview.mWebview;
	}

	public void redirectPage(String controller) {
		Map<String, WebPageConfig> webPageConfigs = mWebview.mWebPageConfigs;
		if (webPageConfigs == null) {
			return;
		} else {
			WebPageConfig webPageConfig = webPageConfigs.get(controller);
			if (webPageConfig == null) {
				SystemUtils.d("GameCenter",
						"redirectPage(): params webPageConfig is null!", new Object[0]);
				return;
			}

			// 设置标题
			TextView tv = (TextView) mWebviewWrapper.findViewById(R.id.bar_title);
			if (tv != null) {
				tv.setText(webPageConfig.title);
				Tool.setTitleTextSize(mWebviewWrapper.getContext(), tv,
						webPageConfig.title.length());
			}

			// 更新历史记录
			int len = historyList.size();
			// With two or more entries, going to the second-to-last controller pops the last one,
			// and any other controller is not added. With fewer entries the controller is
			// appended. Example: [a,b] then a gives [a]; [a,c] then d leaves [a,c].
			if (len > 1) {
				String prevController = historyList.get(len - 2);
				if (controller.equals(prevController)) {
					historyList.remove(len - 1);
				}
			} else {
				historyList.add(controller);
			}

			// 控制返回按钮的显示
			View backButton = mWebviewWrapper.findViewById(R.id.ll_top_bar_left_back);
			if (backButton != null) {
				// "must" always shows the back button, and "true" shows it only when history holds
				// more than one entry; with "true" and one entry, visibility is left as it was.
				// Any other value resets history to this controller alone and hides the button.
				if (webPageConfig.allowHistoryback.equals("true")
						|| webPageConfig.allowHistoryback.equals("must")) {
					if (historyList.size() > 1
							|| webPageConfig.allowHistoryback.equals("must")) {
						backButton.setVisibility(View.VISIBLE);
					}
				} else {
					historyList = new ArrayList<String>();
					historyList.add(controller);
					backButton.setVisibility(View.GONE);
				}
			}

			Map<String, String> otherConfig = webPageConfig.otherItems;

			controlTopBar(otherConfig);
			controlEditButton(otherConfig);
			controlPullToRefresh(otherConfig);
		}
	}

	/**
	 * editBtn is split on "#": the first label goes to edit_btn and an optional second to
	 * edit_btn1, e.g. "Edit#Done". Without editBtn, both buttons are hidden only when the first
	 * history entry ends with "user-guide"; otherwise they keep their state.
	 */
	private void controlEditButton(Map<String, String> otherConfig) {
		Button editButton = (Button) mWebviewWrapper.findViewById(R.id.edit_btn);
		Button editButton1 = (Button) mWebviewWrapper.findViewById(R.id.edit_btn1);
		String editBtnText = otherConfig.get("editBtn");
		if (editBtnText != null) {
			String[] arr = editBtnText.split("#");
			editButton.setText(arr[0]);
			editButton.setVisibility(View.VISIBLE);
			if (arr.length > 1) {
				editButton1.setText(arr[1]);
				editButton1.setVisibility(View.VISIBLE);
			} else {
				editButton1.setVisibility(View.GONE);
			}
		} else {
			if (historyList.get(0).endsWith("user-guide")) {
				editButton.setVisibility(View.GONE);
				editButton1.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Any noTopBar value, even "false", hides the top bar; only its absence shows the bar.
	 */
	private void controlTopBar(Map<String, String> otherConfig) {
		View contentView = mWebviewWrapper.findViewById(R.id.top_bar);
		String noTopBar = otherConfig.get("noTopBar");
		if (contentView != null) {
			if (noTopBar != null) {
				contentView.setVisibility(View.GONE);
			} else {
				contentView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Only the exact value "true" enables refresh; each pull then runs gc.pullToRefresh() inside
	 * the page.
	 */
	private void controlPullToRefresh(Map<String, String> otherConfig) {
		String pullToRefresh = otherConfig.get("pullToRefresh");
		if (pullToRefresh != null && pullToRefresh.equals("true")) {
			mWebviewWrapper.setRefreshEnable(true);
			mWebviewWrapper
					.setRefreshListener(new NormalWebview.RefreshListener() {
						@Override
						public void onRefresh(
								PullToRefreshBase<LinearLayout> refreshView) {
							String js = String.format(
									"javascript:gc.pullToRefresh()");
							mWebviewWrapper.mWebview.loadUrl(js);
						}
					});
		} else {
			mWebviewWrapper.setRefreshEnable(false);
		}
	}
}
