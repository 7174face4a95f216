/*
 * Hosts a KLWebView inside a pull-to-refresh layout, under a top bar with a message button that
 * opens NotificationActivity. The constructor inflates the layout and gives the web view a config
 * path and a page-config map. That map is parsed once from page.cfg as JSON and shared by every
 * instance. It then makes the web view visible on page finish and registers a broadcast receiver.
 * The receiver acts on page events and refresh-close requests only when the broadcast names the
 * page currently shown. Owners call initTopBar to show the bar and onStop/onDestroy to pass on
 * lifecycle; onDestroy unregisters the receiver and destroys the web view.
 */
package com.braroza.webview.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braroza.GlobalData;
import com.braroza.R;
import com.braroza.component.custom.PullToRefreshBase;
import com.braroza.ui.NotificationActivity;
import com.braroza.universal.utils.SystemUtils;
import com.braroza.utils.ui.NormalTopbar;
import com.braroza.utils.ui.PullToRefreshLayout;
import com.braroza.utils.ui.WebViewWrap;
import com.braroza.webview.KLWebView;
import com.braroza.webview.WebPageConfig;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 普通页面的webview容器
 */
public class NormalWebview extends LinearLayout {

	public static final String EXTRA_REFRESH_ENABLE = "refresh_enable";
	public static final String EXTRA_LOADING_VIEW_ENABLE = "loading_enable";

	public KLWebView mWebview;
	protected Context mContext;
	protected String mTitle;
	protected String mUrl;
	protected boolean mEnableRefresh;
	// 公共头部
	public NormalTopbar mTopBar;

	protected ViewGroup mContentLayout;
	protected PullToRefreshLayout mPullToRefreshView;
	protected RefreshListener mRefreshListener;
	private BroadcastReceiver mEventReceiver;
	/**
	 * Page configs keyed by page name, static so all instances share them; getPageConfigs fills it
	 * once and nothing clears it.
	 */
	private static HashMap<String, WebPageConfig> mWebPageConfigs;

	/**
	 * Skips initView, so fields stay unset and any method using mWebview or mPullToRefreshView
	 * needs the other constructor.
	 */
	public NormalWebview(Context context) {
		super(context);
	}
	
	public NormalWebview(Context context, String title, boolean enablerefresh) {
		super(context);
		mContext = context;
		mTitle = title;
		mEnableRefresh = enablerefresh;
		// initView must run first because showLoadingView and the receiver both use mWebview,
		// which it assigns.
		initView();
		showLoadingView();
		registerEventReceiver();
	}

	protected void initView() {
		View root = View.inflate(getContext(), R.layout.braroza_normal_webview, null);
		root.setBackgroundColor(0xF2F2F2);
		mPullToRefreshView = (PullToRefreshLayout) root.findViewById(R.id.braroza_woda_pull_to_refresh_layout);
		// The layout returned here is cast to WebViewWrap below, so it must be one or initView
		// throws ClassCastException.
		mContentLayout = mPullToRefreshView.getLayout();
		mTopBar = (NormalTopbar) root.findViewById(R.id.main_top_bar);
		messsageBoxBtn = root.findViewById(R.id.goto_msg);

		// Installs a RefreshListener with an empty onRefresh by default; setRefreshListener
		// replaces it.
		mPullToRefreshView.setOnRefreshListener(new RefreshListener());
		if (mEnableRefresh) {
			mPullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		}
		
		mWebview = (KLWebView) root.findViewById(R.id.braroza_webview);
		mWebview.setConfig("BraroZa/conf/config.xml");
		// Because the map is static, page.cfg is read only when the first instance is built in the
		// process.
		mWebview.setPageConfigs(getPageConfigs());
		((WebViewWrap) mContentLayout).setWebView(mWebview);

		addView(root, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		messsageBoxBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext, NotificationActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(i);
			}
		});
	}

	public void setRefreshEnable(boolean enable) {
		mEnableRefresh = enable;
		// Passing false stores the flag but leaves the current refresh mode as it was.
		if (mEnableRefresh) {
			mPullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		}
	}

	private View messsageBoxBtn;

	public void enableMessageBtn(boolean enable) {
		int i = enable ? View.VISIBLE : View.GONE;
		messsageBoxBtn.setVisibility(i);
	}

	/**
	 * 设置刷新事件回调
	 * 
	 * @param listener
	 */
	public void setRefreshListener(RefreshListener listener) {
		mPullToRefreshView.setOnRefreshListener(listener);
	}

	public void closeRefreshView() {
		mPullToRefreshView.onRefreshComplete();
	}

	protected void showLoadingView() {
		// Makes the web view visible after every finished page load.
		mWebview.setOnPageFinishedListener(new KLWebView.OnPageFinishedListener() {
			@Override
			public void onPageFinished(WebView webView, String url) {
				webView.setVisibility(VISIBLE);
			}
		});
	}

	/**
	 * 设置顶部标题
	 */
	public void setTitle(String title) {
		// Searches this view's hierarchy; if no bar_title view exists the title is skipped.
		TextView mTopBarTitle = (TextView) findViewById(R.id.bar_title);
		if (null != mTopBarTitle) {
			mTopBarTitle.setText(title);
		}
	}

	public void initTopBar() {
		mTopBar.setVisibility(VISIBLE);
		setTitle(mTitle);
		View btnBack = findViewById(R.id.ll_top_bar_left_back);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Result code 2 is set and the screen finished only when the host is an Activity;
				// otherwise the click does nothing.
				if (mContext instanceof Activity) {
					((Activity) mContext).setResult(2);
					((Activity) mContext).finish();
				}
			}
		});

		View bar = findViewById(R.id.braroza_id_status_bar);
		if (null != bar) {
			// The status bar strip is shown and clickable only when GlobalData.needStatusBar is
			// set; a click broadcasts action_braroza_back_to_game.
			if (GlobalData.needStatusBar) {
				bar.setVisibility(View.VISIBLE);
				bar.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						getContext().sendBroadcast(new Intent("action_braroza_back_to_game"));
					}
				});
			} else {
				bar.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 读取（文本）文件中的内容。
	 * 
	 * @param inputStream
	 *            输入流对象
	 * @return 文件中的内容字符串
	 * @throws IOException
	 */
	private String readTextFile(InputStream inputStream) throws IOException {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int len;
		// Copies in 1024-byte chunks until read returns -1, then closes both streams; toString
		// decodes with the platform default charset.
		while ((len = inputStream.read(buf)) != -1) {
			outputStream.write(buf, 0, len);
		}
		outputStream.close();
		inputStream.close();
		return outputStream.toString();
	}

	private String readPageConfig() throws IOException {
		InputStream in = null;
		String fileName = "BraroZa/conf/page.cfg";

		if (!GlobalData.resPath.contains("asset")) {
			String path = String.format("%s/%s", GlobalData.resPath, fileName)
					.replaceAll("file://", "");
			
			StringBuffer sb = new StringBuffer("");
			String s = "";
	        File file = new File(path);
	        FileReader fr = new FileReader(file);
	        BufferedReader br = new BufferedReader(fr);
	        // readLine drops line ends, so each line gets "\n" appended back.
	        while ((s = br.readLine()) != null) {
	            sb.append(s + "\n");
	        }
	        fr.close();
	        br.close();
	        return sb.toString();
		} else {
			in = mContext.getAssets().open(fileName);
			return readTextFile(in);
		}
	}

	private HashMap<String, WebPageConfig> getPageConfigs() {
		if (null == mWebPageConfigs) {
			// Assigned before parsing, so if the file can't be read or isn't a JSON object an
			// empty map stays cached and parsing isn't retried.
			mWebPageConfigs = new HashMap<String, WebPageConfig>(60);

			try {
				JSONObject objPageInfos = new JSONObject(readPageConfig());
				Iterator<String> pageNames = objPageInfos.keys();
				while (pageNames.hasNext()) {
					String pageName = pageNames.next();
					try {
						// Each value is an array read by position: title, allowGuest boolean,
						// allowHistoryback string, hasBottomBar boolean, bcgStyle string, then an
						// optional object of extra string items, e.g. ["Home", true, "1", false,
						// "white", {"k":"v"}].
						JSONArray arrPageInfo = objPageInfos.getJSONArray(pageName);
						WebPageConfig pageConfig = new WebPageConfig();
						int i = 0;
						pageConfig.title = arrPageInfo.getString(i++);
						pageConfig.allowGuest = arrPageInfo.getBoolean(i++);
						pageConfig.allowHistoryback = arrPageInfo.getString(i++);
						pageConfig.hasBottomBar = arrPageInfo.getBoolean(i++);
						pageConfig.bcgStyle = arrPageInfo.getString(i++);
						pageConfig.otherItems = new HashMap<String, String>();
						if (arrPageInfo.length() > i) {
							JSONObject otherItems = arrPageInfo.getJSONObject(i++);
							Iterator<String> keys = otherItems.keys();
							while (keys.hasNext()) {
								String key = keys.next();
								pageConfig.otherItems.put(key, otherItems.getString(key));
							}
						}
						mWebPageConfigs.put(pageName, pageConfig);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mWebPageConfigs;
	}

	protected void registerEventReceiver() {
		// The null check keeps a second call from registering a second receiver.
		if (null == mEventReceiver) {
			mEventReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String curPage = mWebview.getCurPage();
					String page = intent.getStringExtra("page");

					if (intent.getAction().equals("action_braroza_web")) {
						String method = intent.getStringExtra("method");
						String param = intent.getStringExtra("param");
						SystemUtils.d("action:%s, method:%s, param:%s", "action_braroza_web", method, param);
						// Delivered only when the "page" extra equals the web view's current page;
						// a missing extra or no current page drops the event.
						if (null != curPage && curPage.equals(page)) {
							mWebview.execPageEvent(method, param);
						}
					} else if (intent.getAction().equals("action_braroza_close_refresh")) {
						if (null != curPage && curPage.equals(page)) {
							closeRefreshView();
						}
					}
				}
			};
			IntentFilter filter = new IntentFilter("action_braroza_web");
			filter.addAction("action_braroza_close_refresh");
			
			// From API 33 the receiver is registered as not exported, so other apps' broadcasts
			// don't reach it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				mContext.registerReceiver(mEventReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				mContext.registerReceiver(mEventReceiver, filter);
			}
		}
	}

	public void unregisterEventReceiver() {
		if (null != mEventReceiver && null != mContext) {
			mContext.unregisterReceiver(mEventReceiver);
			// Nulling the field makes later calls, including onDestroy, skip a second unregister.
			mEventReceiver = null;
		}
	}

	/**
	 * Refresh callback with an empty onRefresh; subclasses supply the refresh work and call
	 * closeRefreshView when done.
	 */
	public static class RefreshListener implements PullToRefreshBase.OnRefreshListener<LinearLayout> {
		@Override
		public void onRefresh(PullToRefreshBase<LinearLayout> refreshView) {
			
		}
	}

	public void onStop() {
		mWebview.onStop();
	}
	
	public void onDestroy() {
		// Unregisters the same way as unregisterEventReceiver, then removes the pull-to-refresh
		// children before destroying the web view.
		if (null != mEventReceiver) {
			mContext.unregisterReceiver(mEventReceiver);
			mEventReceiver = null;
		}
		mPullToRefreshView.removeAllViews();
		mWebview.destroy();
	}
}
