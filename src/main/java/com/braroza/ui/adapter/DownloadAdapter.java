/*
 * Builds the download manager list in two sections: a "下载" header followed by download rows, then
 * a "升级" header followed by update rows. setDownloadInfos supplies or appends both lists, getCount
 * and getItem map flat positions onto the sections, and getView inflates headers fresh while
 * recycling item rows through a view holder. The context must be a DownLoadManagerActivity,
 * because the adapter toggles that activity's list visibility and sends pause and restart requests
 * to its mKds. Each row's button acts on the item's download state and then refreshes the adapter.
 */
package com.braroza.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.braroza.R;
import com.braroza.ui.DownLoadManagerActivity;
import com.braroza.universal.data.DownloadInfo;
import com.braroza.universal.utils.SystemUtils;

import java.util.List;

public class DownloadAdapter extends BaseAdapter {

	private List<DownloadInfo> mDownloadInfos;
	private List<DownloadInfo> mUpdateInfos;
	
	private Context context;
	/**
	 * Written by getCount: the update header plus the update rows.
	 */
	private int updateAppsNum = 0;
	
	private String titleDownload = "下载";
	private String titleUpdate = "升级";
	public DownloadAdapter(Context context) {
		this.context = context;
	}

	/**
	 * The first call keeps the passed list objects as the adapter's own, so later calls addAll
	 * into them and grow the caller's first lists, with no duplicate check. Each call ends with a
	 * refresh, which also updates the list's visibility.
	 */
	public void setDownloadInfos(List<DownloadInfo> downDown,List<DownloadInfo> updateDown) {
		if(mDownloadInfos ==null){
			mDownloadInfos = downDown;
		}else{			
			mDownloadInfos.addAll(downDown);
		}
		if(mDownloadInfos != null){
			System.out.println("下载的app有"+mDownloadInfos.size());
		}else{			
			System.out.println("下载的app没有");
		}
		if(mUpdateInfos ==null){
			mUpdateInfos = updateDown;
		}else{			
			mUpdateInfos.addAll(updateDown);
		}
		if(mUpdateInfos != null){
			System.out.println("升级的app有"+mUpdateInfos.size());
		}else{			
			System.out.println("升级的app没有");
		}
		notifyDataSetChanged();
	}
	
	@Override
	public void notifyDataSetChanged() {
		// The activity's list is shown when either section has rows and hidden otherwise, before
		// the normal refresh runs.
		if(mDownloadInfos != null && !mDownloadInfos.isEmpty() || mUpdateInfos != null && !mUpdateInfos.isEmpty() ){
			((DownLoadManagerActivity) context).mListView.setVisibility(View.VISIBLE);
		}else{			
			((DownLoadManagerActivity) context).mListView.setVisibility(View.GONE);
		}
		super.notifyDataSetChanged();
	}

	/**
	 * Both headers are always counted. For example, 3 downloads and 2 updates give updateAppsNum 3
	 * and a count of 3+1+3 = 7, with the update header at position 4. With both lists empty the
	 * count is 2, just the headers.
	 */
	public int getCount() {
		if(mUpdateInfos != null && !mUpdateInfos.isEmpty()){
			updateAppsNum = mUpdateInfos.size()+1;
		}else{
			updateAppsNum = 1;
		}
		
		if(mDownloadInfos != null && !mDownloadInfos.isEmpty() ){
			return mDownloadInfos.size()+1+updateAppsNum;			
		}else{
			return updateAppsNum+1;
		}
	}

	/**
	 * Header positions return null. With 3 downloads, positions 1 to 3 map to download indexes 0
	 * to 2, and position 5 maps to update index 5-3-2 = 0.
	 */
	public DownloadInfo getItem(int position) {
		if (mDownloadInfos == null && mUpdateInfos == null)
			return null;
		if(mDownloadInfos != null){
			if (position <= mDownloadInfos.size()){
				return position == 0 ? null : mDownloadInfos.get(position - 1);
			}else if(mUpdateInfos != null) {
				return position == (mDownloadInfos.size()+1) ? null : mUpdateInfos.get(position - mDownloadInfos.size()- 2);
			}
		}else if(mUpdateInfos != null){
			return position == 0 ? null : mUpdateInfos.get(position-1-1);
		}
		return null;
	}
	

	private static class DownloadViewHolder {
		public ImageView gameIcon;
		public TextView gameName;
		public TextView gameSize;
		public Button gameStatuBtn;

		public ProgressBar gameProgressBar;
		public TextView gameProgress;
	}

	public long getItemId(int position) {
		return position;
	}
	/**
	 * Header rows are inflated on every call and tagged "title". A count of zero shows the
	 * "您还没有…记录" message, and the title reads like "下载(3)".
	 */
	private View getTitleView(int saveCount,String title){
		View view = LayoutInflater.from(context).inflate(R.layout.braroza_download_itme_null, null);
		TextView tv_title = (TextView)view.findViewById(R.id.braroza_id_tv_download_null_title);
		View ll = view.findViewById(R.id.braroza_id_ll_download_null_content);
		if(saveCount>0){
			ll.setVisibility(View.GONE);
		}else{
			TextView tv_content = (TextView)view.findViewById(R.id.braroza_id_tv_download_null_content);
			tv_content.setText("您还没有"+title+"记录");
			ll.setVisibility(View.VISIBLE);
		}
		tv_title.setText(title+"("+saveCount+")");
		view.setTag("title");
		return view;
	}
	
	/**
	 * The "empty" tag is another tag that getView refuses to reuse as an item row.
	 */
	private View getEmptyView(){
		View emptyView = LayoutInflater.from(context).inflate(R.layout.braroza_download_empty_view, null);
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.MATCH_PARENT);
		emptyView.setLayoutParams(lp);
		emptyView.setTag("empty");
		return emptyView;
	}

	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		// The download header sits at position 0. The update header follows the last download row,
		// or sits at position 1 when there are no downloads.
		if(position == 0){
			int saveCount = 0;
			if(mDownloadInfos != null && !mDownloadInfos.isEmpty()){
				saveCount = mDownloadInfos.size();
			}
			View view = getTitleView(saveCount, titleDownload);
			return view;
		}else if(position == (mDownloadInfos == null || mDownloadInfos.isEmpty()?1:mDownloadInfos.size()+1)){
			int count = 0;
			if(mUpdateInfos != null && !mUpdateInfos.isEmpty()){
				count = mUpdateInfos.size();
			}
			View view = getTitleView(count, titleUpdate);
			return view;
		}else{
			// Header views carry String tags rather than a holder, so a recycled header must be
			// replaced by a freshly inflated item row instead of being cast.
			if (convertView == null||"title".equals(convertView.getTag())||"empty".equals(convertView.getTag())) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.braroza_download_item, null);
				holder = new DownloadViewHolder();
				
				holder.gameIcon = (ImageView) convertView
						.findViewById(R.id.braroza_id_iv_di_img);
				holder.gameName = (TextView) convertView
						.findViewById(R.id.braroza_id_tv_di_name);
				holder.gameSize = (TextView) convertView
						.findViewById(R.id.braroza_id_tv_di_size);
				holder.gameProgress = (TextView) convertView
						.findViewById(R.id.braroza_id_tv_di_size_progress);
				holder.gameProgressBar = (ProgressBar) convertView.findViewById(R.id.braroza_id_pb_di_bar);
				holder.gameStatuBtn = (Button) convertView
						.findViewById(R.id.braroza_id_btn_di_download_status);
				convertView.setTag(holder);
			} else {
				holder = (DownloadViewHolder) convertView.getTag();
			}
			// Converts the flat position to a list index. Inside the download section it subtracts
			// 1. In the update section it subtracts the download count and both headers, or just 2
			// when the download section is empty.
			int index = position;
			List<DownloadInfo> InfoList = null;
			if(mDownloadInfos!=null && !mDownloadInfos.isEmpty() && index<=mDownloadInfos.size()){
				index -=1;
				InfoList = mDownloadInfos;
			}else if(mDownloadInfos!=null && !mDownloadInfos.isEmpty()){
				index = position - mDownloadInfos.size() - 2;
				InfoList = mUpdateInfos;
			}else{
				index = position - 2;
				InfoList = mUpdateInfos;
			}
			final DownloadInfo info = InfoList.get(index);
			// Icons whose value starts with "braroza" use the bundled drawable instead of being
			// loaded.
			if(info.gameIcon.startsWith("braroza")){
				holder.gameIcon.setImageResource(R.drawable.braroza_icon_sys_icon);
			}else{
				SystemUtils.setListPortrait(parent, holder.gameIcon, position, info.gameIcon);
			}

			holder.gameName.setText(info.gameName);
			// The percentage comes from float division, e.g. 5 MB of 20 MB gives 25. Sizes are
			// shown in megabytes by dividing bytes by 1024*1024.
			int showPross = (int) (((float) info.completeSize / info.fileSize) * 100);
			String showSize = SystemUtils.formatNum((float) info.completeSize
					/ (1024 * 1024))
					+ "/"
					+ SystemUtils.formatNum((float) info.fileSize
							/ (1024 * 1024)) + "M";

			// Defaults are reset on every bind because the holder is recycled. States 2, 3 and 5
			// swap the drawable or hide the progress views, and without this reset another row
			// would keep that look. States not handled below keep the "下载" label.
			String showStatu = "下载";
			holder.gameProgressBar.setVisibility(holder.gameProgressBar.VISIBLE);
			holder.gameProgress.setVisibility(holder.gameProgress.VISIBLE);
			holder.gameProgressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.braroza_progressbar_download_style));
			holder.gameStatuBtn.setBackgroundResource(R.drawable.braroza_download_btn_status);
			switch (info.downloadState) {
			case 0:
				showStatu = "暂停";
				break;

			case 1:
				showStatu = "等待";
				break;

			case 2:
				holder.gameProgressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.braroza_progressbar_paush_style));
				showStatu = "继续";
				break;

			case 3:
				// A finished download of type 10 is labelled as an install and any other type as
				// an update; both force progress to 100.
				if (info.type == 10) {
					showStatu = "安装";
					showPross = 100;
					showSize = "下载完成,点击安装";
				} else {
					showStatu = "更新";
					showPross = 100;
					showSize = "下载完成,点击更新";
				}
				holder.gameStatuBtn.setBackgroundResource(R.drawable.braroza_download_install_btn_status);
				holder.gameProgressBar.setVisibility(holder.gameProgressBar.GONE);
				holder.gameProgress.setVisibility(holder.gameProgress.GONE);
				break;
			case 5:
				showStatu = "打开";
				showSize = "安装完成,点击打开";
				holder.gameProgressBar.setVisibility(holder.gameProgressBar.GONE);
				holder.gameProgress.setVisibility(holder.gameProgress.GONE);
				break;
			default:
				break;
			}

			holder.gameSize.setText(showSize);
			holder.gameProgress.setText(showPross + "%");
			holder.gameProgressBar.setTag(info.gameId);
			holder.gameProgressBar.setProgress(showPross);
			holder.gameStatuBtn.setText(showStatu);
			// Re-enabled on each bind because the click handler disables the button after a pause
			// or restart request, which blocks repeated taps until the row is rebound.
			holder.gameStatuBtn.setEnabled(true);				
			View.OnClickListener clickListener = new View.OnClickListener() {
				public void onClick(View view) {
					// The state is read at tap time, not bind time. States other than 0, 2, 3 and
					// 5 trigger no action but still refresh the list.
					switch (info.downloadState) {
					case 0://正在下载
						if (view.isEnabled()) {
							((DownLoadManagerActivity) context).mKds.pauseDownloadTask(info.gameId);
							view.setEnabled(false);
						}
						break;

					case 2://暂停下载
						if (view.isEnabled()) {
							((DownLoadManagerActivity) context).mKds
									.restarDownloadTask(context, info.gameId);
							view.setEnabled(false);
						}
						break;

					case 3://下载完成（安装）
						SystemUtils.instatllApp(context, info.url,info.gameId);
						break;

					case 5://打开
						SystemUtils.openGameApp(context, info.packageName,info.gameId);
						break;
					}
					
					notifyDataSetChanged();
				}
			};					
			
			holder.gameStatuBtn.setOnClickListener(clickListener);
		}

		return convertView;
	}
	/**
	 * Shared by all getView calls; each item bind assigns it before use.
	 */
	private DownloadViewHolder holder; 

}
