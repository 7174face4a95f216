/*
 * Shows one guide page inside a fragment, either as the window of an activity embedded through a
 * LocalActivityManager (for the page "game-faq_list") or as a GuideNormalWebview that loads a URL
 * built by GuideApi.getUrl. onCreate reads the arguments and creates the manager, and onCreateView
 * then picks one of the two branches from mPage. When the needAppReceiver argument is true, a
 * receiver listens for package installs and removals, fetches the user's game apps and passes the
 * JSON to the page's gc.showMyAppStrategy. onDestroy destroys the embedded activities, unregisters
 * the receiver and destroys the webview.
 */
package com.braroza.webview.ui;

import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.braroza.GlobalData;
import com.braroza.guide.data.SearchData;
import com.braroza.guide.ui.BootupActivity;
import com.braroza.universal.utils.SystemUtils;
import com.braroza.user.AccountData;
import com.braroza.utils.net.AbsResponseListener;
import com.braroza.webview.GuideApi;
import com.braroza.webview.GuideNormalWebview;

import org.json.JSONObject;

public class GuideNormalFragment extends Fragment {
	/**
	 * Argument keys read in onCreate; page picks the branch in onCreateView, and page plus param
	 * feed GuideApi.getUrl.
	 */
	public static final String EXTRA_PAGE = "page";
	public static final String EXTRA_PARAM = "param";
	public static final String EXTRA_NEED_BACK = "need_back";

	protected String mPage;
	protected String mParam = "&noCheckLogin=true";
	protected Boolean mNeedAndroidTopBar = false;
	protected Boolean mNeedWebTopBar = false;
	protected Boolean mNeedAppReceiver = false;
	protected Boolean mNeedBack = false;
	private LocalActivityManager manager;
	protected LinearLayout layout;
	private ViewGroup mRootView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The manager must exist and receive dispatchCreate before onCreateView calls
		// startActivity on it; passing false leaves it out of single-activity mode.
		manager = new LocalActivityManager(getActivity(), false);
		manager.dispatchCreate(savedInstanceState);
		
		mRootView = new LinearLayout(getActivity());
		
		Bundle b = getArguments();
		if (b != null) {

			mPage = b.getString(EXTRA_PAGE);
			mParam = b.getString(EXTRA_PARAM);
			mNeedBack = b.getBoolean(EXTRA_NEED_BACK, false);
			// This flag uses a literal key rather than a constant; when true, the receiver stays
			// registered from here until onDestroy.
			mNeedAppReceiver = b.getBoolean("needAppReceiver", false);
			if (mNeedAppReceiver) {
				registerAppReceiver();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		if ("game-faq_list".equals(mPage)) {
			Intent intent = GuideApi.getInstance(getActivity()).getFAQIntent();
			// Sets the needAndroidTopBar extra to false, so an activity that reads it, as
			// NormalActivity does, skips its native top bar inside this fragment.
			intent.putExtra("needAndroidTopBar", false);
			// mPage doubles as the embedded activity's id within the manager, and the fragment
			// shows that activity's decor view.
			Window w = manager.startActivity(mPage, intent);
			view = w.getDecorView();
		} else {
			String mPageUrl = GuideApi.getUrl(mPage, mParam, GlobalData.needStatusBar);
			
			mNormolWebview = new GuideNormalWebview(getActivity(), "", false);
			mNormolWebview.mWebview.loadUrl(mPageUrl);
			view = mNormolWebview;
		}
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Passing isFinishing lets the manager know whether the host activity is going away for
		// good when it tears down the embedded activities.
		manager.dispatchDestroy(getActivity().isFinishing());
		// Unregistering against the same activity that registered, then clearing the field, keeps
		// a second onDestroy from unregistering twice.
		if (mAppReceiver != null) {
			getActivity().unregisterReceiver(mAppReceiver);
			mAppReceiver = null;
		}

		if (mNormolWebview != null) {
			mNormolWebview.onDestroy();
		}

	}


	private BroadcastReceiver mAppReceiver;

	private GuideNormalWebview mNormolWebview;

	/**
	 * Registers at most once, because a non-null mAppReceiver skips the whole block.
	 */
	private void registerAppReceiver() {
		if (mAppReceiver == null) {
			mAppReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context ctx, Intent intent) {
					SystemUtils.d("GameCenter", intent.getAction() + ", registerAppReceiver onReceive");

					SearchData.getUserGameApp(new AbsResponseListener() {
						@Override
						public void onSuccess(int requestId, JSONObject objResult) {
							SystemUtils.d("GameCenter", "getUserGameApp javascript:gc.showMyAppStrategy.");
							// The && guard makes the JavaScript call do nothing when the loaded
							// page defines no gc.showMyAppStrategy.
							mNormolWebview.mWebview.loadUrl("javascript:gc.showMyAppStrategy && gc.showMyAppStrategy(" + objResult.toString()
									+ ")");
						}
					}, true, null);

				}
			};
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_PACKAGE_ADDED);
			filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
			// Package broadcasts carry package: data URIs, so without this scheme the filter would
			// match none of them.
			filter.addDataScheme("package");
			getActivity().registerReceiver(mAppReceiver, filter);
		}
	}

	/**
	 * Tries the existing session first, and on any error falls back to visitorLogin; on success it
	 * stores the session and starts the FAQ intent under the mPage id.
	 */
	private void checkLogin() {
		AccountData.checkLogin(new AbsResponseListener() {
			@Override
			public void onSuccess(int requestId, JSONObject objResult) {
				BootupActivity.session(objResult);
				Intent intent = GuideApi.getInstance(getActivity()).getFAQIntent();
				Window w = manager.startActivity(mPage, intent);
				w.getDecorView();
			}

			@Override
			public void onError(int requestId, int errorCode, String message, JSONObject objResult) {
				visitorLogin();
			}
		});
	}

	private void visitorLogin() {
		AccountData.visitorLogin(new AbsResponseListener() {
			@Override
			public void onSuccess(int requestId, JSONObject objResult) {
				BootupActivity.session(objResult);
				Intent intent = GuideApi.getInstance(getActivity()).getFAQIntent();
				Window w = manager.startActivity(mPage, intent);
				w.getDecorView();
				// After the visitor session is stored and the FAQ activity started, the root
				// layout is emptied.
				mRootView.removeAllViews();
			}

		});
	}
}
