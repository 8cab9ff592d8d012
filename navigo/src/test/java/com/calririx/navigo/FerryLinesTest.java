/*
 * Robolectric tests for the ferry timetable screen on simulated Wi-Fi. The first load stores the
 * lines and shows the chosen route's timetable. A refresh while offline leaves the stored lines in
 * place.
 */
package com.calririx.navigo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class FerryLinesTest {

	private final Application app = RuntimeEnvironment.getApplication();
	@Rule
	public final Host host = new Host();

	@Before
	public void setUp() throws Exception {
		Host.wifi(app);
	}

	@Test
	public void fetchesTheLinesOnAWorkerAndShowsTheChosenTimetable() throws Exception {
		FerryLines fl = Robolectric.buildActivity(FerryLines.class).setup().get();
		// the first load runs behind the progress dialog, as Refresh's does
		assertEquals(ProgressDialog.class, ShadowDialog.getLatestDialog().getClass());
		Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// Six lines are stored after the first load.
		assertEquals("6", Host.query(app, "select count(*) from ferries"));
		assertEquals(View.VISIBLE, fl.findViewById(R.id.txtLastUpdate).getVisibility());
		// After a load, the last-update line is shown and is not empty.
		assertNotEquals("", ((TextView) fl.findViewById(R.id.txtLastUpdate)).getText().toString());

		((Spinner) fl.findViewById(R.id.spinnerFrom)).setSelection(1);
		// Idling after each selection lets the spinner's listener run before the next choice is
		// made.
		shadowOf(Looper.getMainLooper()).idle();
		((Spinner) fl.findViewById(R.id.spinnerTo)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();

		// The timetable arrives raw: three rows split by 111, each with its day and time split by
		// AAA.
		assertEquals("Mon-SatAAA05:30111Mon-SatAAA13:00111SunAAA08:00",
				((FerryView) fl.findViewById(R.id.vwFerry)).f.getVrijeme());
		assertEquals(View.VISIBLE, fl.findViewById(R.id.rlResults).getVisibility());
	}

	@Test
	public void refreshOfflineKeepsTheStoredTimetable() throws Exception {
		FerryLines fl = Robolectric.buildActivity(FerryLines.class).setup().get();
		Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// With both the network and the server down, a refresh must not wipe the table.
		Host.offline(app);
		host.stopServer();

		shadowOf(fl).clickMenuItem(100);
		Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// There are still six rows after the failed refresh.
		assertEquals("6", Host.query(app, "select count(*) from ferries"));
	}
}
