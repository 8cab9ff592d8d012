/*
 * Exercises POI category lists, their details, favourites and search against the database Host
 * syncs. setUp simulates a GPS fix before building MainBih, so every distance and nearest-first
 * order below is measured from that point. The helpers sightseeing and oldBridge chain the clicks
 * that reach a list and then one detail.
 */
package com.quarovio.bih;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.calririx.navigo.Poi;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	@Rule
	public final Host host = new Host();
	private MainBih main;

	@Before
	public void setUp() throws Exception {
		// the device stands at Baščaršija
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(43.8597);
		here.setLongitude(18.4311);
		// The fix is set before the sync so the screens that read it find a position already
		// known.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		// main is kept for later menu clicks and progress checks.
		main = Host.sync(MainBih.class);
	}

	private PoiList sightseeing() throws Exception {
		// View 111 is expected to open PoiList titled Sightseeing.
		main.findViewById(111).performClick();
		return Host.open(PoiList.class);
	}

	@Test
	public void categoryButtonListsItsPoisNearestFirstThenSortsAndFilters() throws Exception {
		PoiList list = sightseeing();
		assertEquals("Sightseeing", list.getTitle().toString());
		// Nearest first from the fix: Baščaršija, then Vijećnica, then the Old Bridge.
		assertEquals(List.of("Baščaršija", "Vijećnica", "Old Bridge"), Host.names(list));

		// View 901 reorders the same three rows, putting the Old Bridge before Vijećnica.
		list.findViewById(901).performClick();
		assertEquals(List.of("Baščaršija", "Old Bridge", "Vijećnica"), Host.names(list));
		// View 903 leaves two rows, dropping Baščaršija.
		list.findViewById(903).performClick();
		assertEquals(List.of("Old Bridge", "Vijećnica"), Host.names(list));
		// View 902 restores all three rows in nearest-first order.
		list.findViewById(902).performClick();
		assertEquals(List.of("Baščaršija", "Vijećnica", "Old Bridge"), Host.names(list));
	}

	@Test
	public void listRowsKeepTheirLayoutsHeight() throws Exception {
		PoiList list = sightseeing();
		// Rows exist only after a layout pass, so the check waits for the first child.
		Host.waitFor(() -> list.getListView().getChildCount() > 0);
		// 64 is in dp and is scaled to pixels by density: at density 2.0 a row must be at least
		// 128 px tall.
		assertTrue(list.getListView().getChildAt(0).getHeight() >= 64 * app.getResources().getDisplayMetrics().density);
	}

	private PoiDetail oldBridge() throws Exception {
		PoiList list = sightseeing();
		list.findViewById(903).performClick();
		// Position 1 of the list after view 903 is the row the detail checks expect to be the Old
		// Bridge.
		shadowOf(list.getListView()).performItemClick(1);
		return Host.open(PoiDetail.class);
	}

	@Test
	public void rowOpensDetailWithItsFieldsGalleryAndButtons() throws Exception {
		PoiDetail d = oldBridge();
		assertEquals("Old Bridge", ((TextView) d.findViewById(R.id.txtNaziv)).getText().toString());
		assertEquals("Sightseeing", ((TextView) d.findViewById(R.id.txtKategorija)).getText().toString());
		TextView opis = d.findViewById(R.id.txtOpis);
		assertTrue(opis.getText().toString().startsWith("A place in the old town.\nOpen every day."));
		assertEquals("mailto:info@visit.example", opis.getUrls()[0].getURL());
		assertNotNull(((android.widget.ImageView) d.findViewById(R.id.ivMustsee)).getDrawable());
		assertEquals(View.GONE, d.findViewById(604).getVisibility());
		assertEquals(View.GONE, d.findViewById(202).getVisibility());
		assertEquals(View.VISIBLE, d.findViewById(601).getVisibility());

		android.widget.Gallery g = d.findViewById(R.id.gallery);
		// The gallery holds two pictures for this POI.
		assertEquals(2, g.getAdapter().getCount());
		shadowOf(g).performItemClick(1);
		Intent big = shadowOf(app).getNextStartedActivity();
		assertEquals("com.calririx.navigo.BigImage", big.getComponent().getClassName());
		android.app.Activity bigImage = Robolectric.buildActivity(com.calririx.navigo.BigImage.class, big).setup().get();
		// BigImage built from the gallery's intent selects position 1, so the tapped position
		// travels in that intent.
		assertEquals(1, ((android.widget.Gallery) bigImage.findViewById(R.id.gallery_big)).getSelectedItemPosition());

		d.findViewById(603).performClick();
		// View 603 shows a confirmation before any call; only its positive button dials.
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The button callback arrives through the main looper, so it runs before the intent is
		// read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+38733200206", call.getDataString());
	}

	@Test
	public void listFetchesAMissingThumbnailAndLargeCopyAndDetailShowsTheLargeOneWithoutARating() throws Exception {
		// The database is edited only after the progress overlay hides, so the running sync cannot
		// rewrite the row.
		Host.waitFor(() -> main.findViewById(R.id.rlProgress).getVisibility() != View.VISIBLE);
		File pictures = Host.dataFolder(app);
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("navigo.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		// POI 206 is the Old Bridge that oldBridge opens, so its detail meets a blank ocjena.
		db.execSQL("update pois set ocjena = '' where idPoi = ?", new Object[] {"206"});
		db.close();
		PoiDetail d = oldBridge();
		// The thumbnail 206_1 was fetched at 100 pixels wide, while the gallery's first item, at
		// 320, is the large copy.
		assertEquals(100, BitmapFactory.decodeFile(new File(pictures, "206_1.jpg").getPath()).getWidth());
		android.widget.Gallery g = d.findViewById(R.id.gallery);
		ImageView first = (ImageView) g.getAdapter().getView(0, null, g);
		assertEquals(320, ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void favouriteButtonTogglesAndFavoritesListsIt() throws Exception {
		PoiDetail d = oldBridge();
		d.findViewById(203).performClick();
		// The toast text tells an add from a remove, since one button does both.
		assertEquals(app.getString(R.string.poi_added), ShadowToast.getTextOfLatestToast());

		// Favorites is opened from MainBih's menu while the detail stays alive for the second
		// click.
		shadowOf(main).clickMenuItem(R.id.favorites);
		Favorites fav = Host.open(Favorites.class);
		assertEquals(List.of("Old Bridge"), Host.names(fav));

		// A second click on the same button removes the POI again.
		d.findViewById(203).performClick();
		assertEquals(app.getString(R.string.poi_removed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void favoritesShowAllFourButtonsAndTheirDistancesNearestFirst() throws Exception {
		// The favourites are written straight to the database, which is closed again before
		// Favorites is opened.
		com.calririx.navigo.Db db = new com.calririx.navigo.Db(app);
		db.open();
		db.insertRemoveFavorite("206");
		db.insertRemoveFavorite("212");
		db.close();
		shadowOf(main).clickMenuItem(R.id.favorites);
		Favorites fav = Host.open(Favorites.class);
		// The decor view spans the screen, and each button's left edge plus width must fit inside
		// it: at[0] = 300 with width 200 passes on a 500-wide screen.
		int screen = fav.getWindow().getDecorView().getWidth();
		for (int id : new int[] {R.id.btnNearest, R.id.btnMustSee, R.id.btnAZ, R.id.btnCategory}) {
			int[] at = new int[2];
			View b = fav.findViewById(id);
			b.getLocationOnScreen(at);
			assertTrue(b.getWidth() > 0 && at[0] + b.getWidth() <= screen);
		}
		assertEquals(List.of("Vijećnica", "Old Bridge"), Host.names(fav));
		// Vijećnica is about 0.17 from the fix and the Old Bridge about 0.32, each within 0.05.
		assertEquals(0.17, ((Poi) fav.getListAdapter().getItem(0)).getDistance(), 0.05);
		assertEquals(0.32, ((Poi) fav.getListAdapter().getItem(1)).getDistance(), 0.05);
	}

	@Test
	public void searchFindsNamesFromTwoCharactersWithoutEvents() throws Exception {
		shadowOf(main).clickMenuItem(R.id.search);
		Search s = Robolectric.buildActivity(Search.class, shadowOf(app).getNextStartedActivity()).setup().get();
		EditText q = s.findViewById(R.id.txtSearch);
		// A single letter must start no search.
		q.setText("e");
		// The pause plus idle give any delayed search time to finish, so a null adapter shows none
		// ran.
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(null, s.getListAdapter());

		q.setText("ra");
		// Two letters are enough; Sarajevo Film Festival also contains "ra" but is an event, so
		// its absence shows events are left out.
		Host.waitFor(() -> s.getListAdapter() != null);
		assertEquals(List.of("Before you travel"), Host.names(s));
		// Before you travel is about 1.6 from the fix.
		assertEquals(1.6, ((Poi) s.getListAdapter().getItem(0)).getDistance(), 0.05);
	}

	@Test
	public void searchOn3GWithTheCheckOffListsAndARowOpensWhileTheNextSearchRuns() throws Exception {
		// Host.mobile is called and check3G turned off, and the search must still fill the list.
		Host.mobile(app);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("check3G", false).commit();
		Search s = Robolectric.buildActivity(Search.class).setup().get();
		EditText q = s.findViewById(R.id.txtSearch);
		q.setText("ra");
		Host.waitFor(() -> s.getListAdapter() != null);
		assertEquals(List.of("Before you travel"), Host.names(s));

		// the next search finds nothing; the row shown is tapped before the list is redrawn
		q.setText("raz");
		// 500 ms lets the raz search start while the old row is still on screen.
		Thread.sleep(500);
		s.getListView().performItemClick(null, 0, 0);
		// The tap opens the shown row's POI, 202, not a result of the newer search.
		assertEquals("202", shadowOf(app).getNextStartedActivity().getStringExtra("POI_ID"));
	}
}
