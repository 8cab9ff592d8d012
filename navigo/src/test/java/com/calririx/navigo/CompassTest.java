/*
 * Robolectric tests for the compass screen reached from a point of interest's detail, and for the
 * map and directions screens it opens. Each test starts after a sync, opens the compass through
 * the helpers below and feeds it simulated location fixes and sensor readings. It then checks the
 * shown numbers, toasts and started activities. Map output is checked by calling the MapView's own
 * onDraw on a bitmap canvas and reading what the shadow canvas recorded. The Host rule also owns a
 * server that a test can stop.
 */
package com.calririx.navigo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class CompassTest {

	private final Application app = RuntimeEnvironment.getApplication();
	@Rule
	public final Host host = new Host();

	@Before
	public void setUp() throws Exception {
		Host.sync(Main.class);
	}

	private LocationManager lm() {
		return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
	}

	/** The device's position from a provider: 12 km due north of St Donatus church (44.1320, 15.2530). */
	private void fix(String provider, float metresPerSecond) {
		Location here = new Location(provider);
		// 12 / 6371 is the angle in radians of 12 km on a 6371 km Earth; that is about 0.1079
		// degrees, which puts the fix at a latitude of about 44.2399.
		here.setLatitude(44.1320 + Math.toDegrees(12 / 6371.0));
		here.setLongitude(15.2530);
		here.setSpeed(metresPerSecond);
		shadowOf(lm()).simulateLocation(here);
		// Idling the main looper delivers the simulated fix to its listeners before the caller
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** St Donatus church's detail, as its list opens it, then its compass button. */
	private Compass compass() throws Exception {
		Intent detail = new Intent().setClassName(app, "com.calririx.navigo.PoiDetail").putExtra("POI_ID", "112");
		// Building the detail with setup() runs it up to resumed, so the view with id 201 exists
		// and can be clicked.
		Robolectric.buildActivity(PoiDetail.class, detail).setup().get().findViewById(201).performClick();
		return Host.open(Compass.class);
	}

	private static String text(Compass c, int id) {
		return ((TextView) c.findViewById(id)).getText().toString();
	}

	/** The map as it draws itself (the host's views do not draw). */
	private static Canvas drawn(MapView mv) throws Exception {
		Canvas canvas = new Canvas(Bitmap.createBitmap(mv.getWidth(), mv.getHeight(), Bitmap.Config.ARGB_8888));
		// onDraw is protected on View, so reflection calls it directly onto the bitmap canvas.
		Method onDraw = View.class.getDeclaredMethod("onDraw", Canvas.class);
		onDraw.setAccessible(true);
		onDraw.invoke(mv, canvas);
		return canvas;
	}

	private static String map(MapView mv) throws Exception {
		// The shadow canvas description lists the recorded drawing operations as text, so two
		// draws can be compared as strings.
		return shadowOf(drawn(mv)).getDescription();
	}

	@Test
	public void compassButtonOpensCompassWhereAFixShowsSpeedDistanceAndArrivalAndTheSensorsTurnTheDial() throws Exception {
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		shadowOf(sm).addSensor(accelerometer);
		shadowOf(sm).addSensor(magnetic);
		Compass c = compass();
		assertEquals("Compass: St Donatus church", c.getTitle().toString());

		// 12 km at 10 m/s (36 km/h) is 20 minutes away
		fix(LocationManager.GPS_PROVIDER, 10);
		// Speed is shown in km/h: 10 m/s times 3.6 is 36.0.
		assertEquals("36.0", text(c, R.id.tvSpeed));
		assertEquals("12.0", text(c, R.id.tvDistance));
		assertEquals("20.0", text(c, R.id.tvETA));
		// the needle turns to the church, due south
		Field to = RotateAnimation.class.getDeclaredField("mToDegrees");
		to.setAccessible(true);
		// A fix due north of the church puts the church at a bearing of 180 degrees.
		assertEquals(180f, to.getFloat(c.findViewById(R.id.ivIgla).getAnimation()), 0.5f);

		// lying flat with its top to the east: the dial turns by 90 degrees
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] {0, 0, 9.81f}).build());
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(magnetic).setValues(new float[] {-20, 0, -40}).build());
		assertTrue(c.findViewById(R.id.lWrapper).getAnimation() instanceof RotateAnimation);
		// After the two readings, the field promjena_stupnjeva holds 90, within half a degree.
		assertEquals(90f, c.promjena_stupnjeva, 0.5f);
	}

	@Test
	public void withoutAFixMapAndDirectionsAskForTheGpsAndOpenNothing() throws Exception {
		Compass c = compass();
		// Menu items 200 and 300 open the map and the directions, as the later tests show; with no
		// fix, each one only shows the toast.
		for (int item : new int[] {200, 300}) {
			shadowOf(c).clickMenuItem(item);
			assertEquals(app.getString(R.string.CHECK_YOUR_GPS), ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(app).getNextStartedActivity());
		}
	}

	@Test
	public void mapItemDrawsTheRouteBetweenStartAndEndMarkersAndSwitchesToSatellite() throws Exception {
		Compass c = compass();
		fix(LocationManager.GPS_PROVIDER, 0);
		shadowOf(c).clickMenuItem(200);
		GoogleView g = Host.open(GoogleView.class);
		// Waits until the loading dialog closes, so the route has been fetched before the map is
		// drawn.
		Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("St Donatus church", g.getTitle().toString());

		MapView mv = g.findViewById(R.id.mv);
		ShadowCanvas map = shadowOf(drawn(mv));
		// two steps of two points each: three segments, the route, then the start and end markers
		assertEquals(3, map.getLinePaintHistoryCount());
		assertEquals(2, map.getOvalPaintHistoryCount());
		// Within a pixel, the first line starts at the first marker's centre and the last line
		// ends at the second marker's centre.
		assertEquals(map.getDrawnOval(0).oval.centerX(), map.getDrawnLine(0).startX, 1);
		assertEquals(map.getDrawnOval(0).oval.centerY(), map.getDrawnLine(0).startY, 1);
		assertEquals(map.getDrawnOval(1).oval.centerX(), map.getDrawnLine(2).stopX, 1);
		assertEquals(map.getDrawnOval(1).oval.centerY(), map.getDrawnLine(2).stopY, 1);
		// heading due south, within the view
		assertTrue(map.getDrawnLine(0).startY < map.getDrawnLine(2).stopY);
		// Both ends lie within the view's height, so the route is framed on screen.
		assertTrue(map.getDrawnLine(0).startY >= 0 && map.getDrawnLine(2).stopY <= mv.getHeight());

		// Item 200 here switches to satellite and item 100 switches back; the two drawings must
		// differ.
		shadowOf(g).clickMenuItem(200);
		String satellite = map(mv);
		shadowOf(g).clickMenuItem(100);
		assertNotEquals(satellite, map(mv));
	}

	@Test
	public void mapWithoutItsRouteStillShowsStartAndEnd() throws Exception {
		Compass c = compass();
		fix(LocationManager.GPS_PROVIDER, 0);
		// Stopping the server makes the route fetch fail, which leaves only the two markers to
		// draw.
		host.stopServer();
		shadowOf(c).clickMenuItem(200);
		GoogleView g = Host.open(GoogleView.class);
		Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

		MapView mv = g.findViewById(R.id.mv);
		ShadowCanvas map = shadowOf(drawn(mv));
		assertEquals(2, map.getOvalPaintHistoryCount());
		for (int n = 0; n < 2; n++) {
			assertTrue(new Rect(0, 0, mv.getWidth(), mv.getHeight()).contains(
					(int) map.getDrawnOval(n).oval.centerX(), (int) map.getDrawnOval(n).oval.centerY()));
		}
	}

	@Test
	public void directionsItemListsEachStepWithDistanceAndDurationAddingUpToTheDistance() throws Exception {
		Compass c = compass();
		fix(LocationManager.GPS_PROVIDER, 0);
		shadowOf(c).clickMenuItem(300);
		Directions d = Host.open(Directions.class);

		assertEquals(2, d.getListAdapter().getCount());
		float km = 0;
		for (int n = 0; n < 2; n++) {
			Route step = (Route) d.getListAdapter().getItem(n);
			// A distance such as 6.0 km is read as 6.0, so the two steps add up to 12.0.
			km += Float.parseFloat(step.getDistance().replace(" km", ""));
			assertEquals("7 mins", step.getDuration());
		}
		// The steps' sum must match Helper.gps2Km from the fix to the church to within 0.05 km.
		assertEquals(Helper.gps2Km(44.1320f + (float) Math.toDegrees(12 / 6371.0), 15.2530f, 44.1320f, 15.2530f), km, 0.05f);

		RouteTextView row = (RouteTextView) d.getListView().getChildAt(0);
		Canvas canvas = new Canvas(Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888));
		// The row draws the instruction first, then the distance and duration joined by a comma.
		row.onDraw(canvas);
		assertEquals("Head south", shadowOf(canvas).getDrawnTextEvent(0).text);
		assertEquals("6.0 km, 7 mins", shadowOf(canvas).getDrawnTextEvent(1).text);
		assertEquals(50, row.getHeight());
	}

	@Test
	public void mustSeeMapPutsThePoisOnTheMapAndATapOnAMarkerOpensItsDetail() throws Exception {
		Intent all = new Intent().setClassName(app, "com.calririx.navigo.GoogleView")
				.putExtra("SHOWALL", true).putExtra("NAJBOLJI", true).putExtra("CLAN", "");
		GoogleView g = Robolectric.buildActivity(GoogleView.class, all).setup().get();
		Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		MapView mv = g.findViewById(R.id.mv);
		// Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one counts
		// the occurrences: three map_icon draws mean three markers.
		assertEquals(3, map(mv).split("drawable/map_icon", -1).length - 1);

		// zoomed in on the sea organ, a tap on its marker
		GeoPoint seaOrgan = new GeoPoint(44126000, 15244000);
		mv.getController().setZoom(16);
		mv.getController().animateTo(seaOrgan);
		Point at = mv.getProjection().toPixels(seaOrgan, null);
		// The tap lands half the icon's height above the projected point, on the drawn marker.
		int y = at.y - app.getResources().getDrawable(R.drawable.map_icon).getIntrinsicHeight() / 2;
		long now = SystemClock.uptimeMillis();
		// A down event and an up event 100 ms later make one tap.
		mv.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, y, 0));
		mv.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, at.x, y, 0));
		Intent detail = shadowOf(app).getNextStartedActivity();
		assertEquals("com.calririx.navigo.PoiDetail", detail.getComponent().getClassName());
		assertEquals("109", detail.getStringExtra("POI_ID"));
	}
}
