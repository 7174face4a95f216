/*
 * Builds a web view screen: a top bar, a pull-to-refresh layout wrapping a KLWebView, and a
 * loading view that is removed once a page finishes. Each KLWebView gets per-page settings parsed
 * from a JSON file under the app's files directory. That map is parsed once and kept in a static
 * field shared by all instances.
 */
package com.braroza.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.braroza.GlobalData;
import com.braroza.component.custom.PullToRefreshBase;
import com.braroza.guide.R;
import com.braroza.utils.ui.BrarozaBlueTopbar;
import com.braroza.utils.ui.PullToRefreshLayout;
import com.braroza.utils.ui.WebViewWrap;
import com.braroza.webview.ui.NormalWebview;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuideNormalWebview extends NormalWebview{
	public static final String EXTRA_SEARCH_ENABLE = "search_enable";
	public BrarozaBlueTopbar mTopBar;
	private View mLoadingView;
	public static final String TAG = "GuideNormalWebview";
	
	/**
	 * The fields are set before initView because it reads mEnableRefresh. showLoadingView must
	 * follow initView, since it uses mContentLayout and mWebview.
	 */
	public GuideNormalWebview(Context context, String title, boolean enableRefresh) {
		super(context);

		mContext = context;
		mTitle = title;
		mEnableRefresh = enableRefresh;
		
		initView();
		showLoadingView();

		registerEventReceiver();
	}

	/**
	 * The content layout returned by the pull-to-refresh view must be a WebViewWrap, because it is
	 * cast to one below to receive the web view.
	 */
	protected void initView() {
		View contentView = null;
		contentView = View.inflate(getContext(), R.layout.braroza_pull_to_refresh_tab, null);
		
		mPullToRefreshView = (PullToRefreshLayout) contentView.findViewById(R.id.braroza_woda_pull_to_refresh_layout);
		mContentLayout = mPullToRefreshView.getLayout();
		mTopBar = (BrarozaBlueTopbar) contentView.findViewById(R.id.main_top_bar);
		mTopBar.enableSearchButton(false);

		mPullToRefreshView.setOnRefreshListener(new RefreshListener());
		
		// Pull-down refresh is switched on only when enabled, though the plain listener is
		// attached either way.
		if(mEnableRefresh){
			mPullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		}
		
		mWebview = new KLWebView(getContext());
		mWebview.setConfig("Guide/conf/config.xml");
		mWebview.setPageConfigs(getPageConfigs());
		mWebview.isEmbedInViewPage = true;

		mPullToRefreshView.addView(mWebview, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		((WebViewWrap)mContentLayout).setWebView(mWebview);

		addView(contentView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	//是否允许搜索
	public void enableSearch(boolean enable){
		mTopBar.enableSearchButton(enable);
	}
	
	/**
	 * The loading view is added at index 0 of the content layout.
	 */
	protected void showLoadingView() {
		mContentLayout.setBackgroundColor(getResources().getColor(R.color.main_bg_color));
		mLoadingView = View.inflate(getContext(), R.layout.braroza_woda_loading_layout, null);
		mContentLayout.addView(mLoadingView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		//网页加载完成后隐藏 Loading
		mWebview.setOnPageFinishedListener(new KLWebView.OnPageFinishedListener() {
			@Override
			public void onPageFinished(WebView view, String url) {
				mContentLayout.removeView(mLoadingView);
			}
		});
	}

    public void setTitle(String title) {
		TextView mTopBarTitle = (TextView) findViewById(R.id.bar_title);
        if (mTopBarTitle != null) {
            mTopBarTitle.setText(title);
        }
    }

    /**
     * The back button finishes the screen only when the context is an Activity. The status bar
     * strip is shown only when GlobalData.needStatusBar is set, and clicking it broadcasts
     * "action_braroza_back_to_game".
     */
    public void initTopBar() {
		mTopBar.setVisibility(View.VISIBLE);
        setTitle(mTitle);
		View btnBack = findViewById(R.id.ll_top_bar_left_back);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mContext instanceof Activity){
					Activity activity = (Activity)mContext;
					activity.finish();
				}
			}
		});

        View view = findViewById(R.id.braroza_id_status_bar);
        if(view != null){
            if(GlobalData.needStatusBar){
                view.setVisibility(View.VISIBLE);
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent("action_braroza_back_to_game");
                        getContext().sendBroadcast(intent);
                    }
                });
            }else {
                view.setVisibility(View.GONE);
            }
        }
	}

	/**
	 * Reads Guide/conf/page.cfg line by line, restoring each newline. Returns null on any
	 * IOException, including a missing file.
	 */
	private String readPageConfig() {
		String strPath = String.format("%s/Guide/conf/page.cfg", GlobalData.sApplication.getFilesDir().getPath());
		StringBuffer content = new StringBuffer("");
		try {
			File cfgFile = new File(strPath);
			FileReader fis = new FileReader(cfgFile);
			BufferedReader br = new BufferedReader(fis);
			String tempstr = null;
			while ((tempstr = br.readLine()) != null) {
				content.append(tempstr + "\n");
			}

			fis.close();
			br.close();
			if (content != null) {
				return content.toString();
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Built on first use and then never rebuilt, so a failed or partial parse stays for the rest
	 * of the process.
	 */
	private static HashMap<String, WebPageConfig> mWebPageConfigs;

	private HashMap<String, WebPageConfig> getPageConfigs(){
		int index;
		// The map is assigned before parsing, so on JSON errors it stays empty or partial rather
		// than null.
		if(mWebPageConfigs==null){
			mWebPageConfigs = new HashMap<String, WebPageConfig>(60);

			try {
				String configText = readPageConfig();
				// With no file, the text is "{}", and the map ends up empty.
				JSONObject objPageInfos = new JSONObject(configText != null ? configText : "{}");
				Iterator<String> pageNames = objPageInfos.keys();
				
				while(pageNames.hasNext()){
					String pageName = pageNames.next();
	
					try {
						// Each value is an array of the form [title, allowGuest, allowHistoryback,
						// hasBottomBar, bcgStyle, optional object], e.g. ["News", true, "1",
						// false, "dark", {"k":"v"}]. Any wrong type or a missing one of the first
						// five drops only that page.
						JSONArray arrPageInfo = objPageInfos.getJSONArray(pageName);
						index = 0;
						WebPageConfig pageConfig = new WebPageConfig();
						pageConfig.title = arrPageInfo.getString(index++);														/*标题*/
						pageConfig.allowGuest = arrPageInfo.getBoolean(index++);												/*是否允许游客访问*/
						pageConfig.allowHistoryback = arrPageInfo.getString(index++);											/*是否允许点击后退*/
						pageConfig.hasBottomBar = arrPageInfo.getBoolean(index++);												/*是否有BottomBar*/
						pageConfig.bcgStyle = arrPageInfo.getString(index++);													/*背景类*/

						pageConfig.otherItems = new HashMap<String, String>();
						// A sixth element, if present, must be an object. Its values are stored as
						// strings under their keys.
						if(arrPageInfo.length() > index){
							JSONObject otherItems = arrPageInfo.getJSONObject(index);
							Iterator<String> keys = otherItems.keys();
							while(keys.hasNext()){
								String key = keys.next();
								pageConfig.otherItems.put(key, otherItems.getString(key));
							}
						}
						
						mWebPageConfigs.put(pageName, pageConfig);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
	
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		return mWebPageConfigs;
	}
	
	public BrarozaBlueTopbar getTopbar() {
		return mTopBar;
	}
}
