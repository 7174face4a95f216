/*
 * Shows reply notifications and system messages as rows with a portrait group, nickname, relative
 * time, source app, emotion-rendered body and reply count. The constructor keeps the message list
 * and server time and sets up a cached image loader. getView recycles rows through a holder and
 * fits the portrait group to each message's icons. setServerTime changes the reference time used
 * the next time rows are bound.
 */
package com.braroza.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braroza.R;
import com.braroza.component.EmotionParser;
import com.braroza.universal.data.BbsMessage;
import com.braroza.universal.utils.ImageLoaderFactory;
import com.braroza.universal.utils.SystemUtils;
import com.braroza.utils.ui.BrarozaImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 最新回复 Adapter
 */
public class NotificationAdapter extends BaseAdapter {
	 
	private Context context;
	private ViewHolder holder; 
	private List<BbsMessage> mBbsMessage;
	private String serverTime;
	private EmotionParser mEP;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	 
	public NotificationAdapter(Context context, List<BbsMessage> bbsMsgs,String serverTime) {
		this.context = context;
		this.mBbsMessage = bbsMsgs;
		this.serverTime = serverTime;
		this.mEP = new EmotionParser(context);
		// Images are cached in memory and on disk, and an empty URI shows the default portrait.
		imageLoader = ImageLoaderFactory.getInstance().createImageLoader(context);
		displayOptions = new DisplayImageOptions.Builder()
		.cacheInMemory()
		.cacheOnDisc()
		.showImageForEmptyUri(R.drawable.braroza_default_portrait)
		.build();
	} 
	
	public String getServerTime() {
		return serverTime;
	}

	public void setServerTime(String serverTime) {
		this.serverTime = serverTime;
	}
	 
	public int getCount() {
		return mBbsMessage == null?0:mBbsMessage.size();
	}
	 
	public BbsMessage getItem(int position) {
		return mBbsMessage == null?null:mBbsMessage.get(position);
	} 
	 
	public long getItemId(int position) {
		return position;
	} 
	
	private static class ViewHolder {
		public BrarozaImageView portrait;
		public TextView time;
		public TextView nickName;
		public TextView from;
		public TextView content;
		public TextView replyContent;
		public TextView num;
	}
	
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		// Views this adapter inflates get their ViewHolder tag in the else branch, and the reuse
		// branch relies on that tag.
		if (convertView != null){
			holder = (ViewHolder) convertView.getTag();
		}else{
			convertView = LayoutInflater.from(context).inflate(R.layout.braroza_bbsmsg_item, null);
			holder = new ViewHolder();
			holder.portrait = (BrarozaImageView) convertView.findViewById(R.id.braroza_id_iv_bmi_portrait);

			holder.time = (TextView) convertView.findViewById(R.id.braroza_id_tv_bmi_time);
			holder.nickName = (TextView) convertView.findViewById(R.id.braroza_id_tv_bmi_nickname);
			holder.from = (TextView) convertView.findViewById(R.id.braroza_id_tv_bmi_from);
			holder.content = (TextView) convertView.findViewById(R.id.braroza_id_tv_bmi_content);
			holder.replyContent = (TextView) convertView.findViewById(R.id.braroza_id_tv_bmi_reply_content);
			holder.num = (TextView) convertView.findViewById(R.id.braroza_id_tv_bmi_num);
			convertView.setTag(holder);
		}
		final BbsMessage bbsmsg = mBbsMessage.get(position);
		String[] icons = bbsmsg.getIcons();
		int childCount = holder.portrait.getChildCount();
		int type = bbsmsg.getMsgType();
		// Type 4 (system message) shows one child with the bundled system icon, whatever icons the
		// message carries.
		if(type ==4){
			if(childCount>0){
				holder.portrait.setChildGone(childCount-1);
			}else{
				holder.portrait.addNewView(1);
			}
			holder.portrait.setChildVisible(1);
			ImageView iv = (ImageView)holder.portrait.getChildAt(0);
			iv.setImageResource(R.drawable.braroza_icon_sys_icon);
		}else if(icons != null){
			// The portrait's child count is matched to the number of icons. Extra children are
			// passed to setChildGone, and missing ones are added with addNewView.
			if(childCount > icons.length){
				int size = childCount - icons.length;
				holder.portrait.setChildGone(size);
			}else if(childCount < icons.length){
				int size = icons.length - childCount;
				holder.portrait.addNewView(size);
				holder.portrait.setChildVisible(icons.length);
			}else{			
				holder.portrait.setChildVisible(icons.length);
			}
			// At most four icons are loaded, even if the message has more.
			for(int i=0;i<icons.length && i<4;i++){
				String icon = icons[i];
				ImageView iv = (ImageView)holder.portrait.getChildAt(i);
				imageLoader.displayImage(icon, iv, displayOptions);
			}
			
		}else{
			if(childCount>0){
				holder.portrait.setChildGone(childCount-1);
			}else{				
				holder.portrait.addNewView(1);
			}
			holder.portrait.setChildVisible(1);
			ImageView iv = (ImageView)holder.portrait.getChildAt(0);
			// A null URI makes the image loader show the default portrait configured in the
			// constructor.
			imageLoader.displayImage(null, iv, displayOptions);
		}
		
		// The message time is formatted against serverTime rather than the device clock.
		holder.time.setText(SystemUtils.DatetoString(bbsmsg.getMsgTime(),serverTime));
		holder.nickName.setText(bbsmsg.getNickName());
		holder.content.setText(mEP.replace(bbsmsg.getMsgBody()));
		holder.from.setText(">"+bbsmsg.getAppName());
		// These defaults are restored on every bind because the type 4 branch hides num and from
		// and colours the nickname red. Without this, a recycled row would keep that look.
		holder.from.setVisibility(View.VISIBLE);
		holder.num.setText("" + bbsmsg.getCount());
		holder.num.setVisibility(View.VISIBLE);
		holder.replyContent.setSelected(false);
		holder.nickName.setTextColor(Color.BLACK);
		
		// Unread messages mark the count view as selected.
		if (!bbsmsg.isReaded()) {//如果是未读
			holder.num.setSelected(true);
		}else{
			holder.num.setSelected(false);
		}
		
		switch (type) {
		// 回复我的主题
		case 1:
			holder.replyContent.setText("回复我的主题：" + bbsmsg.getMsgTitle());
			break;
		// 回复我的回帖
		case 2:
			holder.replyContent.setText("回复我的回帖：" + bbsmsg.getMsgTitle());
			break;
		// 回复我参与的主题
		case 3:
			holder.replyContent.setText("回复我参与的主题：" +bbsmsg.getMsgTitle());
			break;
		// 系统消息
		case 4:
			// System messages replace the emotion-rendered body with the title and clear the reply
			// line.
			holder.content.setText(bbsmsg.getMsgTitle());
			holder.replyContent.setText("");
			holder.nickName.setText("系统消息");
			holder.nickName.setTextColor(Color.RED);
			holder.num.setVisibility(View.GONE);
			holder.from.setVisibility(View.GONE);
			break;
		}
		return convertView;
	}
	
}
