/*
 * Renders friends as rows with an avatar and a nickname, filters them by search text, finds the
 * first row for an index letter and reports when the last row scrolls into view. It keeps two
 * lists: mOriginalDatas is the full set and mDatas is what is shown. SearchFilter builds a new
 * mDatas from mOriginalDatas, while getCount, getItem and getCharPos read mDatas. Tapping an
 * avatar opens a house screen for that friend; row taps are handled by the hosting activity.
 * onScroll does anything only once an OnLastItemVisibleListener is set.
 */
package com.braroza.friend;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.braroza.R;
import com.braroza.universal.utils.ImageLoaderFactory;
import com.braroza.universal.utils.LogUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FriendListAdapter extends BaseAdapter implements Filterable, AbsListView.OnScrollListener {

    /**
     * Both fields start as the same list object, so until a filter result replaces mDatas, changes
     * to one show in the other.
     */
    private List<FriendInfo> mOriginalDatas;
    private List<FriendInfo> mDatas;
    private LayoutInflater mInflater;
    private ImageLoader mLoader;
    private Context mContext;
    private OnLastItemVisibleListener mOnLastItemVisibleListener;
    
    /**
     * Last firstVisibleItem + visibleItemCount value that fired onLastItemVisible; -1 means it has
     * never fired. It stops repeat calls while the end of the list stays in view.
     */
    private int mSavedLastVisibleIndex = -1;

    private AvatarClickListener mListener = new AvatarClickListener();

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    public FriendListAdapter(List<FriendInfo> datas, Context context) {
        mOriginalDatas = datas;
        mDatas = datas;
        mInflater = LayoutInflater.from(context);
        mLoader = ImageLoaderFactory.getInstance().createImageLoader(context);
        mContext = context;

    }

    public final void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        mOnLastItemVisibleListener = listener;
    }
    
    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public FriendInfo getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are inflated once and then reused, and the ViewHolder tag avoids repeating the
        // findViewById lookups on reuse.
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.braroza_friend_list_item,
                    null);
            holder.avatar = (ImageView) convertView
                    .findViewById(R.id.braroza_friend_list_avatar);
            holder.nickName = (TextView) convertView
                    .findViewById(R.id.braroza_friend_list_nick_name);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        FriendInfo f = getItem(position);
        holder.nickName.setText(f.nickName);
        // Resetting to the default portrait means a reused row does not keep the previous friend's
        // picture when the new friend has no valid URL.
        holder.avatar.setImageResource(R.drawable.braroza_default_portrait);
        holder.avatar.setOnClickListener(mListener);
        // Stores the row position for AvatarClickListener, which looks it up in mDatas. After
        // filtering, position 0 is the first filtered friend.
        holder.avatar.setTag(position);
        if (!TextUtils.isEmpty(f.avatar) && URLUtil.isValidUrl(f.avatar)) {
            mLoader.displayImage(f.avatar, holder.avatar);
        }
        // Rows alternate between two backgrounds by position, so positions 0 and 2 share one and 1
        // and 3 share the other.
        if (position % 2 == 0) {
            convertView
                    .setBackgroundResource(R.drawable.braroza_chat_session_item_bg);
        } else {
            convertView
                    .setBackgroundResource(R.drawable.braroza_chat_session_item_bg_1);
        }

        return convertView;
    }
    
    private class AvatarClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Integer pos = (Integer) v.getTag();
            if (null != pos) {
                FriendInfo info = getItem(pos);
                gotoHouse(info.uid);
            }
            
        }

    }

    public static class ViewHolder {
        public ImageView avatar;
        public TextView nickName;
    }

    @Override
    public Filter getFilter() {
        return new SearchFilter();
    }

    private class SearchFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence key) {
            FilterResults fr = new FilterResults();
            // An empty key restores the full original list.
            if (TextUtils.isEmpty(key)) {
                fr.count = mOriginalDatas.size();
                fr.values = mOriginalDatas;
            } else {
                List<FriendInfo> friends = getSearchResult(key.toString());
                fr.count = friends.size();
                fr.values = friends;
            }
            return fr;
        }

        /**
         * Case-sensitive substring match on nickname or pinyin, with null fields treated as empty
         * strings. Example: key "zh" matches pinyin "zhangsan" but not "Zhangsan".
         */
        private List<FriendInfo> getSearchResult(CharSequence key) {
            ArrayList<FriendInfo> friends = new ArrayList<FriendInfo>();

            for (FriendInfo f : mOriginalDatas) {
                String nickName = (TextUtils.isEmpty(f.nickName)) ? "":f.nickName;
                String s = (TextUtils.isEmpty(f.pinyin)) ? "":f.pinyin;
                if (nickName.contains(key) ||s.contains(key)) {
                    friends.add(f);
                }
            }

            return friends;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint,
                FilterResults result) {
            // Only the shown list is replaced. mOriginalDatas stays untouched, so every search
            // starts from all friends.
            mDatas = (List<FriendInfo>) result.values;
            notifyDataSetChanged();
        }
    }
    
    /**
     * Returns the index in the shown list of the first friend whose lower-cased pinyin starts with
     * the lower-cased letter, or -1. Example: pinyins "", "1x", "li", "zhang" and letter "Z" give
     * 3. For "#" the test is that the whole pinyin is not exactly one letter, so an entry like
     * "li" passes.
     */
    public int getCharPos(String s) {
        int index = -1;
        if (!TextUtils.isEmpty(s)) {
            for (int i = 0; i < this.getCount(); i++) {
                FriendInfo f = getItem(i);
                String chat = s.toLowerCase();
                String py = (TextUtils.isEmpty(f.pinyin)) ? "":f.pinyin.toLowerCase();
                if (chat.equals("#")) {
                    if (!py.matches("[a-zA-Z]")) {
                        index = i;
                        break;
                    }
                } else {
                    
                    if (py.startsWith(chat)) {
                        index = i;
                        break;
                    }
                }
            }
        }
            
        return index;
    }
    
    /**
     * Resolves the house screen class by name at run time. An empty uid does nothing, and any
     * failure, such as the class not being found, is only logged.
     */
    private void gotoHouse(String uid) {
        try {
            if (!TextUtils.isEmpty(uid)) {
                Class<?> clazz = Class
                        .forName("com.braroza.ui.MyHouseActivity");
                Intent intent = new Intent(mContext, clazz);
                intent.putExtra("friendId", uid);
                mContext.startActivity(intent);
            }
        } catch (Exception e) {
            LogUtil.e("FriendAdapter", "error", e);
        }
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mOnLastItemVisibleListener != null) {
            // Example: first 10, visible 8 and total 18 give 18, which equals the total, so the
            // end is in view. The listener fires once for 18 and fires again only when that value
            // changes.
            int lastVisibleItemIndex = firstVisibleItem + visibleItemCount;
            // 判断是否滚动到底部  
            if (visibleItemCount > 0 && lastVisibleItemIndex == totalItemCount) {
                if (lastVisibleItemIndex != mSavedLastVisibleIndex) {  
                    mSavedLastVisibleIndex = lastVisibleItemIndex;  
                    // 加载更多功能的代码  
                    mOnLastItemVisibleListener.onLastItemVisible();
                }  
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        
    }
    
    /**
     * Appends to the full list only. mDatas shows the new items only while it is the same object
     * as mOriginalDatas, that is, before a filter result has replaced it.
     */
    public void appendDatas(List<FriendInfo> infos) {
        if (null != infos) {
            mOriginalDatas.addAll(infos);
        }
        notifyDataSetChanged();
    }
    
    /**
     * Clears the shown list in place. Before any filter has run, that is also the full list passed
     * to the constructor.
     */
    public void clear() {
        mDatas.clear();
        notifyDataSetChanged();
    }
    
    public interface PendingViewListener {
        void onShowPendingView();
        void onDismissPendingView();
    }

}
