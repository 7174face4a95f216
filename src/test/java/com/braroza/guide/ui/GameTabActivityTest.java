package com.braroza.guide.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.GridView;

import com.braroza.Idle;
import com.braroza.guide.R;
import com.braroza.guide.data.GameData;
import com.braroza.utils.ui.GuideBaseUI;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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

	@Test
	public void backOnTheOfflineDownloadConfirmAnswersNoOnce() {
		final int[] noes = new int[1];
		new GuideBaseUI(gameScreen("101", "com.example.starminer")).showConfirm("Offline", "Not on wifi",
				(dialog, which) -> noes[0] += which == DialogInterface.BUTTON_NEGATIVE ? 1 : 0);
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		confirm.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(1, noes[0]);
	}

	private GameTabActivity gameScreen(String gameId, String packageName) {
		return Robolectric.buildActivity(GameTabActivity.class, new Intent().putExtra("gameId", gameId)
				.putExtra("title", "Game " + gameId).putExtra("packageName", packageName)).setup().get();
	}

	@Test
	public void itsShortcutOpensTheGameScreenWithTheGamesPackage() {
		gameScreen("101", "com.example.starminer").onItemClick(null, 3);
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent add = sent.get(sent.size() - 1);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", add.getAction());
		Intent shortcut = add.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(BootupActivity.ACTION_TOTO_GAME_TAB_ACT, shortcut.getStringExtra("action"));
		assertEquals("com.example.starminer", shortcut.getStringExtra("packageName"));
	}

	@Test
	public void offlineDownloadOfAGameWithoutStrategyShowsTheServersRefusal() throws Exception {
		gameScreen("104", "com.example.pixelracer").downloadGuides();
		Idle.advanceUntil(100, () -> ShadowToast.getLatestToast() != null);
		assertEquals("this game has no strategy yet", ShadowToast.getTextOfLatestToast());
	}
}
