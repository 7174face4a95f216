/*
 * Base list screen for favorites. A subclass supplies the layout, the row views and a loader that
 * runs on a background thread. Each load runs in a new AsyncTask whose result replaces the
 * adapter's list and switches between the list and the empty view. The fragment reloads when the
 * view is created, when refresh() is called, and when an "action_braroza_web" broadcast arrives
 * with page "user-favorite" and method "init". When the fragment is detached, mContext set by
 * setContext stands in for the activity context.
 */
package com.braroza.guide.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.braroza.guide.R;
import com.braroza.webview.GuideApi;

import java.util.Collections;
import java.util.List;

public abstract class AbsFavoriteFragment<T> extends Fragment implements View.OnClickListener{

    BroadcastReceiver mReceiver;
	protected ListView mListView;
     @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Keeping the instance across configuration changes means onCreate and onDestroy run once,
        // so the receiver is not registered a second time.
        setRetainInstance(true);
        registerReceiver();
    }

    protected void registerReceiver() {
        // The null check keeps repeated calls from registering a second receiver while one is
        // held.
        if (null == mReceiver) {
            mReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    String page = intent.getStringExtra("page");
                    String method = intent.getStringExtra("method");
                    if ("user-favorite".equals(page)) {
                        if ("init".equals(method)) {
                            getFvaDatas();
                        }
                    }
                }
            };
            IntentFilter filter = new IntentFilter("action_braroza_web");
            // Registers on the application context, so the receiver outlives no activity;
            // onDestroy unregisters from the application context as well.
            getFragmentContext().getApplicationContext().registerReceiver(mReceiver, filter);
        }
    }

	protected View mEmptyView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutRes(), null);
        mListView = (ListView) view.findViewById(R.id.fav_list);
        mEmptyView = view.findViewById(R.id.fav_empty);
        // The empty view is visible until the first load completes, after which refreshView picks
        // list or empty view.
        mEmptyView.setVisibility(View.VISIBLE);
		gotoMyHasStrategy = view.findViewById(R.id.fav_show_my_game_btn);
		if (gotoMyHasStrategy != null){
			gotoMyHasStrategy.setOnClickListener(this);
		}
        mListView.setAdapter(mAdapter);
        // Each new view starts a load, so a view that is recreated shows fresh data and not only
        // the retained adapter contents.
        getFvaDatas();
        return view;
    }

	private View gotoMyHasStrategy;

    @Override
	public void onClick(View view) {
		if (view == gotoMyHasStrategy){
			Intent i  = new GuideApi(getActivity()).getMyGameIntent();
			Context context = getFragmentContext();
			context.startActivity(i);
		}
	}

	protected Context mContext;

	public void setContext(Context context){
		mContext = context;
	}

	/**
	 * Returns the attached activity if there is one, else the context given to setContext. It
	 * returns null when neither is available.
	 */
	protected Context getFragmentContext(){
		Context c = getActivity();
		if (c != null){
			return c;
		}else{
			return mContext;
		}
	}

	protected LayoutInflater getFragmentLayoutInflater(){
		LayoutInflater inflater = getLayoutInflater(null);
		if (inflater == null){
			inflater = LayoutInflater.from(mContext);
		}
		return inflater;
	}

	private FavoriteAdapter mAdapter = new FavoriteAdapter();

    private class FavoriteAdapter extends BaseAdapter{

        /**
         * Starts as an empty list so getCount is 0 before the first load. resetDatas keeps the
         * given list itself.
         */
        private List<T> mDatas = Collections.emptyList();

        public void resetDatas(List<T> data){
            mDatas = data;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public T getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            T data = getItem(position);
            return getItemView(convertView, data, position);
        }

    }

    private class LoadDataTask extends AsyncTask<Void, Void, List<T>>{

        @Override
        protected List<T> doInBackground(Void... params) {
            return getFavoriteDatas();
        }

        @Override
        protected void onPostExecute(List<T> result) {
            refreshDatas(result);
        }

    }

    private void getFvaDatas(){
    	// A new task is created for each load because an AsyncTask instance can be executed only
    	// once.
    	LoadDataTask task = new LoadDataTask();
    	task.execute();
    }

    public void refresh(){
    	getFvaDatas();
    }

    private void refreshDatas(List<T> datas){
        mAdapter.resetDatas(datas);
        refreshView(datas.size() > 0);
    }

    private void refreshView(boolean displayList){
        if (displayList){
            setVisibilityView(View.VISIBLE, mListView);
            setVisibilityView(View.GONE, mEmptyView);
        }else{
            setVisibilityView(View.VISIBLE, mEmptyView);
            setVisibilityView(View.GONE, mListView);
        }
    }

    private void setVisibilityView(int showOrHide, View v){
        if (v!=null ){
            v.setVisibility(showOrHide);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != mReceiver) {
            Context context = getFragmentContext();
            if (context != null) {
                try {
                    // Unregisters from the application context, matching where registerReceiver
                    // registered it.
                    context.getApplicationContext().unregisterReceiver(mReceiver);
                } catch (IllegalArgumentException e) {
                    // 接收器可能已经注销
                }
            }
            // Clearing the field lets a later registerReceiver call create and register a new
            // receiver.
            mReceiver = null;
        }
		mContext = null;
    }


    /**
     * These abstract methods are package-private, so only subclasses in this package can implement
     * them. getItemView may reuse convertView for recycling.
     */
    abstract View getItemView(View convertView,  T data, int position);
    abstract int getLayoutRes();
    abstract List<T> getFavoriteDatas();
}
