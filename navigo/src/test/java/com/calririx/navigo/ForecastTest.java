/*
 * Robolectric tests for the weather screen on simulated Wi-Fi. They cover the first visit's
 * warning and fetch, a refresh after moving, and reuse of stored weather younger than an hour.
 * They also cover the fallback to stored weather when a fetch fails, and entity handling in the
 * SAX weather parser. Stored entries are written straight through Db, and the last-update time and
 * first-visit flag through preferences.
 */
package com.calririx.navigo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;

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
public class ForecastTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	@Rule
	public final Host host = new Host();

	@Before
	public void setUp() throws Exception {
		Host.wifi(app);
	}

	@Test
	public void firstVisitWarnsShowsTheNearestPlaceNowAndNextAndRefreshFetchesAgain() throws Exception {
		// The stored position picks the place whose forecast is shown.
		prefs.edit().putFloat("currentLatitude", 44.2f).putFloat("currentLongitude", 15.3f).commit();
		Forecast f = Robolectric.buildActivity(Forecast.class).setup().get();
		Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

		// A first visit shows exactly one toast: the weather warning.
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(app.getString(R.string.weather_warning), ShadowToast.getTextOfLatestToast());
		ForecastDetail now = (ForecastDetail) f.findViewById(R.id.forecast_detail);
		assertEquals("24.0", now.w.getTemperature());
		assertEquals("Sun", now.w.getSymbol());
		long age = System.currentTimeMillis() - now.w.getDt().getTime();
		// The entry shown as now is dated within the last three hours, that is, up to 10,800,000
		// ms old.
		assertTrue(age >= 0 && age < 3 * 3600 * 1000);
		LinearLayout next = (LinearLayout) f.findViewById(R.id.forecasts_holder);
		// Five later entries fill the holder, so child 0 is the second entry overall.
		assertEquals(5, next.getChildCount());
		ForecastGalleryItem second = (ForecastGalleryItem) next.getChildAt(0);
		assertEquals("PartlyCloud", second.forecasts.getSymbol());
		Bitmap shown = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
		now.onDraw(new Canvas(shown));
		second.onDraw(new Canvas(shown));
		String drawn = shadowOf(shown).getDescription();
		assertTrue(drawn.contains("drawable/wind_sw") && drawn.contains("partlycloud"));
		// Either the sun or the moon is drawn, since the check allows for day or night at run
		// time.
		assertTrue(drawn.contains("drawable/bsun") || drawn.contains("drawable/bmoon_night"));

		// Moving the stored position before the refresh makes the fetch return another place: 17.0
		// degrees, with cloud and a north wind.
		prefs.edit().putFloat("currentLatitude", 45.8f).putFloat("currentLongitude", 16.0f).commit();
		shadowOf(f).clickMenuItem(100);
		Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("17.0", now.w.getTemperature());
		Bitmap refreshed = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
		now.onDraw(new Canvas(refreshed));
		drawn = shadowOf(refreshed).getDescription();
		assertTrue(drawn.contains("drawable/bcloud") && drawn.contains("drawable/wind_n"));
		// Six rows are stored after the refresh.
		assertEquals("6", Host.query(app, "select count(*) from weather"));
	}

	/** One stored snowy entry, and a last update that long ago (ms) on a visit that is not the first. */
	private void storeSnowUpdated(long ago) {
		Weather w = new Weather();
		w.setDate("2030-01-01 12:00:00");
		w.setTemperature("-3.0");
		w.setSymbol("Snow");
		w.setWindDirection("E");
		Db db = new Db(app);
		db.open();
		db.insertWeather(new ArrayList<Weather>(Collections.singletonList(w)));
		db.close();
		prefs.edit().putBoolean("PRVIPUT", true)
				.putLong("WEATHER_LAST_UPDATE", System.currentTimeMillis() - ago).commit();
	}

	@Test
	public void weatherYoungerThanAnHourIsShownWithoutAFetch() throws Exception {
		// 20 minutes is 1,200,000 ms, which is under the hour. So the stored entry is shown, no
		// fetch adds rows and no toast appears.
		storeSnowUpdated(20 * 60 * 1000);

		Forecast f = Robolectric.buildActivity(Forecast.class).setup().get();
		Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

		assertEquals("-3.0", ((ForecastDetail) f.findViewById(R.id.forecast_detail)).w.getTemperature());
		assertEquals("1", Host.query(app, "select count(*) from weather"));
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void weatherOlderThanAnHourIsShownWhenTheFetchFails() throws Exception {
		// Two hours is 7,200,000 ms, which is past the hour, so a fetch is tried; with the server
		// stopped, the stored entry still shows.
		storeSnowUpdated(2 * 3600 * 1000);
		host.stopServer();

		Forecast f = Robolectric.buildActivity(Forecast.class).setup().get();
		Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

		assertEquals("-3.0", ((ForecastDetail) f.findViewById(R.id.forecast_detail)).w.getTemperature());
	}

	@Test
	public void itemFeedKeepsTheWholeTextAroundAnEntity() throws Exception {
		// Port 0 lets the system pick a free port, which is read back through getAddress().
		HttpServer feed = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		feed.createContext("/", ex -> {
			// The escaped ampersand may reach the handler as separate text chunks; the parsed
			// symbol must join them as Rain & snow.
			byte[] body = "<rss><item><date>2030-01-01</date><symbol>Rain &amp; snow</symbol></item></rss>".getBytes();
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		feed.start();
		try {
			Weather w = new SaxWeather(app, "EN").saxParseWeather("http://127.0.0.1:" + feed.getAddress().getPort() + "/").get(0);
			assertEquals("Rain & snow", w.getSymbol());
		} finally {
			// Stopping with a delay of 0 frees the port even when the assertion fails.
			feed.stop(0);
		}
	}
}
