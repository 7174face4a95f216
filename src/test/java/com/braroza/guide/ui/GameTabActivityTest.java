package com.braroza.guide.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.braroza.Idle;
import com.braroza.guide.R;
import com.braroza.guide.data.GameData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameTabActivityTest {

	@Test
	public void aGameOnTheMainGridOpensItsStrategyScreen() throws Exception {
		Activity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		GridView all = (GridView) main.findViewById(R.id.all_game_guide_grid);
		Idle.advanceUntil(100, () -> all.getAdapter().getCount() > 0);
		GameData game = (GameData) all.getAdapter().getItem(0);
		all.performItemClick(all.getAdapter().getView(0, null, all), 0, 0);

		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(GameTabActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(game.getLabel(), next.getStringExtra("title"));
		assertEquals(game.getPackageName(), next.getStringExtra("packageName"));
		GameTabActivity tab = Robolectric.buildActivity(GameTabActivity.class, next).setup().get();
		assertEquals("" + game.getId(), tab.getGameId());
		assertEquals(game.getLabel(), tab.getSupportActionBar().getTitle());
		assertNotNull(tab.findViewById(R.id.game_tab_pager));
	}
}
