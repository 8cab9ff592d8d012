/*
 * Exercises the POI lists around a fixed device location: the sightseeing category list with its
 * sorting and filtering, the detail screen with its gallery, review and call buttons, favourites,
 * and search. setUp places the device at one spot and runs a Main sync, so every test starts from
 * the synced data. The distances asserted later, about 0.4 and 0.7, are measured from that spot.
 * The helpers chain: sightseeing clicks Main's button 111 and takes the PoiList it opens, and
 * stDonatus builds on it by filtering with 903 and picking the second row. width and shownPath
 * inspect pictures without drawing them.
 */
package com.calririx.navigo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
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
	/**
	 * Kept from setUp so tests can click menu items and buttons on the same synced Main instance.
	 */
	private Main main;

	@Before
	public void setUp() throws Exception {
		// the device stands at the Roman forum
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(44.1160);
		here.setLongitude(15.2241);
		// The location is set before Main is built, so anything Main and the lists read from the
		// location service sees this spot.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		main = Host.sync(Main.class);
	}

	private PoiList sightseeing() throws Exception {
		// 111 is the Main button that opens the Sightseeing category, as the title check below
		// shows.
		main.findViewById(111).performClick();
		return Host.open(PoiList.class);
	}

	@Test
	public void categoryButtonListsItsPoisNearestFirstThenSortsAndFilters() throws Exception {
		// once the sync's pictures are in, they are lost: the list fetches the missing ones
		File dir = new File(app.getString(R.string.picturePath));
		// Waiting for all forty .jpg files means dataFolder below acts on a finished sync rather
		// than racing it.
		Host.waitFor(() -> dir.list((f, name) -> name.endsWith(".jpg")).length == 40);
		Host.dataFolder(app);
		PoiList list = sightseeing();
		// The list writes both a 100-pixel-wide thumbnail and a 320-pixel-wide big picture for POI
		// 113.
		assertEquals(100, width(new File(dir, "113_1.jpg")));
		assertEquals(320, width(new File(dir, "113_1_BIG.jpg")));
		assertEquals("Sightseeing", list.getTitle().toString());
		// The default order is nearest first from the device location, so the forum itself leads.
		assertEquals(List.of("Roman forum", "Land gate", "St Donatus church"), Host.names(list));

		list.findViewById(901).performClick();
		// After 901 the same three rows come back in alphabetical order.
		assertEquals(List.of("Land gate", "Roman forum", "St Donatus church"), Host.names(list));
		list.findViewById(903).performClick();
		// 903 leaves two of the three rows, dropping Land gate.
		assertEquals(List.of("Roman forum", "St Donatus church"), Host.names(list));
	}

	@Test
	public void listRowsKeepTheirLayoutsHeight() throws Exception {
		PoiList list = sightseeing();
		Host.waitFor(() -> list.getListView().getChildCount() > 0);
		// The row height is in pixels, so the 64 dp floor is scaled by display density; at density
		// 1.5 a row must be at least 96 pixels tall.
		assertTrue(list.getListView().getChildAt(0).getHeight() >= 64 * app.getResources().getDisplayMetrics().density);
	}

	private PoiDetail stDonatus() throws Exception {
		PoiList list = sightseeing();
		list.findViewById(903).performClick();
		// After 903 the list holds Roman forum and St Donatus church, so position 1 is St Donatus,
		// whose id the review check later shows to be 112.
		shadowOf(list.getListView()).performItemClick(1);
		return Host.open(PoiDetail.class);
	}

	@Test
	public void rowOpensDetailWithItsFieldsGalleryStarsAndButtons() throws Exception {
		PoiDetail d = stDonatus();
		assertEquals("St Donatus church", ((TextView) d.findViewById(R.id.txtNaziv)).getText().toString());
		assertEquals("Sightseeing", ((TextView) d.findViewById(R.id.txtKategorija)).getText().toString());
		TextView opis = d.findViewById(R.id.txtOpis);
		// Only the text before the first blank line is compared, because split("\n\n")[0] drops
		// whatever the detail appends after it.
		assertEquals("A place in the old town.\nOpen every day.\ninfo@visit.example", opis.getText().toString().split("\n\n")[0]);
		// The e-mail address in the text is linkified into a mailto: URL span.
		assertEquals("mailto:info@visit.example", opis.getUrls()[0].getURL());
		assertNotNull(((ImageView) d.findViewById(R.id.ivMustsee)).getDrawable());
		assertEquals(View.GONE, d.findViewById(601).getVisibility());
		assertEquals(View.VISIBLE, d.findViewById(202).getVisibility());

		Gallery g = d.findViewById(R.id.gallery);
		// The expected value is a plain concatenation, so picturePath must end with a separator
		// for it to match the decoded path.
		assertEquals(app.getString(R.string.picturePath) + "112_1_BIG.jpg", shownPath(g));
		// An item click at position 0 with a null view fires the gallery's item-click listener,
		// which starts BigImage showing the same first picture.
		g.performItemClick(null, 0, 0);
		Intent big = shadowOf(app).getNextStartedActivity();
		assertEquals("com.calririx.navigo.BigImage", big.getComponent().getClassName());
		assertEquals(app.getString(R.string.picturePath) + "112_1_BIG.jpg",
				shownPath(Robolectric.buildActivity(BigImage.class, big).setup().get().findViewById(R.id.gallery_big)));

		// View 100 opens Review and passes the POI's id, 112, as POI_ID.
		d.findViewById(100).performClick();
		Intent review = shadowOf(app).getNextStartedActivity();
		assertEquals("com.calririx.navigo.Review", review.getComponent().getClassName());
		assertEquals("112", review.getStringExtra("POI_ID"));

		// 603 asks before calling, as the important numbers do, and dials only after the positive
		// answer and an idle looper.
		d.findViewById(603).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+38523200112", call.getDataString());
	}

	/** The width of a stored picture. */
	static int width(File picture) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		// inJustDecodeBounds makes decodeFile read only the header and fill outWidth without
		// allocating a bitmap; a file that cannot be decoded leaves outWidth at -1.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(picture.getPath(), o);
		return o.outWidth;
	}

	/** The file that a gallery's first picture was decoded from. */
	static String shownPath(Gallery g) {
		// A fresh view for position 0, then the bitmap shadow's recorded source path, as in the
		// gallery viewer test.
		ImageView first = (ImageView) g.getAdapter().getView(0, null, g);
		return shadowOf(((BitmapDrawable) first.getDrawable()).getBitmap()).getCreatedFromPath();
	}

	@Test
	public void favouriteButtonTogglesAndFavoritesListsIt() throws Exception {
		PoiDetail d = stDonatus();
		// 203 toggles the favourite: the first tap adds the POI and says so in a toast, and the
		// second tap below removes it.
		d.findViewById(203).performClick();
		assertEquals(app.getString(R.string.poi_added), ShadowToast.getTextOfLatestToast());

		shadowOf(main).clickMenuItem(R.id.favorites);
		// The favourites list is opened from Main's menu while the detail stays alive, so the
		// second tap acts on a stored favourite.
		assertEquals(List.of("St Donatus church"), Host.names(Host.open(Favorites.class)));

		d.findViewById(203).performClick();
		assertEquals(app.getString(R.string.poi_removed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void searchOnMobileDataWithTheCheckOffStillLists() throws Exception {
		Host.mobile(app);
		// With check3G off the search still runs on mobile data; the assertion shows results
		// arrive.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("check3G", false).commit();
		shadowOf(main).clickMenuItem(R.id.search);
		Search s = Robolectric.buildActivity(Search.class, shadowOf(app).getNextStartedActivity()).setup().get();
		((EditText) s.findViewById(R.id.txtSearch)).setText("um");
		Host.waitFor(() -> s.getListAdapter() != null);
		assertEquals(List.of("Roman forum"), Host.names(s));
	}

	@Test
	public void favoritesShowTheirDistancesNearestFirst() throws Exception {
		Db db = new Db(app);
		db.open();
		db.insertRemoveFavorite("114");
		// The favourites are stored in the order 114 then 104, yet the list shows them nearest
		// first, so insertion order does not decide the rows.
		db.insertRemoveFavorite("104");
		db.close();
		shadowOf(main).clickMenuItem(R.id.favorites);
		Favorites fav = Host.open(Favorites.class);
		assertEquals(List.of("Post office Zadar 1", "Land gate"), Host.names(fav));
		// Distances are compared within 0.05 of the figures measured from the setUp location.
		assertEquals(0.4, ((Poi) fav.getListAdapter().getItem(0)).getDistance(), 0.05);
		assertEquals(0.7, ((Poi) fav.getListAdapter().getItem(1)).getDistance(), 0.05);
	}

	@Test
	public void searchFindsNamesFromTwoCharactersWithoutEvents() throws Exception {
		shadowOf(main).clickMenuItem(R.id.search);
		Search s = Robolectric.buildActivity(Search.class, shadowOf(app).getNextStartedActivity()).setup().get();
		EditText q = s.findViewById(R.id.txtSearch);
		q.setText("u");
		// The pause and the idle give any search one letter might start time to finish, so a null
		// adapter shows that none ran.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, s.getListAdapter());

		q.setText("um");
		Host.waitFor(() -> s.getListAdapter() != null);
		assertEquals(List.of("Roman forum"), Host.names(s));
		q.setText("Land");
		// A new query replaces the rows, so the wait is on the names rather than on the adapter
		// existing.
		Host.waitFor(() -> Host.names(s).equals(List.of("Land gate")));
		assertEquals(0.7, ((Poi) s.getListAdapter().getItem(0)).getDistance(), 0.05);

		// a tap on the row shown while a search for more letters is on its way
		String landGate = ((Poi) s.getListAdapter().getItem(0)).getIdPoi();
		q.setText("Landx");
		// Spins until no thread named Background is alive, then taps row 0; the intent must still
		// carry Land gate's id, read before Landx was typed.
		while (Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("Background"))) {
			Thread.sleep(50);
		}
		shadowOf(s.getListView()).performItemClick(0);
		assertEquals(landGate, shadowOf(app).getNextStartedActivity().getStringExtra("POI_ID"));
	}
}
