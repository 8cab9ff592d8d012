/*
 * Robolectric tests for event and category screens: the news list and its detail, the event sort
 * order, sub-category lists, and the rows of the info list. Before each test a current position is
 * stored and a sync is run. Screens that nothing in the program opens are started straight from
 * their intents.
 */
package com.calririx.navigo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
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

import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	@Rule
	public final Host host = new Host();

	@Before
	public void setUp() throws Exception {
		// The same position is later passed as extras, and is expected back in the taxi intent.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putFloat("currentLatitude", 44.1160f).putFloat("currentLongitude", 15.2241f).commit();
		Host.sync(Main.class);
	}

	/** Starts a screen by its intent, as nothing in the program opens it. */
	private void start(Class<?> cls, String kat) {
		Intent i = new Intent().setClassName(app, cls.getName()).putExtra("KAT", kat).putExtra("POI_LIST_NAME", kat)
				.putExtra("LATITUDE", 44.1160f).putExtra("LONGITUDE", 15.2241f);
		// Takes one earlier started activity off the record before this start.
		shadowOf(app).getNextStartedActivity();
		// Starting from the application context needs FLAG_ACTIVITY_NEW_TASK.
		app.startActivity(i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	@Test
	public void newsListStartedByItsIntentListsThatKindOfEvent() throws Exception {
		// the sync's pictures are lost: the list fetches them in both sizes
		File dir = new File(app.getString(R.string.picturePath));
		// Waits until 40 jpg files are in the picture folder before Host.dataFolder runs.
		Host.waitFor(() -> dir.list((f, name) -> name.endsWith(".jpg")).length == 40);
		Host.dataFolder(app);
		start(NewsList.class, "Aktualna događanja");
		NewsList list = Host.open(NewsList.class);
		assertEquals(List.of("Night of full moon"), Host.names(list));
		// The small copy is 100 pixels wide and the _BIG copy is 320.
		assertEquals(100, ListsTest.width(new File(dir, "152_1.jpg")));
		assertEquals(320, ListsTest.width(new File(dir, "152_1_BIG.jpg")));

		shadowOf(list.getListView()).performItemClick(0);
		NewsDetail d = Host.open(NewsDetail.class);
		assertEquals("02.03.2025 21:00", ((TextView) d.findViewById(R.id.txtKategorija)).getText().toString());
		// The detail's gallery shows the big copy.
		assertEquals(dir + "/152_1_BIG.jpg", ListsTest.shownPath(d.findViewById(R.id.gallery)));
	}

	@Test
	public void anEventWhoseDateFieldIsNotADateSortsAsAnUndatedOne() {
		Poi note = new Poi();
		note.setFax("see the poster");
		Poi dated = new Poi();
		dated.setFax("02.03.2025 21:00");
		// Text that is not a date sorts ahead of a dated event, so compare returns a negative
		// number.
		assertTrue(new NewsComparator().compare(note, dated) < 0);
	}

	@Test
	public void subCategoriesListTheirNamesAndOpenOnlyThatSubCategory() throws Exception {
		start(PodKategorije.class, "Sightseeing");
		PodKategorije pk = Host.open(PodKategorije.class);
		assertEquals(2, pk.getListAdapter().getCount());
		// The items are the sub-category names as plain strings.
		assertEquals("Churches", pk.getListAdapter().getItem(0));

		shadowOf(pk.getListView()).performItemClick(1);
		PoiList list = Host.open(PoiList.class);
		// The tapped row's name travels as PODKAT, and the list holds only that sub-category's two
		// places.
		assertEquals("Monuments", list.getIntent().getStringExtra("PODKAT"));
		assertEquals(List.of("Roman forum", "Land gate"), Host.names(list));
	}

	@Test
	public void infoListRowsOpenTheirScreens() throws Exception {
		InfoLista info = Robolectric.buildActivity(InfoLista.class).setup().get();
		assertEquals(11, info.getListAdapter().getCount());
		// Rows 0 to 3 open these screens, in this order.
		String[] screens = {"About", "Forecast", "CurrencyList", "TrafficInfo"};
		for (int n = 0; n < screens.length; n++) {
			shadowOf(info.getListView()).performItemClick(n);
			assertEquals("com.calririx.navigo." + screens[n], shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		}
		shadowOf(info.getListView()).performItemClick(5);
		Intent taxi = shadowOf(app).getNextStartedActivity();
		assertEquals("com.calririx.navigo.PoiList", taxi.getComponent().getClassName());
		assertEquals("Taxi", taxi.getStringExtra("KAT"));
		// The taxi list gets the stored latitude as a float extra.
		assertEquals(44.1160f, taxi.getFloatExtra("LATITUDE", 0), 0.0001f);
		shadowOf(info.getListView()).performItemClick(10);
		assertEquals("com.calririx.navigo.ImportantNumbers", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void infoListTitlesShowOnItsBackground() throws Exception {
		InfoLista info = Robolectric.buildActivity(InfoLista.class).setup().get();
		Host.waitFor(() -> info.getListView().getChildCount() > 0);
		ETextView row = (ETextView) info.getListView().getChildAt(0);
		row.draw(new Canvas(Bitmap.createBitmap(320, 64, Bitmap.Config.ARGB_8888)));
		// The first row's text paint must differ in colour from the list's background colour.
		assertNotEquals(((ColorDrawable) info.getListView().getBackground()).getColor(), row.mPaint.getColor());
	}
}
