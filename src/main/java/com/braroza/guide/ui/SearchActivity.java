/*
 * Base activity that wires an ActionBarSherlock SearchView found in the options menu and leaves
 * the reactions to subclasses through empty hooks. A submitted query is saved to recent
 * suggestions under SearchHistory.AUTHORITY before onSearchClick runs. Tapping a suggestion reads
 * its text back from the cursor row and submits it again. Back collapses an expanded search view
 * instead of leaving, and expanding or closing the view calls onSearchViewExpanded.
 */
package com.braroza.guide.ui;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.provider.SearchRecentSuggestions;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.actionbarsherlock.widget.SearchView.OnCloseListener;
import com.actionbarsherlock.widget.SearchView.OnQueryTextListener;
import com.actionbarsherlock.widget.SearchView.OnSuggestionListener;
import com.braroza.guide.R;
import com.braroza.utils.ui.SearchHistory;

public class SearchActivity extends SherlockFragmentActivity {
  protected SearchView mSearchView;

  /**
   * Back is consumed while the search view is expanded: it only iconifies the view and returns
   * true. Other keys, and back while the view is collapsed or not yet created, go to the
   * superclass.
   */
  public boolean dispatchKeyEvent(KeyEvent event) {
    boolean ret = true;
    if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (mSearchView != null) && (!mSearchView.isIconified())) {
      mSearchView.setIconified(true);
    }
    else {
      ret = super.dispatchKeyEvent(event);
    }
    return ret;
  }

  /**
   * Repeats the back check of dispatchKeyEvent for key-down delivery.
   */
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean ret = true;
    if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (mSearchView != null) && (!mSearchView.isIconified())) {
      mSearchView.setIconified(true);
    }
    else {
      ret = super.onKeyDown(keyCode, event);
    }
    return ret;
  }

  /**
   * Search is set up only when the menu already holds R.id.action_search, so a subclass must
   * inflate its menu before calling this. Without that item, the superclass result is returned.
   */
  public boolean onCreateOptionsMenu(Menu menu) {
    boolean ret = true;
    MenuItem searchItem = menu.findItem(R.id.action_search);
    if (searchItem == null) {
      ret= super.onCreateOptionsMenu(menu);
    } else {
      this.mSearchView = ((SearchView) searchItem.getActionView());
      ((android.widget.TextView) this.mSearchView.findViewById(com.actionbarsherlock.R.id.abs__search_src_text)).setTextColor(Color.WHITE);
      mSearchView.setQueryRefinementEnabled(true);
      SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
      ComponentName localComponentName = getComponentName();
      // Suggestion and search settings come from this activity's searchable metadata, looked up by
      // its component name.
      SearchableInfo searchableInfo = searchManager.getSearchableInfo(localComponentName);
      this.mSearchView.setSearchableInfo(searchableInfo);
      this.mSearchView.setOnSuggestionListener(new OnSearchItemClick());
      this.mSearchView.setOnQueryTextListener(new HistoryQueryTextListener());
      this.mSearchView.setOnSearchClickListener(new OnSerarchViewClick());
      this.mSearchView.setOnCloseListener(new OnSearchViewClose());
      this.mSearchView.setIconified(true);
    }
    return ret;

  }

  private String getHistoryText(String historyText1, String historyText2) {
	  String ret = "";
	  if (historyText1.startsWith("android.resource:")){
		  if (historyText2.startsWith("android.resource:")){
			 //不能都是资源文件
			  
		  } else {
			  ret = historyText2;
		  }
	  } else{
		  ret = historyText1;
	  }
		  
    return ret;
  }

  /**
   * Empty hook, called after a suggestion's text has been submitted again.
   */
  protected void onSearchItemClick(int pos, String text) {
  }

  /**
   * Hook called with a non-empty submitted query after it is saved to history.
   */
  protected void onSearchClick(String query) {
  }

  /**
   * Receives true on expand and false on close. On close, its return becomes the onClose result,
   * where true keeps the view from collapsing.
   */
  protected boolean onSearchViewExpanded(boolean isExpanded) {
    return false;
  }

  private class HistoryQueryTextListener implements OnQueryTextListener {
    private HistoryQueryTextListener() {
    }

    /**
     * Returning false leaves suggestion filtering to the SearchView.
     */
    public boolean onQueryTextChange(String newText) { 
      return false;
    }

    public boolean onQueryTextSubmit(String query) {
      boolean ret;
      // An empty query is not handled here, so the view's default action goes ahead.
      if (TextUtils.isEmpty(query)) {
        ret = false;
      }else {
        // Mode 3 equals DATABASE_MODE_QUERIES plus DATABASE_MODE_2LINES.
        SearchRecentSuggestions suggestions = new SearchRecentSuggestions(SearchActivity.this, SearchHistory.AUTHORITY, 3);
        suggestions.saveRecentQuery(query, null);
        SearchActivity.this.onSearchClick(query);
        ret = true;
      }
      return ret;
    }
  }

  private class OnSearchViewClose implements OnCloseListener {
    private OnSearchViewClose() {
    }

    public boolean onClose() {
      return SearchActivity.this.onSearchViewExpanded(false);
    }
  }

  private class OnSearchItemClick implements OnSuggestionListener {
    private OnSearchItemClick() {
    }

    public boolean onSuggestionClick(int pos) {
      boolean ret;
      // Reads the clicked row straight from the adapter's cursor. Columns 1 and 2 are read by
      // index as the two candidate texts.
      CursorAdapter adapter = SearchActivity.this.mSearchView.getSuggestionsAdapter();
      Cursor c = (Cursor) adapter.getCursor();
      adapter.getItem(pos);
      c.moveToPosition(pos);
      String historyText1 = c.getString(1);
      String historyText2 = c.getString(2);
      String text = SearchActivity.this.getHistoryText(historyText1, historyText2);
      if (TextUtils.isEmpty(text)) {
        ret = false;
      } else {
        // Submitting with true also runs onQueryTextSubmit, which saves the text again and calls
        // onSearchClick before onSearchItemClick.
        SearchActivity.this.mSearchView.setQuery(text, true);
        SearchActivity.this.onSearchItemClick(pos, text);
        ret = true;
      }
      return ret;
    }

    /**
     * Keyboard selection of a suggestion is left to default handling.
     */
    public boolean onSuggestionSelect(int pos) {
      return false;
    }
  }

  private class OnSerarchViewClick implements OnClickListener {
    private OnSerarchViewClick() {
    }

    public void onClick(View v) {
      SearchActivity.this.onSearchViewExpanded(true);
    }
  }

  private void setDisplayActionBar(boolean display) {
    ActionBar actionBar = getSupportActionBar();
    actionBar.setDisplayShowTitleEnabled(display);
    actionBar.setDisplayHomeAsUpEnabled(display);
  }

}
