/*
 * Adds a single bottom button beneath a NormalActivity web page. Subclasses preset the text,
 * target page and event fields, call onCreate with init false, then call initBottomBtn themselves.
 * Any matching intent extras read in onCreate replace the preset values. A click opens another
 * NormalActivity for the target page; when there is no target page, it fires the configured event
 * in the web view.
 */
package com.braroza.webview.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.braroza.R;

public class BottomBtnActivity extends NormalActivity
{
	public Button mBtn;
	protected String mBtnText;
	protected String mBtnIcon;
	protected String mBtnEvent;
	protected String mToPage;
	protected String mToParam;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		onCreate(savedInstanceState, true);
	}

	public void onCreate(Bundle savedInstanceState, boolean init)
	{
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		if(intent.hasExtra("btnText")){
			mBtnText = intent.getStringExtra("btnText");
		}
		if (intent.hasExtra("btnIcon")) {
			mBtnIcon = intent.getStringExtra("btnIcon");
		}
		if (intent.hasExtra("btnEvent")) {
			mBtnEvent = intent.getStringExtra("btnEvent");
		}
		if (intent.hasExtra("toPage")) {
			mToPage = intent.getStringExtra("toPage");
		}
		if (intent.hasExtra("toParam")) {
			mToParam = intent.getStringExtra("toParam");
		}

		// Passing false lets a subclass finish its own setup and then build the button, or replace
		// its click handler.
		if(init)
		    initBottomBtn();
	}
	
	protected void initBottomBtn()
	{
		LayoutInflater flater = LayoutInflater.from(this);
		View bottomView = flater.inflate(R.layout.braroza_bottom_btn_view, null);
		mBtn = (Button) bottomView.findViewById(R.id.braroza_id_btn_bottom_send_content);
		mBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mToPage != null) {
					Intent i = new Intent(BottomBtnActivity.this, NormalActivity.class);
					i.putExtra("page", mToPage);
					// The first click without an explicit parameter copies mParam into mToParam,
					// so later clicks reuse that value even if mParam changes.
					mToParam = (mToParam != null) ? mToParam : mParam;
					i.putExtra("param", mToParam);
					startActivityForResult(i, 0);
				}
				else if (mBtnEvent != null) {
					mNormolWebview.mWebview.execPageEvent(mBtnEvent, null);
				}
			}
		});
		mBtn.setText(mBtnText);
		
		ViewGroup webviewLayout = (ViewGroup) mNormolWebview.findViewById(R.id.braroza_webview_layout);
		webviewLayout.addView(bottomView);
	}
}
