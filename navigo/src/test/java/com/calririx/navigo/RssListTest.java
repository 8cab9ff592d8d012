/*
 * Tests the news list fed from an RSS source. RssList fetches items into the rss table, lists one
 * language's items with their thumbnails, and opens RssDetail from a row. setUp switches to Wi-Fi
 * and prepares the data folder, and open() builds the list titled News and waits for its adapter.
 * A feed stored less than twelve hours earlier is listed without a fetch, while menu item 100
 * fetches in any case. Host.query reads back a single value from the app's database.
 */
package com.calririx.navigo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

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

import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class RssListTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	@Rule
	public final Host host = new Host();

	@Before
	public void setUp() throws Exception {
		Host.wifi(app);
		Host.dataFolder(app);
	}

	private RssList open() throws InterruptedException {
		RssList l = Robolectric.buildActivity(RssList.class, new Intent().putExtra("POI_LIST_NAME", "News")).setup().get();
		// The adapter appears only once loading is done, so its presence signals the list is
		// ready.
		Host.waitFor(() -> l.getListAdapter() != null);
		return l;
	}

	private static List<String> titles(RssList l) {
		List<String> out = new ArrayList<String>();
		for (int n = 0; n < l.getListAdapter().getCount(); n++) {
			out.add(((Rss) l.getListAdapter().getItem(n)).getNaziv());
		}
		return out;
	}

	@Test
	public void fetchesAndStoresTheFeedsListsTheLanguagesNewsAndARowOpensItsTextPictureAndLink() throws Exception {
		RssList l = open();
		assertEquals("News", l.getTitle().toString());
		// Six rows are stored but only two are listed, so the table also keeps items that this
		// list does not show.
		assertEquals("6", Host.query(app, "select count(*) from rss"));
		assertEquals("http://news.example/en/ferries#comments", Host.query(app, "select comment from rss where id = ? and lang = 'en'", "news-2"));
		assertEquals("", Host.query(app, "select content from rss where id = ? and lang = 'en'", "news-2"));
		assertEquals(List.of("Summer festival opens on the Riva", "More ferries to Preko"), titles(l));
		String pictures = app.getString(R.string.picturePath);
		// The first item's picture is downloaded into the picture folder, and row 0's thumb is
		// decoded from that file.
		assertTrue(new File(pictures, "news_1.jpg").length() > 0);
		// thumb is read straight from the CRssView row, so this check needs the first row to be
		// laid out.
		assertEquals(pictures + "news_1.jpg", shadowOf(((CRssView) l.getListView().getChildAt(0)).thumb).getCreatedFromPath());

		shadowOf(l.getListView()).performItemClick(1);
		RssDetail d = Host.open(RssDetail.class);
		assertEquals("More ferries to Preko", ((TextView) d.findViewById(R.id.txtNaziv)).getText().toString());
		assertEquals("From 1 July the ferry to Preko runs every hour from 5:30 to 23:00.",
				((TextView) d.findViewById(R.id.txtOpis)).getText().toString());
		ImageView picture = d.findViewById(R.id.gallery);
		// In the detail, the gallery id belongs to a single ImageView showing the second item's
		// picture, news_2.jpg.
		assertEquals(pictures + "news_2.jpg", shadowOf(((BitmapDrawable) picture.getDrawable()).getBitmap()).getCreatedFromPath());

		// 601 opens the item's link through ACTION_VIEW; the stored comments anchor is not part of
		// that URL.
		d.findViewById(601).performClick();
		Intent web = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://news.example/en/ferries", web.getDataString());
	}

	@Test
	public void aFeedStoredLessThanTwelveHoursAgoIsListedWithoutAFetchAndRefreshFetchesIt() throws Exception {
		Rss stored = new Rss();
		stored.setId("old-1");
		stored.setNaziv("Harbour closed for the regatta");
		stored.setPLang("en");
		Db db = new Db(app);
		db.open();
		db.insertRss(new ArrayList<Rss>(List.of(stored)));
		db.close();
		// Eleven hours back is inside the twelve-hour window: 11 * 3600 * 1000 is 39,600,000 ms,
		// and the L suffix keeps the product a long.
		prefs.edit().putLong("RSS_LAST_UPDATE", System.currentTimeMillis() - 11 * 3600 * 1000L).commit();

		RssList l = open();
		assertEquals(List.of("Harbour closed for the regatta"), titles(l));
		// The count staying at 1 proves open() did not fetch.
		assertEquals("1", Host.query(app, "select count(*) from rss"));

		shadowOf(l).clickMenuItem(100);
		// The refresh shows a progress dialog, and its close marks the fetch as done.
		Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(List.of("Summer festival opens on the Riva", "More ferries to Preko"), titles(l));
	}

	@Test
	public void refreshFillsAListOpenedWithoutExtras() throws Exception {
		// With no POI_LIST_NAME extra, the test waits for the adapter only after the refresh,
		// which fills the list.
		RssList l = Robolectric.buildActivity(RssList.class).setup().get();
		shadowOf(l).clickMenuItem(100);
		Host.waitFor(() -> l.getListAdapter() != null);
		assertEquals(List.of("Summer festival opens on the Riva", "More ferries to Preko"), titles(l));
	}
}
