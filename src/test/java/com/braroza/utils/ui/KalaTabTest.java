package com.braroza.utils.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class KalaTabTest {

	@Test
	public void choosingATabMovesThePagerAndMarksItsTitle() {
		Context ctx = RuntimeEnvironment.getApplication();
		KalaTab tab = new KalaTab(ctx);
		tab.addView(new View(ctx), "聊天");
		tab.addView(new View(ctx), "好友");
		tab.addView(new View(ctx), "找好友");
		final int[] seen = { -1 };
		tab.setOnScreenChangedListener(new ShareViewGroup.OnScreenChangedListener() {
			public void onScreenChanged(int whichScreen) {
				seen[0] = whichScreen;
			}
		});

		tab.setCurrentView(2);

		assertEquals(2, seen[0]);
		ShareViewGroup pager = (ShareViewGroup) tab.getChildAt(1);
		assertEquals(2, pager.getCurScreen());
		LinearLayout titles = (LinearLayout) tab.getChildAt(0);
		assertTrue(titles.getChildAt(2).isSelected());
		assertFalse(titles.getChildAt(0).isSelected());
	}

	@Test
	public void pagerWithoutCycleStopsAtTheLastScreen() {
		Context ctx = RuntimeEnvironment.getApplication();
		ShareViewGroup pager = new ShareViewGroup(ctx);
		pager.addView(new View(ctx));
		pager.addView(new View(ctx));
		pager.isCycle = false;
		pager.snapToScreen(5);
		assertEquals(1, pager.getCurScreen());
		pager.isCycle = true;
		pager.snapToScreen(2);
		assertEquals(0, pager.getCurScreen());
	}
}
