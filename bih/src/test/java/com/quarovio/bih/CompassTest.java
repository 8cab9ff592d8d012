/*
 * Drives a POI detail through Compass into Directions under Robolectric, checking each screen's
 * output in turn. A simulated GPS fix feeds the compass's distance, and that same Compass instance
 * then opens Directions from its menu, so the steps must run in this order. setUp calls Host.sync
 * on MainBih before each test, and the Host rule wraps every test.
 */
package com.quarovio.bih;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.calririx.navigo.Compass;
import com.calririx.navigo.Directions;
import com.calririx.navigo.R;
import com.calririx.navigo.Route;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class CompassTest {

	private final Application app = RuntimeEnvironment.getApplication();
	@Rule
	public final Host host = new Host();

	@Before
	public void setUp() throws Exception {
		Host.sync(MainBih.class);
	}

	@Test
	public void detailsCompassButtonOpensTheCompassWhoseFixLeadsToDirections() throws Exception {
		// The detail is built from an explicit intent that names its class by string and carries
		// POI_ID 206, whose name the compass title must show as the Old Bridge.
		Intent detail = new Intent().setClassName(app, "com.quarovio.bih.PoiDetail").putExtra("POI_ID", "206");
		// setup() takes the activity through create, start and resume so its views exist; clicking
		// view 201 is expected to start Compass.
		Robolectric.buildActivity(PoiDetail.class, detail).setup().get().findViewById(201).performClick();
		Compass c = Host.open(Compass.class);
		assertEquals("Compass: Old Bridge", c.getTitle().toString());

		// 12 km due north of the Old Bridge (43.8625, 18.4300)
		Location here = new Location(LocationManager.GPS_PROVIDER);
		// 12 km over the 6371 km radius is about 0.001884 rad, or 0.1079 degrees of latitude, so
		// the fix lands near 43.9704 on the same longitude, and the screen must show "12.0".
		here.setLatitude(43.8625 + Math.toDegrees(12 / 6371.0));
		here.setLongitude(18.4300);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		// Location updates reach listeners through the main looper, so it is run before the
		// distance text is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("12.0", ((TextView) c.findViewById(R.id.tvDistance)).getText().toString());

		// Menu item 300 on the compass is expected to open Directions for the fix just given.
		shadowOf(c).clickMenuItem(300);
		Directions d = Host.open(Directions.class);
		assertEquals(2, d.getListAdapter().getCount());
		// The fix lies north of the bridge, so the first step heads south.
		assertEquals("Head south", ((Route) d.getListAdapter().getItem(0)).getInstructions());
		assertEquals("6.0 km", ((Route) d.getListAdapter().getItem(1)).getDistance());
	}
}
