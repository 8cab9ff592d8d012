/*
 * Tests the two places where a language is chosen. The first test stores a traffic row and a
 * currency row and changes the lang preference from Main's Settings screen. It expects Main to
 * restart with FLAG_ACTIVITY_CLEAR_TOP, both tables to be empty, and Main's labels to come from
 * the German menu array. The second test picks the third spinner entry on the Language screen and
 * expects lang to hold it and Main to start.
 */
package com.calririx.navigo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	@Test
	public void languageChangeClearsTrafficAndRatesAndRestartsMainInThatLanguage() throws Exception {
		Traffic road = new Traffic();
		road.setTitle("A1");
		road.setTip(1);
		Currency euro = new Currency();
		euro.setCurrencyName("EUR");
		euro.setDate("01.06.2025");
		Db db = new Db(app);
		db.open();
		// Each table gets one row, so the zero counts below show the change cleared them rather
		// than that they were never filled.
		db.insertTraffic(new ArrayList<Traffic>(Collections.singletonList(road)));
		db.insertCurrency(new ArrayList<Currency>(Collections.singletonList(euro)));
		db.close();

		Activity main = Robolectric.buildActivity(Main.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.settings);
		ActivityController<Settings> settings = Robolectric.buildActivity(Settings.class, shadowOf(app).getNextStartedActivity()).setup();
		Settings screen = settings.get();
		ListAdapter rows = screen.getPreferenceScreen().getRootAdapter();
		for (int n = 0; n < rows.getCount(); n++) {
			// Finds the lang preference's row by identity in the root adapter and clicks that
			// position, which opens its list dialog.
			if (rows.getItem(n) == screen.findPreference("lang")) {
				screen.getPreferenceScreen().onItemClick(null, null, n, 0);
			}
		}
		// the list's pick closes the dialog by a post to its window, which the host doesn't run
		AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
		// Position 1 of the list is the entry stored as de, as the assertion below shows.
		list.getListView().performItemClick(null, 1, 0);
		list.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("de", prefs.getString("lang", ""));
		// Settings is paused and stopped before the restart intent is read.
		settings.pause().stop();

		Intent restart = shadowOf(app).getNextStartedActivity();
		assertEquals(Main.class.getName(), restart.getComponent().getClassName());
		// CLEAR_TOP brings the existing Main forward and closes the activities above it, instead
		// of opening a second Main.
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertEquals("0", Host.query(app, "select count(*) from traffic"));
		// The currency row's count is read from the tecaj table.
		assertEquals("0", Host.query(app, "select count(*) from tecaj"));
		Activity again = Robolectric.buildActivity(Main.class, restart).setup().get();
		String[] labels = app.getResources().getStringArray(R.array.main_menu_items_de);
		// Only the first and twelfth labels, shown in tv01 and tv12, are compared with the German
		// array.
		assertEquals(labels[0], ((TextView) again.findViewById(R.id.tv01)).getText().toString());
		assertEquals(labels[11], ((TextView) again.findViewById(R.id.tv12)).getText().toString());
	}

	@Test
	public void languageStoresThePickAndOpensMain() {
		Activity language = Robolectric.buildActivity(Language.class).setup().get();
		Spinner spinner = language.findViewById(R.id.spinner);
		assertEquals(3, spinner.getCount());
		// Index 2 is the third of three entries; idling the looper lets the spinner's selection
		// listener run before the button is clicked.
		spinner.setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		// pickDate is the button that saves the choice as it and starts Main.
		language.findViewById(R.id.pickDate).performClick();
		assertEquals("it", prefs.getString("lang", ""));
		assertEquals(Main.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
