/*
 * Fills recycled chat-session rows through a ViewHolder with avatar, nickname, message text,
 * unread badge and a time string, on alternating backgrounds. Avatars come from the image loader
 * only for type-1 sessions with a valid URL, and type-2 sessions show a fixed request icon.
 * Tapping an avatar opens ChatMessageList for that session's user. Sessions can be looked up or
 * removed by message id.
 */
package com.braroza.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braroza.KalaContext;
import com.braroza.R;
import com.braroza.component.EmotionParser;
import com.braroza.ui.ChatMessageList;
import com.braroza.universal.data.ChatSession;
import com.braroza.universal.utils.ImageLoaderFactory;
import com.braroza.universal.utils.SystemUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ChatSessionListAdapter extends ArrayAdapter<ChatSession> {
	
	/**
	 * One formatter is shared by all instances; formatTime renders both the session time and the
	 * current time with this pattern before both go to SystemUtils.DatetoString.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.getDefault());

	private LayoutInflater mInflater;
	private ImageLoader mLoader;
	private Context ctx;
	private AvatarClickListener mAvatarClickListener = new AvatarClickListener();

	public ChatSessionListAdapter(Context context, List<ChatSession> mSessionList) {
		super(context, 0, mSessionList);
		mInflater = LayoutInflater.from(context);
		mLoader = ImageLoaderFactory.getInstance().createImageLoader(context);
		ctx = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.braroza_chat_list_item,
					null);
			holder = new ViewHolder();
			findView(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ChatSession cs = getItem(position);
		String url = cs.getUserAvatar();

		// Reset first, so a recycled row never keeps the previous session's image while the new
		// one loads or when no image applies.
		holder.avatar.setImageResource(R.drawable.braroza_default_portrait);
		if (!TextUtils.isEmpty(url) && URLUtil.isValidUrl(url) && cs.getType() == 1) {
			mLoader.displayImage(cs.getUserAvatar(), holder.avatar);
		}

		// The row's position is stored on the avatar so the one shared click listener can find the
		// matching session.
		holder.avatar.setTag(Integer.valueOf(position));
		holder.avatar.setOnClickListener(mAvatarClickListener);
		
		if (cs.getType() == 2) {
			holder.avatar.setImageResource(R.drawable.braroza_chat_request);
		}

		EmotionParser parser = KalaContext.getInstance().getEmotionParser();
		// Text with smileys goes through the emotion parser; any other text is parsed as HTML.
		if (parser.containsSmiley(cs.getMsgContent())) {
			holder.content.setText(parser.replace(cs.getMsgContent()));
		} else {
			holder.content.setText(Html.fromHtml(cs.getMsgContent()));
		}

		if (cs.getUnReadCount() == 0) {
			holder.count.setVisibility(View.GONE);
		} else {
			holder.count.setVisibility(View.VISIBLE);
			// Counts above 99 are capped: 150 shows "99+", 7 shows "7".
			String s = cs.getUnReadCount() > 99 ? "99+" : ""
					+ cs.getUnReadCount();
			holder.count.setText(s);
		}

		holder.nickName.setText(cs.getNickName());
		
		holder.time.setText(SystemUtils.DatetoString(
				formatTime(cs.getCreatTime()),
				formatTime(System.currentTimeMillis())));

		// Even positions use the first background and odd ones the second, which gives alternating
		// row colours.
		if (position % 2 == 0) {
			convertView.setBackgroundResource(R.drawable.braroza_chat_session_item_bg);
		} else {
			convertView.setBackgroundResource(R.drawable.braroza_chat_session_item_bg_1);
		}
		return convertView;
	}

	private void findView(ViewHolder h, View v) {

		h.avatar = (ImageView) v.findViewById(R.id.chat_list_avatar);
		h.nickName = (TextView) v.findViewById(R.id.chat_list_nick_name);
		h.content = (TextView) v.findViewById(R.id.chat_list_content);
		h.count = (TextView) v.findViewById(R.id.chat_list_count);
		h.time = (TextView) v.findViewById(R.id.chat_list_time);
	}

	public void deleteSession(long id) {
		for (int i = 0; i < this.getCount(); i++) {
			ChatSession s = getItem(i);
			// Every session with that msgId is removed, with a refresh after each removal.
			if (s.getMsgId() == id) {
				remove(s);
				this.notifyDataSetChanged();
			}
		}
	}

	public static class ViewHolder {
		public ImageView avatar;
		public TextView nickName;
		public TextView content;
		public TextView count;
		public TextView time;
	}


	private String formatTime(long time) {
		return sdf.format(new Date(time));
	}
	
	/**
	 * Returns the first session with a matching msgId, or null when none matches.
	 */
	public synchronized ChatSession getSession(long id) {
		ChatSession session = null;
		for (int i = 0; i < this.getCount(); i++) {
			ChatSession cs = getItem(i);
			if (cs.getMsgId() == id) {
				session = cs;
				break;
			}
		}

		return session;
	}
	
	private class AvatarClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The tag holds the row position that getView set when binding.
			int pos = (Integer)v.getTag();
			ChatSession cs = getItem(pos);
			Intent i = new Intent(ctx, ChatMessageList.class);
			i.putExtra("nick", cs.getNickName());
			i.putExtra("uid", cs.getUid());
			// No new-task flag is added, so this relies on ctx being an Activity context.
			ctx.startActivity(i);
		}
	}
}
