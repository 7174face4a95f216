/*
 * Keeps recent search queries under the "SearchHistory" authority, saving two-line suggestion
 * entries.
 */
package com.braroza.utils.ui;

import android.content.SearchRecentSuggestionsProvider;

public class SearchHistory extends SearchRecentSuggestionsProvider {
	public static String AUTHORITY = "SearchHistory";

	public final static int MODE = DATABASE_MODE_QUERIES | DATABASE_MODE_2LINES;

	public SearchHistory() {
		setupSuggestions(AUTHORITY, MODE);
	}
}
