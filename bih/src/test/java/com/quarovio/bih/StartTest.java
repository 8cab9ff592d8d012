/*
 * Checks the start path: Splash sends a first run, with no stored lang, to Language and then
 * MainBih, and a later run straight to MainBih. next() starts whichever activity was asked for
 * last, as the system would.
 */
package com.quarovio.bih;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** Starts the activity the last one opened, as Android would. */
	private Activity next() throws Exception {
		Intent i = shadowOf(app).getNextStartedActivity();
		Class<? extends Activity> cls = Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	@Test
	public void firstRunPicksLanguageThenShowsMainBih() throws Exception {
		Robolectric.buildActivity(Splash.class).setup();
		Activity language = next();
		assertEquals(Language.class, language.getClass());

		Spinner spinner = language.findViewById(R.id.spinner);
		// Position 2 is expected to store "de" as lang.
		spinner.setSelection(2);
		// A Spinner reports its selection through a posted callback, so the looper runs before the
		// button is pressed.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The pickDate button saves the choice and starts MainBih.
		language.findViewById(R.id.pickDate).performClick();
		assertEquals("de", PreferenceManager.getDefaultSharedPreferences(app).getString("lang", ""));

		Activity main = next();
		assertEquals(MainBih.class, main.getClass());
		int[] labels = {R.string.Sightseeing, R.string.Food, R.string.Lodging, R.string.Dogadanja,
				R.string.WhenYouGo, R.string.TouristAgencies};
		for (int n = 0; n < 6; n++) {
			// Buttons 111 to 116 carry the six category labels in that order.
			assertEquals(app.getString(labels[n]), ((Button) main.findViewById(111 + n)).getText().toString());
		}
	}

	@Test
	public void laterRunGoesStraightToMainBih() throws Exception {
		// With lang already stored, Splash skips Language.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("lang", "en").commit();
		Robolectric.buildActivity(Splash.class).setup();
		assertEquals(MainBih.class, next().getClass());
	}
}
