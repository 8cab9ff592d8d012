/*
 * Opens TrafficInfo against the Host rule's server, with Host.wifi applied before each test, and
 * checks the traffic notes it stores and shows. After opening, each test clicks a button by its
 * numeric id and builds TrafficDetail from the intent that click started, reading its title and
 * text. One test fetches the German notes and follows the road-help button through a confirm
 * dialog to a call intent. The other two seed a road note of a chosen age to see whether it is
 * kept or replaced.
 */
package com.calririx.navigo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class TrafficInfoTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	@Rule
	public final Host host = new Host();

	@Before
	public void setUp() throws Exception {
		Host.wifi(app);
	}

	private TrafficInfo open() throws Exception {
		TrafficInfo t = Robolectric.buildActivity(TrafficInfo.class).setup().get();
		// This returns only once the latest dialog is hidden, which the tests take as the fetch
		// being over.
		Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return t;
	}

	/** Clicks the button and opens the detail screen it asks for; returns its title and text. */
	private String detail(TrafficInfo t, int button) {
		t.findViewById(button).performClick();
		Intent i = shadowOf(t).getNextStartedActivity();
		TrafficDetail d = Robolectric.buildActivity(TrafficDetail.class, i).setup().get();
		return ((TextView) d.findViewById(R.id.txtTitle)).getText() + ": "
				+ ((TextView) d.findViewById(R.id.txtDescription)).getText();
	}

	@Test
	public void fetchesTheLanguagesNotesOpensRoadAndBorderDetailsAndCallsRoadHelp() throws Exception {
		prefs.edit().putString("lang", "de").commit();
		TrafficInfo t = open();

		// The table holds exactly the three fetched German notes, with nothing kept from before.
		assertEquals("3", Host.query(app, "select count(*) from traffic"));
		assertEquals("Straßen: Die Straßen sind meist trocken. A1 Zagreb - Split: Baustelle bei Sveti Rok, ein Fahrstreifen offen.",
				detail(t, 31));
		assertEquals("Grenzübergänge: Bregana: Pkw warten etwa 20 Minuten. An den anderen Übergängen keine Wartezeiten.",
				detail(t, 32));

		// 36 is the road-help button. Its call waits on an alert whose positive button must be
		// pressed, and the main looper is idled so that the queued work runs before the started
		// intent is read.
		t.findViewById(36).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = shadowOf(t).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:1987", call.getDataString());
	}

	/** Stores a road note taken hoursAgo. */
	private void snow(int hoursAgo) {
		Traffic old = new Traffic();
		old.setTip(1);
		old.setTitle("Snow");
		old.setDescription("Chains needed on the A1.");
		Db db = new Db(app);
		db.open();
		db.insertTraffic(new ArrayList<Traffic>(Collections.singletonList(old)));
		db.close();
		// For example, snow(2) stores the current time minus 7,200,000 ms.
		prefs.edit().putLong("TRAFFIC_INFO_LAST_UPDATE", System.currentTimeMillis() - hoursAgo * 3600 * 1000).commit();
	}

	@Test
	public void aTypeWithoutNotesOpensItsDetailAsTheLayoutHasIt() throws Exception {
		// A note stored just now is not replaced. The road detail shows it, and the border type,
		// which has no note, opens with an empty title.
		snow(0);
		TrafficInfo t = open();
		assertEquals("Snow: Chains needed on the A1.", detail(t, 31));
		assertEquals("", detail(t, 32).split(":")[0]);
	}

	@Test
	public void notesOlderThanAnHourAreReplacedNotAddedTo() throws Exception {
		// A note two hours old is stale, so the notes are fetched again and replace it: three
		// rows, none of them Snow.
		snow(2);

		TrafficInfo t = open();

		assertEquals("3", Host.query(app, "select count(*) from traffic"));
		assertNull(Host.query(app, "select title from traffic where title = ?", "Snow"));
		assertEquals("Roads", detail(t, 31).split(":")[0]);
	}
}
