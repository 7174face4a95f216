package com.braroza.guide.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.braroza.Idle;
import com.braroza.floatwindows.WindowLayout;
import com.braroza.guide.R;
import com.braroza.guide.data.SearchData;
import com.braroza.guide.data.SearchInfo;
import com.braroza.webview.ui.GuideNormalActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class SearchWindowTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** The next start recorded for cls, as the host would pass it on. */
	private Intent started(Class<?> cls) {
		for (Intent i = shadowOf(app).getNextStartedService(); ; i = shadowOf(app).getNextStartedService()) {
			if (cls.getName().equals(i.getComponent() == null ? null : i.getComponent().getClassName())) {
				return i;
			}
		}
	}

	/** Runs the window's show and its data as the host passes them on; returns the window shown. */
	private View shownWindow() {
		ServiceController<SearchWindow> window = Robolectric.buildService(SearchWindow.class, started(SearchWindow.class)).create().startCommand(0, 1);
		window.withIntent(started(SearchWindow.class)).startCommand(0, 2);
		View shown = null;
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(window.get().getSystemService(Context.WINDOW_SERVICE))).getViews()) {
			shown = v instanceof WindowLayout ? v : shown;
		}
		return shown;
	}

	@Test
	public void aGameScreensSearchListsThatGamesHistory() {
		new SearchData().putSearchHistory("boss", app, SearchWindow.GAME_SEARCH_CACHE);
		new SearchData().putSearchHistory("drill", app, SearchWindow.SINGLE_HISTORY + "101");
		GameTabActivity tab = Robolectric.buildActivity(GameTabActivity.class,
				new Intent().putExtra("gameId", "101").putExtra("title", "Star Miner")).setup().get();
		tab.onOptionsItemSelected(new ActionMenuItem(tab, 0, 1, 0, 0, "search"));

		ListView history = (ListView) shownWindow().findViewById(R.id.search_history_list);
		assertEquals(1, history.getAdapter().getCount());
		assertEquals("drill", history.getAdapter().getItem(0));
	}

	@Test
	public void aSearchFromTheAllGamesPageKeepsItsHistoryAndFindsTheMatches() throws Exception {
		Intent allGames = new Intent(app, GuideNormalActivity.class).putExtra("page", "guide-allgame");
		Robolectric.buildActivity(GuideNormalActivity.class, allGames).setup().get().onSearchBarClick("");
		View shown = shownWindow();
		((EditText) shown.findViewById(R.id.search_keywords_text)).setText("boss");
		shown.findViewById(R.id.search_start_btn).performClick();

		Intent results = shadowOf(app).getNextStartedActivity();
		assertEquals(GuideNormalActivity.class.getName(), results.getComponent().getClassName());
		assertEquals("guide-search", results.getStringExtra("page"));
		assertEquals("&searchText=boss", results.getStringExtra("param"));
		assertEquals("boss", new SearchData().getSearchHistory(app, SearchWindow.GAME_SEARCH_CACHE).get(0));

		final List<SearchInfo> found = new ArrayList<SearchInfo>();
		SearchData data = new SearchData();
		data.setSearchResultListener(new SearchData.SearchResultListener() {
			public void onSuccess(List<SearchInfo> result) { found.addAll(result); }
			public void onError(String msg) { }
		});
		data.searchSrategyContent("boss");
		Idle.advanceUntil(100, () -> !found.isEmpty());
		assertEquals(1, found.size());
		assertEquals("101", found.get(0).gameId);
		assertTrue(found.get(0).title.contains("Crystal Worm"));
	}
}
