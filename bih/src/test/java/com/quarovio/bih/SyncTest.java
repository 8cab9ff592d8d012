/*
 * Checks the first sync and later ones against the server Host provides, including deletion,
 * picture download and failure cases. sync() builds MainBih and waits for its latest dialog to
 * close; pictures and deletion may still be finishing then, so the first test waits longer for
 * them. count reads the POI row count as text through Host.query.
 */
package com.quarovio.bih;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.calririx.navigo.Db;
import com.calririx.navigo.Poi;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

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
public class SyncTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	@Rule
	public final Host host = new Host();
	private File pictures;

	@Before
	public void setUp() throws Exception {
		pictures = Host.dataFolder(app);
	}

	private void sync() throws Exception {
		Robolectric.buildActivity(MainBih.class).setup();
		// The wait ends when the latest dialog closes, which marks the end of a sync pass as these
		// tests see it.
		Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	private String count() {
		return Host.query(app, "select count(*) from pois");
	}

	@Test
	public void syncFillsPoisSavesPicturesAndAppliesDeletion() throws Exception {
		// POI 290 exists before the sync, so its later absence shows the delete feed was applied.
		Poi gone = new Poi();
		gone.setIdPoi("290");
		gone.setNaziv("Closed museum");
		gone.setPLang("en");
		Db db = new Db(app);
		db.open();
		db.insertPois(new ArrayList<Poi>(java.util.Collections.singletonList(gone)));
		db.close();

		Host.wifi(app);
		sync();
		// Deletion and the last large picture finish after the dialog, so the test waits for both
		// signs.
		Host.waitFor(() -> !prefs.getString("LAST_DELETED", "").isEmpty() && new File(pictures, "212_1_BIG.jpg").exists());

		// Each of the 11 POIs is stored once per language, en and hr.
		assertEquals("11", Host.query(app, "select count(*) from pois where pLang = 'en'"));
		assertEquals("11", Host.query(app, "select count(*) from pois where pLang = 'hr'"));
		assertEquals("Vijećnica", Host.query(app, "select naziv from pois where idPoi = '212' and pLang = 'hr'"));
		// assertNull expects Host.query to give null when no row matches.
		assertNull(Host.query(app, "select idPoi from pois where idPoi = '290'"));
		assertTrue(new File(pictures, "201_1.jpg").length() > 0);
		assertTrue(new File(pictures, "206_2_BIG.jpg").length() > 0);
	}

	@Test
	public void secondSyncWithNothingNewChangesNothing() throws Exception {
		Host.wifi(app);
		sync();
		String modified = prefs.getString("LAST_MODIFIED", "");
		String rows = count();

		sync();
		// An unchanged LAST_MODIFIED and row count show the second pass changed nothing.
		assertEquals(modified, prefs.getString("LAST_MODIFIED", ""));
		assertEquals(rows, count());
	}

	@Test
	public void firstRunDialogsNoLeavesTheDatabaseEmpty() throws Exception {
		// No Host.wifi call comes first here; the dialog shown has its negative button pressed.
		Robolectric.buildActivity(MainBih.class).setup();
		AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
		warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The pause gives any background work time to run, so an empty table and no LAST_MODIFIED
		// show nothing was synced.
		Thread.sleep(500);
		assertEquals("0", count());
		assertFalse(prefs.contains("LAST_MODIFIED"));
	}

	@Test
	public void serverDownLeavesTheSyncedDatabaseAsItWas() throws Exception {
		Host.wifi(app);
		sync();
		String rows = count();
		// With the server stopped, the second sync must leave the rows already stored untouched.
		host.stopServer();

		sync();
		assertEquals(rows, count());
	}

	@Test
	public void countWithATrailingNewlineStartsTheUpdate() throws Exception {
		host.stopServer();
		// The handler runs on the server's threads while the test reads the list, hence a
		// thread-safe list.
		List<String> asked = new CopyOnWriteArrayList<String>();
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 8181), 0);
		s.createContext("/", ex -> {
			asked.add(ex.getRequestURI().getPath());
			// Every path gets "11\r\n", so the count arrives with a trailing CRLF that must not
			// stop the update.
			byte[] body = "11\r\n".getBytes();
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		s.start();
		try {
			Host.wifi(app);
			sync();
			// The asked paths are the failure message, and a request ending in rssNavigo.aspx
			// shows the update began despite the CRLF.
			assertTrue(asked.toString(), asked.stream().anyMatch(p -> p.endsWith("rssNavigo.aspx")));
		} finally {
			// stop(0) closes at once, freeing the port for later tests.
			s.stop(0);
		}
	}
}
