/*
 * A top bar that switches between a title and an inline search field, debounces typing into a
 * SearchTextWatcher callback, and shows completion rows in a drop-down PopupWindow under the bar.
 * Views are looked up and wired in initView, which onFinishInflate runs, so methods that touch
 * back, search, mEditView or mMoremenu depend on inflation having finished. Submitting a search
 * goes to an OnSearchBarClickListener when one is set, otherwise it opens SearchWindow through
 * FloatWindowService. setListData creates the adapter and popup on its first call, and later lists
 * replace the data and resize the popup. enableStatusBar registers a broadcast receiver that stays
 * registered until onDestroy unregisters it.
 */
package com.braroza.utils.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braroza.floatwindows.FloatWindowService;
import com.braroza.guide.R;
import com.braroza.guide.ui.SearchWindow;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class BrarozaBlueTopbar extends LinearLayout {
	/**
	 * Receives the edit text on submit; while it is null, onSearchClick opens the floating
	 * SearchWindow instead.
	 */
	private OnSearchBarClickListener searchOnClickListener;
	private OnBbsBtnClickListener mOnBbsBtnClickListener;

	/**
	 * Remembers the enableBbsButton choice so hideSearchEdit makes the forum button visible again
	 * only when it was enabled.
	 */
	private boolean bbsButtonEnable;
	/**
	 * 设置搜索栏按钮点击监听器
	 * 
	 * 
	 */
	public interface OnSearchBarClickListener {
		public void onSearchBarClick(String searchText);
	}
	
	
	public interface OnSearchInputFocusListener{
		public void onFocus(View v,boolean hasFocus);
	}
	
	public interface OnBbsBtnClickListener{
		public void onBbsBtnClick(View v);
	}
	
	public interface OnDownloadBtnClickListener{
		public void onClick(View v);
	}
	
	private OnSearchInputFocusListener mInputFocusListener;
	
	public void setOnSearchInputFocusListener(OnSearchInputFocusListener listener){
		this.mInputFocusListener = listener;
	}
	
	public void setOnBbsBtnClickListener(OnBbsBtnClickListener listener){
		this.mOnBbsBtnClickListener = listener;
	}

	public interface SearchTextWatcher {
		public void onTextChanged(String s);
	}
	
	public interface SearchItemText{
		public String showText();
	}
	
	public interface OnSearchItemClickListener{
		public void onItemClickListener(SearchItemText text,int position);
	}

	/**
	 * Caps the rows used to size the suggestion popup: its height is the row height times the
	 * smaller of the item count and this value.
	 */
	private int maxItemCount = 6;
	/**
	 * True only while a suggestion click writes into mEditView, so afterTextChanged skips the
	 * debounced callback for that programmatic change.
	 */
	private boolean isEnabled = false;
	/**
	 * Debounce delay in milliseconds: each edit reposts the runnable, so mTextwatcher fires once,
	 * 1000 ms after the last change.
	 */
	private long delayedTime = 1000;
	private SearchTextWatcher mTextwatcher;

	private ImageButton back;
	private ImageButton search;
	private RelativeLayout searchView;
	private AbsListView.LayoutParams params;
	public TextView mTitleView;
	public EditText mEditView;
	private Context context;
	private PopupWindow mPopupWindow;
	private ListView mListView;
	private AutoAdapter mAutoAdapter;
	private ImageButton mBbsBtn;
	/**
	 * Reads the shared text field when it runs, so it reports the latest text stored by
	 * afterTextChanged, not the text present when it was posted.
	 */
	private Runnable textwatcherRunnable = new Runnable() {
		public void run() {
			mTextwatcher.onTextChanged(text);
		}
	};

	private OnSearchItemClickListener onSearchItemClickListener;
	/**
	 * Last text captured by afterTextChanged and consumed by textwatcherRunnable.
	 */
	private String text;

	
	private MoreMenu mMoremenu;
	private ImageButton mMoreMenuBtn;
	
	/**
	 * Only the inflation constructor exists; child views are wired in onFinishInflate, not here.
	 */
	public BrarozaBlueTopbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * Without a listener, shows SearchWindow through FloatWindowService with id 1 and sends it an
	 * empty Bundle with code 0; with a listener, passes the current edit text instead.
	 */
	private void onSearchClick(){
		if(searchOnClickListener==null)
		{
			int retCode=0;
			FloatWindowService.show(this.getContext(), SearchWindow.class,1);
			FloatWindowService.sendData(this.getContext(), SearchWindow.class,1, retCode, new android.os.Bundle(),FloatWindowService.class,0);
		}
		else
		{
			searchOnClickListener.onSearchBarClick(mEditView.getText().toString());
		}
	}

	private BroadcastReceiver mReceiver;
	private View mStatusBar;
	/**
	 * 启用状态栏
	 * @param ac
	 */
	public void enableStatusBar(final Activity ac){
		// Tapping the status bar or its text finishes this activity and broadcasts
		// action_braroza_back_to_game; each receiver registered here finishes its own activity on
		// that broadcast, so every activity that enabled the status bar closes.
		mStatusBar = findViewById(R.id.braroza_id_status_bar);
		mStatusBar.setVisibility(View.VISIBLE);
		View backGame = mStatusBar.findViewById(R.id.braroza_id_status_bar_text);
		
		
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				ac.finish();
				Intent intent = new Intent("action_braroza_back_to_game");
				v.getContext().sendBroadcast(intent);
			}
		};
		
		backGame.setOnClickListener(listener);
		mStatusBar.setOnClickListener(listener);
		
		mReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent.getAction().equals("action_braroza_back_to_game")){
					ac.finish();
				}
			}
		};
		// Stays registered until onDestroy(Activity) unregisters it.
		getContext().registerReceiver(mReceiver, new IntentFilter("action_braroza_back_to_game"));
	}
	
	/**
	 * Nulls mReceiver so a second call does nothing.
	 */
	public void onDestroy(Activity ac){
		if(mReceiver!=null){
			ac.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}
	
	
	private void initView() {
		// Row layout params shared by every suggestion TextView from getItemView; the row height
		// comes from search_item_height.
		params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(com.braroza.R.dimen.search_item_height));
		mTitleView = (TextView) findViewById(R.id.bar_title);

		// By default the back button only closes the search field; activateBackView replaces this
		// listener with one that finishes the activity.
		OnClickListener bl = new View.OnClickListener() {
			public void onClick(View v) {
				hideSearchEdit();
			}
		};
		TextWatcher watcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Removing and then reposting the runnable keeps only the newest pending callback,
				// so typing "abc" quickly yields a single onTextChanged("abc"). Skipped while
				// isEnabled is true or no watcher is set.
				if (!isEnabled && mTextwatcher != null) {
					text = s.toString();
					mEditView.removeCallbacks(textwatcherRunnable);
					mEditView.postDelayed(textwatcherRunnable, delayedTime);
				}
			}
		};

		back = (ImageButton) findViewById(R.id.ll_top_bar_left_back);
		back.setOnClickListener(bl);

		searchView = (RelativeLayout) findViewById(R.id.braroza_id_blue_top_bar_rl_search_view);
		search = (ImageButton) findViewById(R.id.braroza_id_blue_top_bar_ib_search_btn);
		mBbsBtn = (ImageButton) findViewById(R.id.braroza_id_blue_top_bar_ib_bbs_btn);
		mBbsBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mOnBbsBtnClickListener!=null){
					mOnBbsBtnClickListener.onBbsBtnClick(v);
				}
			}
		});
		mEditView = (EditText) findViewById(R.id.braroza_id_blue_top_bar_et_edit_view);

		search.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onSearchClick();
			}
		});

		mEditView.setHintTextColor(0x99ffffff);
		mEditView.addTextChangedListener(watcher);
		mEditView.setOnFocusChangeListener(new EditFocusListener());
		// Tapping the field reopens suggestions only when setListData has already created the
		// popup and it is hidden.
		mEditView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mPopupWindow!=null&&!mPopupWindow.isShowing()){
					showPopupWindow();
				}
			}
		});

		// 用于补全输入的下拉列表
		mListView = new ListView(context);
		// Built in code because it is the PopupWindow's content view, not part of the bar's
		// layout.
		mListView.setDivider(new ColorDrawable(Color.parseColor("#D8D8D8")));
		mListView.setDividerHeight(1);
		mListView.setFadingEdgeLength(0);
		// Inflated without a parent; it is shown as its own popup anchored to mMoreMenuBtn.
		mMoremenu = (MoreMenu) LayoutInflater.from(getContext()).inflate(R.layout.more_menu_content, null);
		
		mMoreMenuBtn = (ImageButton) findViewById(R.id.braroza_id_blue_top_bar_ib_more);
		mMoreMenuBtn.setOnClickListener(new MoreMenuClickListener());
		
		mEditView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// IME_NULL covers the Enter key on a hardware keyboard; returning false leaves the
				// editor's default action handling in place.
				if(actionId == EditorInfo.IME_ACTION_SEARCH||actionId == EditorInfo.IME_NULL){
					onSearchClick();
				}
				return false;
			}
		});
	}

	
	/**
	 * Returns to title mode: clearing the text fires afterTextChanged, which may schedule the
	 * debounced callback with an empty string; then it hides the keyboard and restores the forum
	 * button if it is enabled.
	 */
	public void hideSearchEdit() {
		mTitleView.setVisibility(View.VISIBLE);
		searchView.setVisibility(View.GONE);
		mEditView.getEditableText().clear();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEditView.getWindowToken(), 0);
		if(bbsButtonEnable){
			mBbsBtn.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 启用搜索按钮
	 * @param show
	 */
	public void enableSearchButton(boolean show){
		int visibility = show?View.VISIBLE:View.GONE;
		search.setVisibility(visibility);
	}
	/**
	 * 启用论坛按钮
	 * @param enable
	 */
	public void enableBbsButton(boolean enable){
		bbsButtonEnable = enable;
		int visibility = enable?View.VISIBLE:View.GONE;
		mBbsBtn.setVisibility(visibility);
	}
	
	/**
	 * 启用更多菜单按钮
	 * @param show	true 启用 false禁用
	 */
	public void enableMoreMenuBtn(boolean show){
		int visible = show?View.VISIBLE:View.GONE;
		mMoreMenuBtn.setVisibility(visible);
	}
	
	/**
	 * Null only when called before onFinishInflate has run initView.
	 */
	public ImageButton getSearchButton() {
		return search != null ? search : null;
	}

	/**
	 * The first non-null list creates the adapter and shows the popup; later lists go through
	 * replaceListData, which also reshows and resizes it. A null list is ignored.
	 */
	public void setListData(List<SearchItemText> names) {
		if(names!=null){
			if(mAutoAdapter==null){
				this.mAutoAdapter = new AutoAdapter(names);
				mListView.setAdapter(mAutoAdapter);
				showPopupWindow();
			}else{
				replaceListData(names);
			}
		}
	}
	
	public void setSearchBarVisibility(int visibility){
		if (search != null) {
			search.setVisibility(visibility);
		}
	}

	/**
	 * Does nothing until setListData has created the adapter.
	 */
	public void replaceListData(List<SearchItemText> names) {
		if(names!=null){
			if(mAutoAdapter!=null){
				mAutoAdapter.replaceData(names);
			}
		}
	}

	/**
	 * Keeps a single watcher; a new call replaces the previous one.
	 */
	public void addSearchTextWatcher(SearchTextWatcher watcher) {
		this.mTextwatcher = watcher;
	}

	/**
	 * 添加搜索栏按钮点击监听器 可以采用KalagameTopBar中内置的搜索栏也可以通过此方法自定义搜索栏<br>
	 * 虽然学者可以采用自定义搜索栏但是补全搜索框功能无法采用
	 * 
	 * @param searchOnClickListener
	 */
	public void setOnSearchBarClickListener(OnSearchBarClickListener searchOnClickListener) {
		this.searchOnClickListener = searchOnClickListener;
	}

	/**
	 * 设置顶部左侧返回按钮图像资源
	 * 
	 * @param resId
	 *            资源Id
	 */
	public void setBackBarResource(int resId) {
		back.setImageResource(resId);
	}
	
	/**
	 * 隐藏搜索结果
	 */
	public void dissnissResult() {
		// Does nothing before the first popup exists.
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}
	}

	/**
	 * Height is the measured row height times min(count, maxItemCount); with 40 px rows, 10 items
	 * give 240 px and 3 items give 120 px. Width is the bar width minus twice search_item_margin,
	 * and the x offset of one margin centres the popup under the bar.
	 */
	private void showPopupWindow() {
		
		int dimension = (int) getResources().getDimension(com.braroza.R.dimen.search_item_margin)*2;
		int maxCount;
		if(mAutoAdapter!=null){
			// Measured with unspecified size specs; the measured height is then used as the
			// per-row height.
			mListView.measure(0, 0);
			if (mAutoAdapter.getCount() <= maxItemCount) {
				maxCount = mAutoAdapter.getCount();
			} else {
				maxCount = maxItemCount;
			}
			if (mPopupWindow == null) {
				mPopupWindow = new PopupWindow(mListView, getWidth()-dimension, mListView.getMeasuredHeight() * maxCount);
				mPopupWindow.setOutsideTouchable(true);
				// The BitmapDrawable background and setOutsideTouchable let a touch outside the
				// popup dismiss it.
				mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
				mPopupWindow.setTouchable(true);
				mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_FROM_FOCUSABLE);
				mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			} else {
				mPopupWindow.setHeight(mListView.getMeasuredHeight() * maxCount);
			}
			// Runs on every call, so an already visible popup is updated with the new height.
			if (mPopupWindow.isShowing()) {
				mPopupWindow.update(this, dimension/2, 0, getWidth()-dimension, mListView.getMeasuredHeight() * maxCount);
			} else {
				mPopupWindow.showAsDropDown(this, dimension/2, 0);
			}
		}
	}

	@Override
	protected void onFinishInflate() {
		// All findViewById lookups and listener wiring happen here, once the XML children have
		// been added.
		initView();
		super.onFinishInflate();
	}

	/**
	 * Replaces the default back listener (hideSearchEdit) so back finishes the activity; does
	 * nothing before inflation.
	 */
	public void activateBackView(final Activity ac) {
		if (back != null) {
			OnClickListener bl = new View.OnClickListener() {
				public void onClick(View v) {
					ac.finish();
				}
			};
			back.setOnClickListener(bl);
		}
	}

	/**
	 * 
	 * 返回后退按钮控件对象
	 * @return
	 */
	public View getBackView() {
		return back != null ? back : null;
	}

	public void setTitle(CharSequence text) {
		if (mTitleView != null) {
			mTitleView.setText(text);
		}
	}

	private TextView getItemView() {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setTextColor(Color.BLACK);
		tv.setTextSize(18F);
		tv.setSingleLine(true);
		// setPadding takes pixels, so the text is inset 30 px on the left whatever the screen
		// density.
		tv.setPadding(30, 0, 0, 0);
		tv.setBackgroundColor(Color.WHITE);
		tv.setLayoutParams(params);
		return tv;
	}

	/**
	 * Holds the caller's list by reference; replaceData swaps the reference, refreshes the rows
	 * and reshows the popup.
	 */
	private class AutoAdapter extends BaseAdapter {
		private List<SearchItemText> names;

		public AutoAdapter(List<SearchItemText> names) {
			this.names = names;
		}
		
		public void replaceData(List<SearchItemText> datas){
			this.names = datas;
			notifyDataSetChanged();
			showPopupWindow();
		}

		@Override
		public int getCount() {
			// A null list counts as empty.
			return names==null?0:names.size();
		}

		@Override
		public String getItem(int position) {
			return names.get(position).showText();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getItemView();
			}
			// Set on every bind because convertView is reused: even rows get light gray and odd
			// rows white.
			if (position%2==0) {
				convertView.setBackgroundColor(0xfff6f6f6);
			}else{
				convertView.setBackgroundColor(Color.WHITE);
			}
			((TextView) convertView).setText(names.get(position).showText());
			// A new listener per bind captures position. isEnabled is set around setText so the
			// programmatic text does not trigger the debounced watcher; a null showText becomes ""
			// so setSelection can put the cursor at its length. An item listener, if set, then
			// receives the item and its position.
			OnClickListener onClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mEditView!=null){
						BrarozaBlueTopbar.this.isEnabled = true;
						String name = names.get(position).showText();
						name = name == null ? "" : name;
						mEditView.setText(name);
						mEditView.setSelection(name.length());
						dissnissResult();
						BrarozaBlueTopbar.this.isEnabled = false;
					}
					if(onSearchItemClickListener!=null){
						SearchItemText st = names.get(position);
						onSearchItemClickListener.onItemClickListener(st,position);
						dissnissResult();
					}
				}
			};
			convertView.setOnClickListener(onClickListener);
			return convertView;
		}
	}
	
	public void setOnSearchItemClickListener(OnSearchItemClickListener onSearchItemClickListener){
		this.onSearchItemClickListener = onSearchItemClickListener;
	}

	public EditText getSearchEditText() {
		return mEditView;
	}

	public void dismissSearchItemView() {
		// Unlike dissnissResult, it checks isShowing before dismissing.
		if(mPopupWindow!=null&&mPopupWindow.isShowing()){
			mPopupWindow.dismiss();
		}
	}
	
	public boolean searchItemViewIsShowing(){
		return mPopupWindow!=null?mPopupWindow.isShowing():false;
	}
	
	public boolean titleVisible(){
		return mTitleView.getVisibility() == View.VISIBLE;
	}
	
	public void setMoreMenuEventListener(MoreMenu.MoreMenuEventListener itemCilckListener){
		// mMoremenu is created in initView, so this must be called after inflation.
		mMoremenu.setMoreMenuEventListener(itemCilckListener);
	}
	
	public void dismissMoreMenu(){
		if(mMoremenu!=null){
			mMoremenu.dismiss();
		}
	}
	
	public boolean isMoreMenuShowing(){
		return mMoremenu==null?false:mMoremenu.isShowing();
	}
	
	public View getMoreMenu(){
		return mMoreMenuBtn;
	}
	
	private class MoreMenuClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			// Each tap toggles the menu: it closes when it is showing and otherwise opens anchored
			// to the button.
			if(mMoremenu.isShowing()){
				mMoremenu.dismiss();
			}else{
				int[] loc = new int[2];
				v.getLocationOnScreen(loc);
				mMoremenu.measure(0, 0);
				mMoremenu.showMoreMenuPopupWindow(v, -100, -80);
			}
		}
	}
	
	private class EditFocusListener implements View.OnFocusChangeListener{

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// On focus gain the keyboard is always requested, but the swap from title to search
			// field and the callback happen only when an OnSearchInputFocusListener is set. On
			// focus loss the keyboard is hidden and hideSearchEdit returns the bar to title mode.
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			if(hasFocus){
				imm.showSoftInput(mEditView, InputMethodManager.SHOW_IMPLICIT);
				if(mInputFocusListener!=null){
					mTitleView.setVisibility(View.GONE);
					searchView.setVisibility(View.VISIBLE);
					if(mInputFocusListener!=null){
						mInputFocusListener.onFocus(v, hasFocus);
					}
				}
			}else{
				imm.hideSoftInputFromWindow(mEditView.getWindowToken(), 0);
				hideSearchEdit();
			}
		}
		
	}
}
