/*
 * Shows two grids of games: a "my game" grid filled from SearchData.getUserGameApp and capped at 8
 * entries, and an "all game" grid filled from an HTTP POST and capped at 20. onCreateView inflates
 * the layout and starts a background thread that issues both requests. Each success callback
 * replaces its list field and posts a message to the static handler, which refreshes the matching
 * adapter, scrolls to the top and hides the matching empty view. Clicking an item saves its
 * GameData and opens GameTabActivity, except that my-game entries without a strategy are reported
 * through SearchData.addUserNeed instead. Clicking a section tag opens an intent built by
 * GuideApi.
 */
package com.braroza.guide.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.braroza.guide.R;
import com.braroza.guide.data.GameData;
import com.braroza.guide.data.SearchData;
import com.braroza.guide.utils.LoadImageAsyncTask;
import com.braroza.guide.utils.SerializableUtils;
import com.braroza.universal.utils.ImageLoaderFactory;
import com.braroza.utils.net.AbsResponseListener;
import com.braroza.utils.net.CacheType;
import com.braroza.utils.net.HttpRequestExt;
import com.braroza.webview.GuideApi;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PageGuideFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener{

    private static final String TAG = "PageGuideFragment";
    
    /**
     * These caps also act as selectors in convertJsonToGameData's switch, so the two values must
     * stay different; any other size passed there yields an empty list.
     */
    private static final int DEFAULT_MYGAME_SIZE = 8;
    private static final int DEFAULT_ALLGAME_SIZE = 20;
    
    private static final String TAG_MY_GAME = "my_game";
    private static final String TAG_ALL_GAME = "all_game";
    
    private ScrollView mRootView;
    private GridView mMyGameGuideGrid;
    private GridView mAllGameGuideGrid;
    private TextView mMyGameGuideTag;
    private TextView mAllGameGuideTag;
    private View localEmptyView;
    private View netEmptyView;
    /**
     * Both lists start empty, so each adapter reports zero items until its callback assigns a new
     * list; the fields are replaced whole rather than filled in place.
     */
    private List<GameData> mAllGameList = new ArrayList<GameData>();
    private List<GameData> mMyGameList = new ArrayList<GameData>();

    private MyGameGuideGridAdapter mMyGameGridAdapter;
    private AllGameGuideGridAdapter mAllGameGridAdapter;
    
    private ImageLoader mLoader;
    private LayoutInflater mInflater;
    private ViewGroup mContainer;
    
    /**
     * Static so the anonymous response listeners can reach it; each onCreate replaces it, so
     * refresh messages go to the most recently created fragment.
     */
    private static Handler mHandler;
    
    /**
     * With LruCache's default sizeOf each entry counts as 1, so the cache holds up to 1000 bitmaps
     * keyed by source string, shared by every instance through the public static field.
     */
    private static final int CACHE_MAX_SIZE = 1000;
    /**
     * Base directory for my-game icons; MyGameGuideGridAdapter appends each icon path minus its
     * first character.
     */
    private static final String IMG_PATH = Environment.getDataDirectory()+"/data/com.braroza.guide/files/Guide/www";
    public static LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(CACHE_MAX_SIZE);

    /**
     * Message codes sent by the load callbacks and dispatched in MyHandler.handleMessage.
     */
    private static final int MSG_REFRESH_UI_MYGAME = 0x0;
    private static final int MSG_REFRESH_UI_ALLGAME = 0x1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before onCreateView starts the loading thread, so the callbacks never find
        // the handler unset; the no-argument Handler binds to this thread's looper, so refreshes
        // run on the UI thread.
        mHandler = new MyHandler(this);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Used only by the all-game adapter to display remote icons.
        mLoader = ImageLoaderFactory.getInstance().createImageLoader(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for findView and for both adapters' getView, which inflate items with this
        // inflater.
        mInflater = inflater;
        mContainer = container;

        // Both requests are started one after the other from this worker thread; their results
        // come back through the listeners, not through this thread.
        new Thread(){
            public void run() {
                loadMyGameData();
                loadAllGameData();
            };
        }.start();
        
        // Returned at once with empty grids; the empty views stay visible until the matching
        // request succeeds.
        return findView();
    }
    
    private View findView() {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        mRootView = (ScrollView) mInflater.inflate(R.layout.guide_page_grid_layout, mContainer, false);
        mMyGameGuideGrid = (GridView) mRootView.findViewById(R.id.my_game_guide_grid);
        mAllGameGuideGrid = (GridView) mRootView.findViewById(R.id.all_game_guide_grid);
        mMyGameGuideTag = (TextView) mRootView.findViewById(R.id.my_game_guide_tag);
        mMyGameGuideTag.setOnClickListener(this);
        mAllGameGuideTag = (TextView) mRootView.findViewById(R.id.all_game_guide_tag);
        mAllGameGuideTag.setOnClickListener(this);
        
        mMyGameGridAdapter = new MyGameGuideGridAdapter();
        mMyGameGuideGrid.setAdapter(mMyGameGridAdapter);
        mMyGameGuideGrid.setTag(TAG_MY_GAME);
        mMyGameGuideGrid.setOnItemClickListener(this);
        
        mAllGameGridAdapter = new AllGameGuideGridAdapter();
        mAllGameGuideGrid.setAdapter(mAllGameGridAdapter);
        mAllGameGuideGrid.setTag(TAG_ALL_GAME);
        mAllGameGuideGrid.setOnItemClickListener(this);
        
        // Hidden only by the handler after a successful load, so a failed request leaves its empty
        // view showing.
        localEmptyView = mRootView.findViewById(R.id.local_empty_view);
        netEmptyView = mRootView.findViewById(R.id.network_empty_view);
        
        return mRootView; 
    }
    
    private void loadMyGameData() {
        // The list is assigned before the message is sent, so the adapter reads the new list when
        // the handler notifies it.
        SearchData.getUserGameApp(new AbsResponseListener(){
            @Override
            public void onSuccess(int requestId, JSONObject objResult) {
                Log.i(TAG, "mygame objResult "+objResult.toString());
                mMyGameList = convertJsonToGameData(objResult, DEFAULT_MYGAME_SIZE);
                mHandler.sendEmptyMessage(MSG_REFRESH_UI_MYGAME);
            }
        }, true);
    }
    
    private void loadAllGameData() {
        // The all-game request is a POST with caching enabled under the fixed key "getAllApps".
        String allGameUrl = "http://game.api.example/strategy/getAllStrategyApp";
        HttpRequestExt request = new HttpRequestExt(allGameUrl);
        request.setCacheType(CacheType.EVERY_REQUEST);
        request.setCacheKey("getAllApps");
        request.post(new AbsResponseListener(){
            @Override
            public void onSuccess(int requestId, JSONObject objResult) {
                // Same pattern as the my-game load: replace mAllGameList first, then post the
                // refresh message.
                Log.i(TAG, "allgame objResult = "+objResult);
                mAllGameList = convertJsonToGameData(objResult, DEFAULT_ALLGAME_SIZE);
                mHandler.sendEmptyMessage(MSG_REFRESH_UI_ALLGAME);
            }
        });
    }
    
    /**
     * Reads the "list" array, returning an empty list if it is missing. size both selects the
     * branch and caps the count: 30 entries with size 20 give the first 20; 5 entries with size 8
     * give 5. An entry that is null or lacks a numeric appId throws inside the try, is logged and
     * skipped, so the result can be shorter than the cap.
     */
    private List<GameData> convertJsonToGameData(JSONObject json, int size) {
        List<GameData> list = new ArrayList<GameData>();
        JSONArray ja = json.optJSONArray("list");
        if (ja == null) {
            return list;
        }
        switch (size) {
            case DEFAULT_MYGAME_SIZE:
                // Clamp the cap to the array length so optJSONObject is never asked past the end.
                if (ja.length() < size) {
                    size = ja.length();
                }
                for(int i = 0; i < size; i++) {
                    JSONObject jo = ja.optJSONObject(i);
                    try {
                        // getInt throws when appId is missing or not numeric; the other fields use
                        // opt* and fall back to empty strings or false.
                        int id = jo.getInt("appId");
                        String label = jo.optString("appName");
                        String packageName = jo.optString("packageName");
                        String icon = jo.optString("icon");
                        String url = jo.optString("strategyUrl");
                        String type = jo.optString("type");
                        // Only the my-game branch reads hasStrategy; onItemClick relies on it to
                        // choose between opening the page and recording a need.
                        boolean hasStrategy = jo.optBoolean("hasStrategy");
                        
                        GameData game = new GameData();
                        game.setId(id);
                        game.setLabel(label);
                        game.setType(type);
                        game.setPackageName(packageName);
                        game.setIconPath(icon);
                        game.setUrl(url);
                        game.setHasStrategy(hasStrategy);
                        list.add(game);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
                
            case DEFAULT_ALLGAME_SIZE:
                if (ja.length() < size) {
                    size = ja.length();
                }
                for(int i = 0; i < size; i++) {
                    // Same mapping as above without hasStrategy, so all-game entries keep
                    // GameData's default for it.
                    JSONObject jo = ja.optJSONObject(i);
                    try {
                        int id = jo.getInt("appId");
                        String label = jo.optString("appName");
                        String packageName = jo.optString("packageName");
                        String icon = jo.optString("icon");
                        String url = jo.optString("strategyUrl");
                        String type = jo.optString("type");
                        
                        GameData game = new GameData();
                        game.setId(id);
                        game.setType(type);
                        game.setLabel(label);
                        game.setPackageName(packageName);
                        game.setIconPath(icon);
                        game.setUrl(url);
                        list.add(game);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
                
            default:
                break;
        }
        
        return list;
    }
    
    /**
     * Uses the shared cache hit directly; on a miss it starts a LoadImageAsyncTask bound to the
     * view.
     */
    private void loadImg(String src, ImageView view) {
        Bitmap bitmap = mCache.get(src);
        if (bitmap == null) {
            LoadImageAsyncTask task = new LoadImageAsyncTask();
            task.setImageView(view);
            task.execute(src);
        } else {
            view.setImageBitmap(bitmap);
        }
    }

    /**
     * Reads mAllGameList on every call, so notifyDataSetChanged after the list field is reassigned
     * shows the new data. getView inflates a fresh item view on each call and ignores convertView.
     */
    class AllGameGuideGridAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return mAllGameList.size();
        }

        @Override
        public GameData getItem(int position) {
            return mAllGameList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GameData data = getItem(position);
            View view = mInflater.inflate(R.layout.page_grid_item_layout, null);
            ImageView image = (ImageView) view.findViewById(R.id.image);
            ImageView hot = (ImageView) view.findViewById(R.id.hot);
            // The icon path goes to the universal image loader, which loads it asynchronously into
            // the view.
            mLoader.displayImage(mAllGameList.get(position).getIconPath(), image);
            TextView text = (TextView) view.findViewById(R.id.text);
            text.setText(mAllGameList.get(position).getLabel());
            // The badge shows only when type equals "hot"; a null or other type hides it.
            hot.setVisibility("hot".equals(data.getType())?View.VISIBLE:View.GONE);
            return view;
        }

    }
    
    /**
     * Same layout as the all-game adapter, but icons are read from local files under IMG_PATH
     * instead of through the image loader.
     */
    class MyGameGuideGridAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return mMyGameList.size();
        }

        @Override
        public GameData getItem(int position) {
            return mMyGameList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = mInflater.inflate(R.layout.page_grid_item_layout, null);
            GameData data = getItem(position);
            ImageView image = (ImageView) view.findViewById(R.id.image);
            ImageView hot = (ImageView) view.findViewById(R.id.hot);
            String icon = mMyGameList.get(position).getIconPath();
            // A null or empty icon leaves the image view with its layout default; otherwise the
            // first character is dropped and the rest is appended to IMG_PATH to form a file URI.
            if (icon != null && icon.length() > 0) {
                String iconPath = IMG_PATH + icon.substring(1);
                Uri uri = Uri.fromFile(new File(iconPath));
                image.setImageURI(uri);
            }
            
            TextView text = (TextView) view.findViewById(R.id.text);
            text.setText(mMyGameList.get(position).getLabel());
            hot.setVisibility("hot".equals(data.getType())?View.VISIBLE:View.GONE);
            return view;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        GameData game = new GameData();
        if (adapterView.getId() == mMyGameGuideGrid.getId()) {
            game = mMyGameList.get(position);
            if (game.isHasStrategy()) {
                openGamePage(game);
            } else {
                SearchData.addUserNeed("" + game.getId(), getActivity());
            }
        }
        
        if (adapterView.getId() == mAllGameGuideGrid.getId()) {
            game = mAllGameList.get(position);
            openGamePage(game);
        }

        
    }
    
    /**
     * The game is serialized under its id before the activity starts; the extras carry url, title,
     * gameId as a string, and packageName.
     */
    private void openGamePage(GameData game) {
        putCacheObject(game);
        Intent intent = new Intent();
        intent.putExtra("url", game.getUrl());
        intent.putExtra("title", game.getLabel());
        intent.putExtra("gameId", "" + game.getId());
        intent.putExtra("packageName", game.getPackageName());
        intent.setClass(getActivity(), GameTabActivity.class);
        
        getActivity().startActivity(intent);
    }
    
    private void putCacheObject(GameData game) {
        SerializableUtils.saveObject(game, game.getId()+"", getActivity());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.my_game_guide_tag) {
            Intent intent = new GuideApi(getActivity()).getMyGameIntent();
            startActivity(intent);
        }
        
        if (v.getId() == R.id.all_game_guide_tag) {
            Intent intent = new GuideApi(getActivity()).getAllGameIntent();
            startActivity(intent);
        }
    }
    
    /**
     * Holds the fragment weakly so queued messages do not keep it alive; if it has been collected,
     * the message is dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<PageGuideFragment> mRef;
        public MyHandler(PageGuideFragment f) {
            mRef = new WeakReference<PageGuideFragment>(f);
        }
        
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PageGuideFragment f = mRef.get();
            if (f == null)
                return;
            switch(msg.what) {
                case MSG_REFRESH_UI_MYGAME:
                    f.mMyGameGridAdapter.notifyDataSetChanged();
                    // Every refresh resets the scroll to the top, which also undoes any scroll
                    // made by refreshGridHeight.
                    f.mRootView.scrollTo(0, 0);
                    f.localEmptyView.setVisibility(View.GONE);
                    break;
                case MSG_REFRESH_UI_ALLGAME:
                    f.mAllGameGridAdapter.notifyDataSetChanged();
                    f.mRootView.scrollTo(0, 0);
                    f.netEmptyView.setVisibility(View.GONE);
                    break;
            }            
        }
    }
    
    /**
     * scroll down past the my game tag if the view is still above that position
     */
    public void refreshGridHeight() {
        // The threshold is the tag height plus 200 px. With a 60 px tag it is 260: at scrollY 100
        // the view jumps to 260, and at 300 it stays put. Nothing happens before findView has run.
        if (mRootView != null && mMyGameGuideTag!=null) {
            int height = mMyGameGuideTag.getHeight()+200;
            if (mRootView.getScrollY() < height) {
                mRootView.scrollTo(0, height);
            }
        }
    }
    
}
