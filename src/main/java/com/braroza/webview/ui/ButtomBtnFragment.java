/*
 * Fragment form of the bottom-button screen. It reads the button text, icon, event, target page
 * and target parameters from its arguments and puts the button under the wrapped web view. It
 * returns that wrapper as its view. A click opens a NormalActivity for the target page with the
 * target parameters, or fires the page event when no target page is set.
 */
package com.braroza.webview.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.braroza.R;

public class ButtomBtnFragment extends NormalFragment
{
	public static final String EXTRA_PAGE = "page";
	public static final String EXTRA_PARAM = "param"; // url parameters
	
	public Button mBtn;
	protected String mBtnText;
	protected String mBtnIcon;
	protected String mBtnEvent;
	protected String mToPage;
	protected String mToParam = "&noCheckLogin=true";
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		onCreate(savedInstanceState, true);
	}

	public void onCreate(Bundle savedInstanceState, boolean init)
	{
		super.onCreate(savedInstanceState);

		// Arguments must be present. Each key missing from the bundle becomes null, and that
		// includes toParam, which overwrites the field's default string.
		Bundle bundle = getArguments();
		mBtnText = bundle.getString("btnText");
		mBtnIcon = bundle.getString("btnIcon");
		mBtnEvent = bundle.getString("btnEvent");
		mToPage = bundle.getString("toPage");
		mToParam = bundle.getString("toParam");

		if(init)
		    initBottomBtn();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return mWebviewWrapper;
	}

	protected void initBottomBtn()
	{		
		LayoutInflater flater = LayoutInflater.from(getActivity());
		View bottomView = flater.inflate(R.layout.braroza_bottom_btn_view, null);
		mBtn = (Button) bottomView.findViewById(R.id.braroza_id_btn_bottom_send_content);
		mBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mToPage != null) {
					Intent i = new Intent(getActivity(), NormalActivity.class);
					i.putExtra(EXTRA_PAGE, mToPage);
					i.putExtra(EXTRA_PARAM, mToParam);
					startActivityForResult(i, 0);
				}
				else if (mBtnEvent != null) {
					mWebviewWrapper.mWebview.execPageEvent(mBtnEvent, null);
				}
			}
		});
		mBtn.setText(mBtnText);
		
		ViewGroup webviewLayout = (ViewGroup) mWebviewWrapper.findViewById(R.id.braroza_webview_layout);
		webviewLayout.addView(bottomView);
	}
}
