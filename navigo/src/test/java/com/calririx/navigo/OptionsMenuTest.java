/*
 * Checks the shared options-menu helper on an Info screen. CreateMenu fills a RoboMenu with six
 * items whose ids start at 100. ItemSelected, given an item and the screen, returns true for an
 * item it handles and acts on it: 400 starts Search, and 600 sends a MANUAL_UPDATE broadcast.
 */
package com.calririx.navigo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.Menu;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class OptionsMenuTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void aScreensMenuGetsTheItemsOneStartsItsScreenAndRefreshAsksForAnUpdate() {
		Info screen = Robolectric.buildActivity(Info.class).setup().get();
		Menu menu = new RoboMenu(screen);
		OptionsMenu.CreateMenu(menu, screen);
		assertEquals(6, menu.size());
		assertEquals(app.getString(R.string.menu_Home), menu.findItem(100).getTitle().toString());

		assertTrue(OptionsMenu.ItemSelected(menu.findItem(400), screen));
		assertEquals("com.calririx.navigo.Search", shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		assertTrue(OptionsMenu.ItemSelected(menu.findItem(600), screen));
		// getBroadcastIntents keeps every broadcast sent during the test, so only the newest one
		// is checked.
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals("MANUAL_UPDATE", sent.get(sent.size() - 1).getAction());
	}
}
