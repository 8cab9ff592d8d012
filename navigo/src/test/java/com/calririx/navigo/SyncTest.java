/*
 * Runs Main's synchronisation against the server the Host rule provides and checks the results in
 * the database, the pictures folder and the preferences. The first test seeds a German POI with id
 * 190 and expects it gone afterwards, with 16 POIs per language and each picture saved in both
 * sizes. The others cover reopening a recreated database, an update started again through
 * OptionsMenu, and an update count that is not a number.
 */
package com.calririx.navigo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.widget.ProgressBar;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	@Rule
	public final Host host = new Host();

	@Test
	public void syncFillsPoisInThreeLanguagesSavesPicturesAndAppliesDeletion() throws Exception {
		File pictures = Host.dataFolder(app);
		// This row is seeded before Main starts, so the deletion step has a row to remove; the
		// null query below checks that it is gone in every language.
		Poi gone = new Poi();
		gone.setIdPoi("190");
		gone.setNaziv("Closed gallery");
		gone.setPLang("de");
		Db db = new Db(app);
		db.open();
		db.insertPois(new ArrayList<Poi>(Collections.singletonList(gone)));
		db.close();

		Host.wifi(app);
		Robolectric.buildActivity(Main.class).setup();
		// the three download tasks finish in any order; each saves a picture before its _BIG copy
		Host.waitFor(() -> !prefs.getString("LAST_DELETED", "").isEmpty() && new File(pictures, "152_1_BIG.jpg").exists()
				&& new File(pictures, "101_2_BIG.jpg").length() > 0);

		for (String lang : new String[] {"en", "de", "hr"}) {
			assertEquals("16", Host.query(app, "select count(*) from pois where pLang = ?", lang));
		}
		// A German category with an umlaut must come through intact across feed, parsing and
		// database.
		assertEquals("Sehenswürdigkeiten", Host.query(app, "select kat from pois where idPoi = '112' and pLang = 'de'"));
		assertNull(Host.query(app, "select idPoi from pois where idPoi = '190'"));
		assertTrue(new File(pictures, "101_2.jpg").length() > 0);
		assertTrue(new File(pictures, "101_2_BIG.jpg").length() > 0);
		// The sync's dialog must have been created and then dismissed, not merely never shown.
		assertTrue(ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aRecreatedDatabaseOpensAgainUnderThePlainConstructor() {
		// The database is opened once through the two-argument constructor with true and then
		// through the plain one, which must open it without failing and find pois empty.
		Db db = new Db(app, true);
		db.open();
		db.close();
		db = new Db(app);
		db.open();
		db.close();
		assertEquals("0", Host.query(app, "select count(*) from pois"));
	}

	@Test
	public void refreshFromTheMenuHelperRunsMainsUpdate() throws Exception {
		Main main = Host.sync(Main.class);
		ProgressBar pictures = main.findViewById(R.id.ProgressBar01);
		// Waits until the picture progress passes 97, so the first sync has run its course before
		// its rows are cleared.
		Host.waitFor(() -> pictures.getProgress() > 97);
		Db db = new Db(app);
		db.open();
		db.deletePois();
		db.close();
		// With the pois deleted and LAST_MODIFIED removed, 16 English rows can only come from a
		// new update started by the menu item.
		prefs.edit().remove("LAST_MODIFIED").commit();

		Menu menu = new RoboMenu(main);
		OptionsMenu.CreateMenu(menu, main);
		// 600 is the item this test's name calls refresh; CreateMenu must run first, or findItem
		// returns nothing to select.
		OptionsMenu.ItemSelected(menu.findItem(600), main);
		Host.waitFor(() -> "16".equals(Host.query(app, "select count(*) from pois where pLang = 'en'")));
	}

	@Test
	public void anUpdateCountThatIsNoNumberCountsAsNoUpdate() throws Exception {
		// This frees port 8181 for a server that answers every path with status 200 and the text
		// "Server error"; the test passes when the sync ends without throwing, and the finally
		// block frees the port even when it does throw.
		host.stopServer();
		HttpServer text = HttpServer.create(new InetSocketAddress("127.0.0.1", 8181), 0);
		text.createContext("/", ex -> {
			byte[] body = "Server error".getBytes();
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		text.start();
		try {
			Host.sync(Main.class);
		} finally {
			text.stop(0);
		}
	}
}
