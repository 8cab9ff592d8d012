/*
 * Starts the app under Robolectric and checks what the user sees first. One test stores German as
 * the language, builds Splash, takes the intent it started, builds Main from it and compares the
 * twelve menu labels with the German string array. The other stores check3G as false and expects
 * Main's CHECK_YOUR_3G toast. Preferences are committed before any activity is built, so setup
 * already sees them.
 */
package com.calririx.navigo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void splashOpensMainWithTheLanguagesLabels() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("lang", "de").commit();
		Robolectric.buildActivity(Splash.class).setup();
		// This is read right after setup, so Splash must have started Main within it; otherwise
		// this is null and the next assertion throws.
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(Main.class.getName(), i.getComponent().getClassName());

		Activity main = Robolectric.buildActivity(Main.class, i).setup().get();
		String[] labels = app.getResources().getStringArray(R.array.main_menu_items_de);
		// The ids are in menu order, so entry n of the array must show in view n.
		int[] tv = {R.id.tv01, R.id.tv02, R.id.tv03, R.id.tv04, R.id.tv05, R.id.tv06,
				R.id.tv07, R.id.tv08, R.id.tv09, R.id.tv10, R.id.tv11, R.id.tv12};
		assertEquals(12, labels.length);
		for (int n = 0; n < 12; n++) {
			assertEquals(labels[n], ((TextView) main.findViewById(tv[n])).getText().toString());
		}
	}

	@Test
	public void mainOnMobileWithout3GOnlyShowsItsToast() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("check3G", false).commit();
		Robolectric.buildActivity(Main.class).setup();
		assertEquals(app.getString(R.string.CHECK_YOUR_3G), ShadowToast.getTextOfLatestToast());
	}
}
