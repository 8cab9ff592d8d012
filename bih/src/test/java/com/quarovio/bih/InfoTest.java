/*
 * Checks the Info screen's buttons, the important-numbers dialing flow and the Settings screen,
 * each reached from MainBih's options menu. No Host rule is used; instead each test starts from
 * preferences holding English and a stored position, which the Bank and Fuel lists must receive as
 * extras. The helpers next, menu and tap stand in for Android starting activities and for list
 * taps.
 */
package com.quarovio.bih;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.calririx.navigo.AboutApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	@Before
	public void setUp() {
		// commit writes synchronously, so activities built right after already read these values.
		prefs.edit().putString("lang", "en").putFloat("currentLatitude", 43.859f).putFloat("currentLongitude", 18.425f).commit();
	}

	/** Starts the activity the last one opened, as Android would. */
	private Activity next() throws Exception {
		// getNextStartedActivity removes the intent it returns, so each call sees the next start.
		Intent i = shadowOf(app).getNextStartedActivity();
		// asSubclass throws ClassCastException if the named class is not an Activity, failing the
		// test early.
		Class<? extends Activity> cls = Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/** MainBih's options menu, this item. */
	private Intent menu(int item) {
		// A fresh MainBih is built for each call, so a menu item never depends on an earlier
		// screen's state.
		Activity main = Robolectric.buildActivity(MainBih.class).setup().get();
		shadowOf(main).clickMenuItem(item);
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void infoOpensAboutWeatherBankFuelAndNumbers() throws Exception {
		// Info is built from the exact intent the menu item started, so it sees the same extras a
		// device would deliver.
		Activity info = Robolectric.buildActivity(Info.class, menu(R.id.info)).setup().get();
		String[] targets = {"com.calririx.navigo.About", "com.calririx.navigo.Forecast", "com.quarovio.bih.PoiList",
				"com.quarovio.bih.PoiList", "com.quarovio.bih.ImportantNumbers"};
		String[] kat = {null, null, app.getString(R.string.Bank), app.getString(R.string.Fuel), null};
		// Buttons 501 to 505 line up with the arrays by index: for n = 2, view 503 must open
		// PoiList with KAT set to the Bank string.
		for (int n = 0; n < targets.length; n++) {
			info.findViewById(501 + n).performClick();
			Intent i = shadowOf(app).getNextStartedActivity();
			assertEquals(targets[n], i.getComponent().getClassName());
			// getStringExtra returns null for an absent extra, so the null entries assert that no
			// KAT was sent.
			assertEquals(kat[n], i.getStringExtra("KAT"));
			if (kat[n] != null) {
				assertEquals(kat[n], i.getStringExtra("POI_LIST_NAME"));
				// A delta of 0 demands the exact floats stored in setUp; the 0 default would fail
				// it if the extra were missing.
				assertEquals(43.859f, i.getFloatExtra("LATITUDE", 0), 0);
				assertEquals(18.425f, i.getFloatExtra("LONGITUDE", 0), 0);
			}
		}
	}

	@Test
	public void eachImportantNumberAsksThenDialsWhatItShows() throws Exception {
		Activity info = Robolectric.buildActivity(Info.class, menu(R.id.info)).setup().get();
		// View 505 is the one the first test maps to ImportantNumbers.
		info.findViewById(505).performClick();
		Activity numbers = next();
		int[] button = {301, 302, 303, 304, 306, 307};
		String[] tel = {"+387122", "+387123", "+3871282", app.getString(R.string.tel_autobusni), app.getString(R.string.tel_aerodrom), "+387124"};
		for (int n = 0; n < button.length; n++) {
			numbers.findViewById(button[n]).performClick();
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			String shown = shadowOf(ask).getMessage().toString();
			// Either message passes, since the dialog may show the emergency-only text instead of
			// the number.
			assertTrue(shown.equals(app.getString(R.string.only_emergency)) || shown.equals(app.getString(R.string.call) + tel[n]));
			// peek leaves the queue untouched and shows that nothing was dialed before the
			// confirmation.
			assertNull(shadowOf(app).peekNextStartedActivity());
			ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// AlertDialog delivers a button's callback through a handler message, so the main
			// looper must run before the call intent exists.
			shadowOf(Looper.getMainLooper()).idle();
			Intent call = shadowOf(app).getNextStartedActivity();
			assertEquals(Intent.ACTION_CALL, call.getAction());
			assertEquals("tel:" + tel[n], call.getDataString());
		}
	}

	/** Taps the row of this preference, as the settings list does. */
	private static void tap(Settings screen, String key) {
		// The root adapter holds the same Preference objects findPreference returns, so identity
		// finds the row; an unknown key matches nothing and taps nothing.
		ListAdapter rows = screen.getPreferenceScreen().getRootAdapter();
		for (int n = 0; n < rows.getCount(); n++) {
			if (rows.getItem(n) == screen.findPreference(key)) {
				// onItemClick is the path a real row tap takes, so the preference's own click
				// handling runs.
				screen.getPreferenceScreen().onItemClick(null, null, n, 0);
			}
		}
	}

	@Test
	public void settingsSwitchesGpsAnd3GShowsTheVersionAndRestartsInTheNewLanguage() throws Exception {
		ActivityController<Settings> settings = Robolectric.buildActivity(Settings.class, menu(R.id.settings)).setup();
		tap(settings.get(), "checkGPS");
		tap(settings.get(), "check3G");
		// The default true can only come back as false if the tap stored false.
		assertFalse(prefs.getBoolean("checkGPS", true));
		assertFalse(prefs.getBoolean("check3G", true));

		tap(settings.get(), "about");
		Activity about = next();
		assertEquals(AboutApplication.class, about.getClass());
		// The version replaces the %@ placeholder, here as "1.0".
		assertEquals(app.getString(R.string.app_desc_2).replace("%@", "1.0"), ((TextView) about.findViewById(R.id.txtOpis2)).getText().toString());

		tap(settings.get(), "lang");
		// the list's pick closes the dialog by a post to its window, which the host doesn't run
		AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
		// Picking row 0 is expected to store "hr", as checked at the end.
		list.getListView().performItemClick(null, 0, 0);
		list.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		// covered (Home, About) it restarts nothing; left, it restarts in the new language
		settings.pause().stop();
		// Stopping while only covered must leave the queue empty.
		assertNull(shadowOf(app).peekNextStartedActivity());
		settings.restart().resume();
		// finish before stop marks the screen as left for good, the case that restarts MainBih.
		settings.get().finish();
		settings.pause().stop();
		Intent restart = shadowOf(app).getNextStartedActivity();
		assertEquals(MainBih.class.getName(), restart.getComponent().getClassName());
		// CLEAR_TOP removes the screens above any MainBih already in the task, so the restart does
		// not stack a second copy.
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertEquals("hr", prefs.getString("lang", ""));
		// The Croatian string shows the app's resources were switched to the new language, not
		// only the stored preference.
		assertEquals("Banke/Bankomati", app.getString(R.string.Bank));
	}
}
