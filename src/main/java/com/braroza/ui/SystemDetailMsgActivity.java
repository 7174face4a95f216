/*
 * Shows the detail of one system message passed as the serializable extra "system_msg", with
 * "serverTime" used to format its time. initView binds the views and hides the image, and
 * setValuse fills the texts. When the message has an image URL, setValuse loads it through
 * Universal Image Loader with memory and disk caching and then shows it. The back button finishes,
 * while the status-bar button only broadcasts a back-to-game intent.
 */
package com.braroza.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.braroza.GlobalData;
import com.braroza.R;
import com.braroza.universal.data.BbsMessage;
import com.braroza.universal.utils.ImageLoaderFactory;
import com.braroza.universal.utils.SystemUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SystemDetailMsgActivity extends KalaActivity {
	private ImageLoader IL;
	private ImageButton back;
	private ImageButton backToGame;
	private ImageView mIvProtrit;
	private TextView mTvTime;
	private TextView mTvNickName;
	private TextView mTvSubject;
	private TextView mTvContent;
	private ImageView mIvimg;

	private DisplayImageOptions otp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.braroza_sys_detail_item);
		initView();
		Intent intent = getIntent();
		// Without the extra, the layout is shown with its fields left unfilled.
		if (intent.hasExtra("system_msg")) {
			BbsMessage bbsmsg = (BbsMessage) intent.getSerializableExtra(
					"system_msg");
			String serverTime = intent.getStringExtra("serverTime");
			setValuse(bbsmsg, serverTime);
		}
	}

	private void initView() {

		View headView = findViewById(R.id.braroza_id_in_sys_detail_title);
		// The back button and title are looked up inside the header view, so these ids resolve
		// within that header.
		back = (ImageButton) headView.findViewById(R.id.back_btn);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(onClickListener);
		if (GlobalData.needStatusBar) {
			View statueBar = findViewById(R.id.braroza_id_status_bar);
			statueBar.setVisibility(View.VISIBLE);
			backToGame = (ImageButton) findViewById(R.id.braroza_id_status_xBtn);
			backToGame.setOnClickListener(onClickListener);
		}
		TextView tv = (TextView) headView.findViewById(R.id.bar_title);
		tv.setText("消息详情");

		mIvProtrit = (ImageView) findViewById(R.id.braroza_id_iv_sys_detail_item_img);
		mTvTime = (TextView) findViewById(R.id.braroza_id_tv_sys_detail_item_time);
		mTvNickName = (TextView) findViewById(R.id.braroza_id_tv_sys_detail_item_name);
		mTvSubject = (TextView) findViewById(R.id.braroza_id_tv_sys_detail_item_subject);
		mTvContent = (TextView) findViewById(R.id.braroza_id_tv_sys_detail_item_content);
		mIvimg = (ImageView) findViewById(R.id.braroza_id_iv_sys_detail_img);
		// The image stays hidden unless setValuse finds a non-empty URL.
		mIvimg.setVisibility(View.GONE);
	}

	private void setValuse(BbsMessage bbsmsg, String serverTime) {
		// The message time is formatted relative to the server time from the intent.
		mTvTime.setText(SystemUtils.DatetoString(bbsmsg.getMsgTime(),
				serverTime));
		mTvNickName.setText(bbsmsg.getNickName());
		mTvSubject.setText(bbsmsg.getMsgTitle());
		mTvContent.setText(bbsmsg.getMsgBody());

		String url = bbsmsg.getImgUrl();
		// A null or empty URL skips loading and leaves the image view hidden.
		if (!TextUtils.isEmpty(url)) {
			ImageLoader IL = ImageLoaderFactory.getInstance()
					.createImageLoader(this);
			DisplayImageOptions otp = new DisplayImageOptions.Builder()
					.cacheInMemory()
					.cacheOnDisc()
					.showImageForEmptyUri(
							R.drawable.braroza_icon_sys_icon).build();
			IL.displayImage(url, mIvimg, otp);
			mIvimg.setVisibility(View.VISIBLE);
		}
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The view is compared by identity; without the status bar backToGame stays null, so
			// only the back button can match.
			if (v == back) {
				SystemDetailMsgActivity.this.finish();
			}
			if (v == backToGame) {
				// This broadcast does not finish the activity.
				sendBroadcast(new Intent(
						"action_braroza_back_to_game"));
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
