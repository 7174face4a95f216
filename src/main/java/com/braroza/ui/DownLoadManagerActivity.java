/*
 * Shows the download list held by the KalaDownloadServer singleton and lets the user act on each
 * entry. onCreate shows a KalaDialog, fetches the server and calls initView. initView wires the
 * title bar, fills a DownloadAdapter from the server's download and update lists, attaches it to
 * the ListView, dismisses the dialog and registers a listener so each server refresh redraws the
 * list. A tap runs an action chosen by the entry's downloadState, and a long press asks for
 * confirmation before cancelling the task. onDestroy unregisters the listener so the server stops
 * calling back into a finished activity.
 */
package com.braroza.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.braroza.GlobalData;
import com.braroza.R;
import com.braroza.download.KalaDownloader;
import com.braroza.service.KalaDownloadServer;
import com.braroza.ui.adapter.DownloadAdapter;
import com.braroza.universal.data.DownloadInfo;
import com.braroza.universal.utils.SystemUtils;

public class DownLoadManagerActivity extends KalaActivity {

	private DownloadAdapter mDownloadAdapter;
	public ListView mListView;
	private ImageButton back;
	private ImageButton backToGame;

	private Button goTogame;

	private View mEmptyView;
	/**
	 * Obtained in onCreate; initView uses it without a null check, while onResume and onDestroy
	 * guard against null.
	 */
	public KalaDownloadServer mKds;
	/**
	 * Covers only setup: shown at the start of onCreate, dismissed at the end of initView, and
	 * dismissed again in onDestroy if still showing.
	 */
	private KalaDialog mKalaDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.braroza_download_manager);
		mKalaDialog = new KalaDialog(this);
		mKalaDialog.show();
		mKds = KalaDownloadServer.getInstance();
		initView();
	}

	@Override
	protected void onResume() {
		// Reloads both lists from the server only while the ListView is GONE; a visible list is
		// kept current by the refresh listener instead.
		if (mKds != null && mListView.getVisibility() == View.GONE) {
			mDownloadAdapter.setDownloadInfos(mKds.getDownloadInfos(null), mKds.getUpdateInfos(null));
		}
		super.onResume();
	}

	/**
	 * Each refresh redraws the whole list rather than only the entry passed in.
	 */
	private KalaDownloader.KalaDownloadListerner listerner = new KalaDownloader.KalaDownloadListerner() {

		@Override
		public void onRefresh(DownloadInfo info) {
			mDownloadAdapter.notifyDataSetChanged();
		}

	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			DownloadInfo info = mDownloadAdapter.getItem(position);
			if (info != null) {

				// act on the item according to its download state
				switch (info.downloadState) {
					case 0:
						mKds.pauseDownloadTask(info.gameId);
						break;
					case 2:
						mKds.restarDownloadTask(DownLoadManagerActivity.this, info.gameId);
						break;
					case 3:
						SystemUtils.instatllApp(DownLoadManagerActivity.this, info.url, info.gameId);
						break;
					case 5:
						SystemUtils.openGameApp(DownLoadManagerActivity.this, info.packageName,info.gameId);
						break;
					default:
						break;
				}
			}

		}

	};

	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			DownloadInfo info = mDownloadAdapter.getItem(position);
			if (info != null) {
				showConfirmExit(info);
			}
			// Returning true consumes the long press, so the item click listener does not also
			// fire for the same gesture.
			return true;
		}

	};

	private void initView() {
		View title = findViewById(R.id.braroza_id_in_dm_title);
		back = (ImageButton) title.findViewById(R.id.back_btn);
		back.setOnClickListener(clickListener);
		if (GlobalData.needStatusBar) {
			View barline = findViewById(R.id.braroza_id_status_bar);
			barline.setVisibility(View.VISIBLE);
			// backToGame is assigned only here, so without the status bar it stays null and the
			// click listener's comparison against it never matches.
			backToGame = (ImageButton) title.findViewById(R.id.braroza_id_status_xBtn);
			backToGame.setOnClickListener(clickListener);
		}
		TextView title_tv = (TextView) title.findViewById(R.id.bar_title);
		title_tv.setText("下载管理");
		Button backTogame = (Button) title.findViewById(R.id.edit_btn);
		backTogame.setVisibility(Button.GONE);
		mListView = (ListView) findViewById(R.id.braroza_id_dm_lv_lsit);

		View addGame = findViewById(R.id.braroza_id_in_dm_null);
		goTogame = (Button) addGame.findViewById(R.id.braroza_id_btn_download_empty_btn);
		// The empty-list button is shown and clickable only on the client channel; elsewhere it
		// stays GONE.
		if ("client".equals(GlobalData.channel)) {
			goTogame.setVisibility(Button.VISIBLE);
			goTogame.setOnClickListener(clickListener);
		} else {
			goTogame.setVisibility(Button.GONE);
		}
		mEmptyView = LayoutInflater.from(DownLoadManagerActivity.this).inflate(R.layout.braroza_download_empty_view,
				null);
		mDownloadAdapter = new DownloadAdapter(this);
		mListView.setOnItemLongClickListener(itemLongClickListener);
		mListView.setOnItemClickListener(itemClickListener);
		mDownloadAdapter.setDownloadInfos(mKds.getDownloadInfos(null), mKds.getUpdateInfos(null));
		mListView.setAdapter(mDownloadAdapter);
		dismissKalaDialog();
		// Registered only after the adapter exists, because onRefresh calls notifyDataSetChanged
		// on it.
		mKds.setListerner(listerner);
		System.out.println("下载服务绑定成功");
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == back) {
				finish();
			} else if (v == goTogame) {
				try {
					// The target activity is looked up by name at run time; if the class is absent
					// the exception is only printed and nothing opens.
					Class<?> activity = Class.forName("com.braroza.ui.BraroZaList");
					Intent intent = new Intent(DownLoadManagerActivity.this, activity);
					startActivity(intent);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			} else if (v == backToGame) {
				System.out.println("点击了");
				// Requests the return to the game by broadcast rather than a direct call, so
				// whichever receiver handles this action decides what happens.
				Intent it = new Intent("action_braroza_back_to_game");
				sendBroadcast(it);
			}
		}

	};

	public void showConfirmExit(DownloadInfo info) {
		AlertDialog.Builder bulider = new AlertDialog.Builder(DownLoadManagerActivity.this);
		bulider.setMessage("确定要删除" + info.gameName + "?");
		bulider.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// Only the positive button cancels the task, by gameId; both buttons close the dialog.
		bulider.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (info != null) {
					mKds.cancelDownloadTask(info.gameId);
				}
				dialog.dismiss();
			}
		});
		bulider.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("requestCode=" + requestCode + " resultCode=" + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		if (mKds != null) {
			mKds.removeListerner(listerner);
		}
		dismissKalaDialog();
		super.onDestroy();
	}

	private void dismissKalaDialog() {
		if (mKalaDialog != null && mKalaDialog.isShowing()) {
			mKalaDialog.dismiss();
		}
	}
}
