package com.braroza.friend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.braroza.R;
import com.braroza.ui.ChatMessageList;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public class SearchFriendActivity extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener, FriendData.FriendResultListener,
        FriendListAdapter.OnLastItemVisibleListener {

    private static final int DELAY_TIME = 30000;

    private ListView mListView;

    private Button mSearchBtn;

    private EditText mSearchEditText;

    private FriendData mFriendData = new FriendData();

    private FriendListAdapter mAdapter;

    private FriendDealyHandler mDealyHandler;

    private String mSearchKey;

    private View mFooterView;

    private static final int LAST = 1;

    private static final int LOAD = 2;

    private AtomicBoolean mHasMore = new AtomicBoolean(true);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.braroza_search_friend);
        initWidgets();

        mFriendData.setFriendResultListener(this);

        mDealyHandler = new FriendDealyHandler(this);
    }

    private void initWidgets() {
        mListView = (ListView) findViewById(R.id.braroza_friend_list_view);
        mSearchBtn = (Button) findViewById(R.id.braroza_friend_search_btn);
        mSearchEditText = (EditText) findViewById(R.id.braroza_friend_search_box);

        mListView.addHeaderView(new View(this));

        mFooterView = getFootView();
        mListView.addFooterView(mFooterView, null, false);
        mFooterView.setVisibility(View.GONE);

        mSearchBtn.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        FriendInfo friend = mAdapter.getItem(position - 1);

        Intent i = new Intent(this, ChatMessageList.class);
        i.putExtra("uid", friend.uid);
        i.putExtra("nick", friend.nickName);
        startActivity(i);

    }

    @Override
    public void onClick(View v) {
        if (v == mSearchBtn) {
            mSearchKey = mSearchEditText.getEditableText().toString().trim();
            if (mAdapter != null) {
                mAdapter.clear();
            }

            searchFriend(mSearchKey);
        }

    }

    private void searchFriend(String key) {
        if (!TextUtils.isEmpty(key)) {
            int i = mAdapter == null ? 0 : mAdapter.getCount();
            mFriendData.searchFriend(key, i);

        }
    }

    @Override
    public void onResult(FriendData.FriendResult result) {
        Message msg = new Message();
        msg.obj = result;

        mDealyHandler.sendMessage(msg);
    }

    @Override
    public void onError(String cause) {
        enableFootView(false);
        if (!TextUtils.isEmpty(cause))
            Toast.makeText(this, cause, Toast.LENGTH_SHORT).show();
    }

    private static class FriendDealyHandler extends Handler {

        private WeakReference<SearchFriendActivity> ref;

        public FriendDealyHandler(SearchFriendActivity sfa) {
            ref = new WeakReference<SearchFriendActivity>(sfa);
        }

        @Override
        public void handleMessage(Message msg) {
            SearchFriendActivity sfa = ref.get();
            if (sfa != null) {

                FriendData.FriendResult result = (FriendData.FriendResult) msg.obj;
                sfa.enableFootView(result.hasMore);
                sfa.mHasMore.set(result.hasMore);
                if (sfa.mAdapter == null) {
                    sfa.mAdapter = new FriendListAdapter(result.infos, sfa);
                    sfa.mListView.setAdapter(sfa.mAdapter);
                    sfa.mListView.setOnScrollListener(sfa.mAdapter);
                } else {
                    sfa.mAdapter.appendDatas(result.infos);
                }
            }

        }

    }

    public void enableFootView(boolean hasMore) {
        changeFooterText(hasMore ? LOAD : LAST);

    }

    private View getFootView() {
        if (mFooterView == null) {
            mFooterView = LayoutInflater.from(this).inflate(
                    R.layout.braroza_pull_to_refresh_header, null);
            TextView mSubHeaderText = (TextView) mFooterView
                    .findViewById(R.id.braroza_id_pull_to_refresh_sub_text);
            mSubHeaderText.setVisibility(View.GONE);
            ImageView mHeaderImage = (ImageView) mFooterView
                    .findViewById(R.id.braroza_id_pull_to_refresh_image);
            mHeaderImage.setVisibility(View.GONE);
        }
        return mFooterView;
    }

    private void changeFooterText(int type) {
        TextView mHeaderText = (TextView) mFooterView
                .findViewById(R.id.braroza_id_pull_to_refresh_text);
        ProgressBar mHeaderProgress = (ProgressBar) mFooterView
                .findViewById(R.id.braroza_id_pull_to_refresh_progress);
        mFooterView.setVisibility(View.VISIBLE);
        switch (type) {
        case LAST:
            mHeaderText.setText("已到最后一条");
            mHeaderProgress.setVisibility(View.GONE);
            break;
        case LOAD:
            mHeaderText.setText("正在加载更多");
            mHeaderProgress.setVisibility(View.VISIBLE);
            break;

        default:
            break;
        }

    }

    @Override
    public void onLastItemVisible() {
        boolean hasMore = mHasMore.get();
        enableFootView(hasMore);
        if (hasMore) {
            searchFriend(mSearchKey);
        }
    }
}
