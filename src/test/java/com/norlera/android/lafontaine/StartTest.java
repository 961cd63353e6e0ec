package com.norlera.android.lafontaine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends AppHarness {

	@Test
	public void startsOnTheHomeTabAndEachTabShowsItsFirstScreen() {
		RootTab rootTab = startApp();
		assertEquals(5, RootTab.tabHost.getTabWidget().getTabCount());
		assertTrue(screen() instanceof HomeTab);
		assertTrue(screen().findViewById(R.id.lock_car).isShown());
		tab(1);
		assertTrue(screen() instanceof AlertsTab);
		tab(2);
		assertTrue(screen() instanceof CarTab);
		tab(3);
		assertTrue(screen() instanceof com.norlera.android.lafontaine.track.Track);
		tab(4);
		assertTrue(screen() instanceof MoreTab);
		tab(0);
		assertTrue(screen() instanceof HomeTab);
	}
}
