/*
 * Screen that loads the friend list once in onCreate and shows it in a ListView with a search box,
 * a letter bar for jumping and an empty-state panel. FriendData delivers results to onResult,
 * which forwards them through ResultHandler, and the handler builds and attaches the adapter.
 * Until that happens mAdapter is null, so search and letter jumps do nothing. Search text becomes
 * the list's text filter, which FriendListAdapter.SearchFilter evaluates. Tapping a row opens
 * ChatMessageList for that friend, while the empty-state button defers to a SwitchToSearchListener
 * set from outside.
 */
package com.braroza.friend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.braroza.R;
import com.braroza.ui.ChatMessageList;

import java.lang.ref.WeakReference;

public class FriendListActivity extends Activity implements SearchEditText.SearchRequest,
        FriendData.FriendResultListener, AdapterView.OnItemClickListener {

    private SearchEditText mSearchEditText;
    private View mClearSearchBtn;
    private ListView mListView;
    private View mEmptyView;
    private FastRollBar mRollBar;
    private TextView mOverlay;
    private OverlayThread mOverlayThread = new OverlayThread();
    private FriendListAdapter mAdapter;
    /**
     * Set through setSwitchSearchListener; while it is null the empty-state button does nothing.
     */
    private SwitchToSearchListener mListener;   
    private ResultHandler mResultHandler;
    FriendData mFriendData = new FriendData();
    
    public interface SwitchToSearchListener {
        public void switchToSearch();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.braroza_friend_list);
        // The handler is created on the main thread and must exist before loadFriends starts a
        // request, because onResult posts to it.
        mResultHandler = new ResultHandler(this);
        initWeigets();
        initEmptyView();
        loadFriends();
    }
    
    private void loadFriends() {
        
        mFriendData.setFriendResultListener(this);
        mFriendData.getFriendList();
    }
    
    public void setSwitchSearchListener(SwitchToSearchListener listener) {
        mListener = listener;
    }

    private void initEmptyView() {
        mEmptyView = findViewById(R.id.braroza_friend_list_empty);
 
            mEmptyView.findViewById(R.id.braroza_id_iv_empty_icon)
                    .setVisibility(View.GONE);
            TextView text1 = (TextView) mEmptyView
                    .findViewById(R.id.braroza_id_tv_empty_text1);
            text1.setText("还没有好友");
            text1.setVisibility(View.VISIBLE);
            
            TextView text2 = (TextView) mEmptyView
                    .findViewById(R.id.braroza_id_tv_empty_text2);
            text2.setText("赶快去找好友吧。");
            text2.setVisibility(View.VISIBLE);
            
            Button button = (Button) mEmptyView
                    .findViewById(R.id.braroza_id_btn_download_empty_btn);
            button.setText("找好友");
            button.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        mListener.switchToSearch();
                    }
                    
                }
            });
        
    }

    private void initWeigets() {
        mSearchEditText = (SearchEditText) findViewById(R.id.braroza_friend_search_box);
        mListView = (ListView) findViewById(R.id.braroza_friend_list_view);
        mClearSearchBtn = findViewById(R.id.braroza_friend_clear_btn);
        mOverlay = (TextView) findViewById(R.id.braroza_friend_list_overlay);
        mRollBar = (FastRollBar) findViewById(R.id.braroza_friend_list_fast_roll_bar);
        mSearchEditText.addClearContentBtn(mClearSearchBtn);
        mRollBar.setOnTouchingLetterChangedListener(new LetterListViewListener());
        // The empty header takes list position 0, so list positions are one higher than adapter
        // indices. onItemClick subtracts 1 to make up for it.
        mListView.addHeaderView(new View(this));
        // This lets setFilterText in onSearchRequest reach the adapter's Filter.
        mListView.setTextFilterEnabled(true);
        mSearchEditText.setSearchRequest(this);
        mListView.setOnItemClickListener(this);
        
    }

    /**
     * Before the first result there is no adapter, so a search is ignored. An empty key removes
     * the filter and shows all friends again.
     */
    @Override
    public void onSearchRequest(String key) {

        if (null != mAdapter) {
            if (TextUtils.isEmpty(key)) {
                mListView.clearTextFilter();
            } else {
                mListView.setFilterText(key);
            }
        }
    }
    
    @Override
    public void onResult(FriendData.FriendResult infos) {
        // Views are not touched here. The result goes to ResultHandler, which applies it on the
        // main thread it was created on.
        Message msg = new Message();
        msg.obj = infos;
        mResultHandler.sendMessage(msg);
    }

    @Override
    public void onError(String cause) {
        Toast.makeText(this, cause, Toast.LENGTH_SHORT).show();
    }
    
    
    @Override
    public void onItemClick(AdapterView<?> arg0, View parent, int position,
            long id) {
        // Example: the first friend row is list position 1, which is adapter index 0. getItem
        // reads the currently filtered list, so this matches what is on screen.
        FriendInfo friend = mAdapter.getItem(position - 1); 
        Intent i = new Intent(this, ChatMessageList.class);
        i.putExtra("uid", friend.uid);
        i.putExtra("nick", friend.nickName);
        startActivity(i);
    }
    
    /**
     * Holds the activity only weakly, so a pending message does not keep a finished screen alive.
     * If the activity has been collected, the result is dropped.
     */
    private static class ResultHandler extends Handler {

        WeakReference<FriendListActivity> ref;

        public ResultHandler(FriendListActivity activity) {
            ref = new WeakReference<FriendListActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            FriendListActivity act = ref.get();
            if (null != act) {
                FriendData.FriendResult result = (FriendData.FriendResult) msg.obj;
                // Each result builds a new adapter over result.infos rather than updating the old
                // one.
                act.mAdapter = new FriendListAdapter(result.infos, act);
                act.mListView.setAdapter(act.mAdapter);
                // The hint carries the total count, for example 12 for a result with 12 friends.
                act.mSearchEditText.setHint("共" + result.infos.size() + "位好友");
                // The empty panel shows only when the result has zero friends.
                if (result.infos.size() > 0) {
                    act.mEmptyView.setVisibility(View.GONE);
                } else {
                    act.mEmptyView.setVisibility(View.VISIBLE);
                }
            }
        }

    }
    
    /**
     * Hides the letter overlay. It runs 500 ms after the last letter touch.
     */
    private class OverlayThread implements Runnable {

        @Override
        public void run() {
            mOverlay.setVisibility(View.GONE);

        }

    }
    
    class LetterListViewListener implements
            FastRollBar.OnTouchingLetterChangedListener {

        @Override
        public void onTouchingLetterChanged(String s) {
            if (null != mAdapter) {
                int index = mAdapter.getCharPos(s);
                if (index != -1) {
                    mListView.setSelection(index);
                    mOverlay.setText(s.toUpperCase());
                    mOverlay.setVisibility(View.VISIBLE);
                    // Removing the pending hide first restarts the 500 ms timer, so the overlay
                    // stays up while the touched letter keeps changing.
                    mOverlay.removeCallbacks(mOverlayThread);
                    mOverlay.postDelayed(mOverlayThread, 500);
                }

            }
        }
    }
    
    

}
