/*
 * Shows one of two things on a map: a driving route between two coordinates fetched from a
 * directions web service, or a set of points of interest loaded from the local database. onCreate
 * reads the launching intent's extras, shows a progress dialog and starts a background thread.
 * That thread fills the shared fields (poly, directions or pois) and then posts a runnable through
 * handler that dismisses the dialog and adds overlays on the UI thread. While the activity is
 * resumed, a receiver for "LOCATION_UPDATE" broadcasts moves the start marker, and GPS updates are
 * requested if the "checkGPS" preference allows it.
 */
package com.calririx.navigo;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleView extends MapActivity {
	private MapView mv;

	Context mContext;
	private int max_zoom_lvl = 1;
	private Bundle extras;
	private Handler handler;
	/**
	 * Root of the parsed directions response, rebuilt on each call to parse.
	 */
	private JSONObject jObject;
	private EndOverlay o;
	private StartOverlay s = null;
	/**
	 * Raw response body written by getJsonFromNet; reset to empty before every request, so a
	 * failed request leaves it empty.
	 */
	private String jString = "";
	/**
	 * Filled by loadFeed on the background thread and read by updateGUIAll after the post, so it
	 * is only read once the loading thread has finished.
	 */
	private List<Poi> pois;

	private Db db;
	private boolean showAll = false;
	private OverlayItem overlayitem = null;
	private HelloItemizedOverlay itemizedoverlay = null;
	private boolean showNajbolji = false;
	private int scrnWidth;
	private String pointsEncoded;
	private int northEastPoint_x;
	private int northEastPoint_y;
	private int southWestPoint_x;
	private int southWestPoint_y;
	private MapController mc;
	private LocationManager lm;
	private Location location = null;
	private LocationListener gpsLocationListener = null;
	private GeoReceiver r;

	private ProgressDialog pd;
	int g = 0;

	/**
	 * One Route per step of the first leg, in response order; it accumulates across parse calls
	 * because it is never cleared.
	 */
	private ArrayList<Route> directions;
	/**
	 * All decoded route points, passed to Helper.decodePoly step after step; it is drawn as the
	 * route line and also widens the zoom bounds in updateGUI.
	 */
	private List<GeoPoint> poly;
	/**
	 * Start and destination in degrees, first taken from extras; the current position is later
	 * overwritten by GeoReceiver and saved in onPause.
	 */
	float currentLatitude = 0;
	float currentLongitude = 0;
	float destinationLatitude = 0;
	float destinationLongitude = 0;
	private Double lat_A;
	private Double lon_A;
	private Double lat_B;
	private Double lon_B;
	private SharedPreferences prefs;
	/**
	 * Category selector from the "CLAN" extra; loadFeed compares it with "Clan1".
	 */
	private String clan = "";

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Glog.i(GoogleView.class.getSimpleName(), "GoogleView onCreate metoda");

		setContentView(R.layout.map_view);

		this.mv = (MapView) findViewById(R.id.mv);
		this.mv.setBuiltInZoomControls(true); // for zoom buttons

		this.mv.setDrawingCacheEnabled(false);
		this.mv.setWillNotCacheDrawing(true);

		mContext = getApplicationContext();

		scrnWidth = getApplicationContext().getResources().getDisplayMetrics().widthPixels;

		max_zoom_lvl = this.mv.getMaxZoomLevel();

		// Without extras, neither background thread starts, so the map only shows the default
		// center.
		extras = getIntent().getExtras();
		directions = new ArrayList<Route>();
		poly = new ArrayList<GeoPoint>();
		prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

		mc = this.mv.getController();// controller for the map //
		// Fixed default center in microdegrees (degrees times one million), the integer unit
		// GeoPoint uses; updateGUIAll resets to it too.
		GeoPoint center = new GeoPoint(44566110, 16000000);
		mc.setCenter(center);

		if (extras != null) {
			setTitle(extras.getString("POI_NAME"));
			showAll = extras.getBoolean("SHOWALL");

			currentLatitude = extras.getFloat("FROM_X");
			currentLongitude = extras.getFloat("FROM_Y");
			destinationLatitude = extras.getFloat("TO_X");
			destinationLongitude = extras.getFloat("TO_Y");
			Glog.i("lat_A", currentLatitude + "");
			Glog.i("lon_A", currentLongitude + "");
			Glog.i("lat_B", destinationLatitude + "");
			Glog.i("lon_B", destinationLongitude + "");

			if (!showAll) {
				// The Handler is created here on the UI thread, so runnables that the worker posts
				// through it run on the UI thread and may touch views and the dialog.
				handler = new Handler();
				this.pd = ProgressDialog.show(GoogleView.this, "", getResources().getString(R.string.retrieving_routes), true);

				// Route mode: the worker fetches and parses directions, then posts updateGUI.
				final Thread t = new Thread(null, doSomeHardWork, "Background");
				t.start();

			} else {
				if (extras.getBoolean("NAJBOLJI")) {
					showNajbolji = true;
				}
				// ---------------depending on which category is clicked is
				// shown accordingly:---------------------- //
				clan = extras.getString("CLAN");
				handler = new Handler();
				this.pd = ProgressDialog.show(GoogleView.this, "", getResources().getString(R.string.loading_pois), true);

				// POI mode: the worker reads the database, then posts updateGUIAll.
				final Thread t = new Thread(null, showAllOnMap, "showAllOnMap");
				t.start();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 100, 1, getApplicationContext().getResources()
				.getString(R.string.map));
		menu.add(0, 200, 2, getApplicationContext().getResources()
				.getString(R.string.satellite));
		return true;
	}

	/**
	 * Item ids 100 and 200 must match the ids added in onCreateOptionsMenu; any other id is
	 * ignored.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 100:
			mv.setStreetView(true);
			mv.setSatellite(false);
			break;
		case 200:
			mv.setStreetView(false);
			mv.setSatellite(true);
			break;
		}
		return false;
	}

	/**
	 * MapActivity asks this for its terms of use; it reports true in route mode and false in POI
	 * mode.
	 */
	protected boolean isRouteDisplayed() {
		return !showAll;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	private Runnable showAllOnMap = new Runnable() {

		@Override
		public void run() {

			try {
				loadFeed();
			} catch (Exception e) {
				e.printStackTrace();
				Glog.i("JSON greska", e.getMessage());
			}
			// Posted even when loading threw, so the progress dialog is always dismissed; pois is
			// set to an empty list before the database is opened, so a failure while opening
			// leaves it empty.
			handler.post(updateGUIAll);
		}

	};

	private Runnable updateGUIAll = new Runnable() {

		@Override
		public void run() {
			// The dialog was created in onCreate before the thread started, so it exists whenever
			// this runs.
			pd.dismiss();

			// ---------------------showing only selected category on the
			// map------------------- //
			List<Overlay> mapOverlays = mv.getOverlays();
			Drawable drawable = getResources().getDrawable(R.drawable.map_icon);
			itemizedoverlay = new HelloItemizedOverlay(drawable,
					mv.getContext());
			mc.setZoom(8);
			// With no POIs, no item overlay and no start marker are added; only the zoom and
			// center change.
			if (pois.size() > 0) {

				for (Poi e : pois) {
					// Stored coordinates are decimal strings; parseDouble throws
					// NumberFormatException on text it cannot parse, and the int cast truncates,
					// e.g. "45.1234567" gives 45123456.
					int lat = (int) (Double.parseDouble(e.getGpsX()) * 1E6);
					int lng = (int) (Double.parseDouble(e.getGpsY()) * 1E6);
					GeoPoint p = new GeoPoint(lng, lat);
					overlayitem = new OverlayItem(p, e.getNaziv(),
							e.getIdPoi());
					itemizedoverlay.addOverlay(overlayitem);
				}

				mapOverlays.add(itemizedoverlay);
				// The start marker is set from the coordinates taken from the extras; GeoReceiver
				// moves it later.
				s = new StartOverlay();
				s.lat_start = (currentLatitude * 1E6);
				s.lon_start = (currentLongitude * 1E6);
				mv.getOverlays().add(s);

			}
			GeoPoint point = new GeoPoint(44566110, 16000000);
			mc.setCenter(point);

		}

	};
	// -----thread - Parse-ing json------ //

	private Runnable doSomeHardWork = new Runnable() {
		@Override
		public void run() {
			try {
				parse();
			} catch (Exception e) {
				e.printStackTrace();
				Glog.i("JSON greska", e.getMessage());
			}

			// As in showAllOnMap, the UI update is posted even after a parse failure, so updateGUI
			// then draws whatever poly holds, possibly nothing.
			handler.post(updateGUI);
		}
	};

	private void loadFeed() {
		pois = new ArrayList<Poi>();
		db = new Db(getApplicationContext());
		db.open();

		// A "CLAN" of "Clan1" selects category "Clan2"; every other value selects the must-see
		// list.
		if (clan.equals("Clan1"))
			pois = db.getPoisByKat("Clan2");
		else
			pois = db.getPoisByMustSee();

		db.close();
	}

	/**
	 * Line-based parser that depends on the response's pretty-printed layout: each
	 * "html_instructions" line is an anchor and the other fields are read at fixed line offsets
	 * from it.
	 */
	private void parseOLD() throws Exception {
		StringBuilder htmlInst = new StringBuilder();
		getJsonFromNet();

		// Splitting works because getJsonFromNet appends "\n" after each line that readLine
		// returns.
		String[] s = jString.split("\n");
		for (int i = 0; i < s.length; i++) {

			if (s[i].indexOf("html_instructions") > -1) {
				Route r = new Route();
				String found = s[i];
				r.setInstructions(found
						.replace("\"html_instructions\" : \"", "")
						.replace("\",", "")
						.trim()
						.replace("\\u003cb", "")
						.replace("\\u003c/b", "")
						.replace("\\u003e", ""));
				// Duration text is taken from two lines above the anchor, distance from three
				// below, and the encoded points from seven above.
				r.setDuration(s[i - 2]
						.replace("\"text\" : \"", "")
						.replace("\"", "")
						.trim());
				r.setDistance(s[i + 3]
						.replace("\"text\" : \"", "")
						.replace("\"", "")
						.trim());

				String encode = s[i - 7]
						.replace("\"points\" : \"", "")
						.replace("\"", "")
						.trim();
				Helper.decodePoly(encode, poly);
				Glog.i("POLY SIZE", "" + poly.size());
				directions.add(r);

				htmlInst.append(r.getInstructions() + "\n");
			}
		}
	}

	/**
	 * Walks routes[0].legs[0].steps with org.json; a missing key or empty array throws
	 * JSONException, which doSomeHardWork catches and logs. An empty jString, such as after an
	 * IOException, also throws here.
	 */
	private void parse() throws JSONException {

		StringBuilder htmlInst = new StringBuilder();
		getJsonFromNet();

		jObject = new JSONObject(jString);
		JSONArray routeArray = jObject.getJSONArray("routes");
		JSONArray lenArray = routeArray.getJSONObject(0).getJSONArray("legs");
		JSONArray stepArray = lenArray.getJSONObject(0).getJSONArray("steps");

		for (int i = 0; i < stepArray.length(); i++) {
			Route r = new Route();
			// Bold and div markup is removed by literal replacement, both in escaped and unescaped
			// form; any other markup is left in the text.
			r.setInstructions(stepArray.getJSONObject(i)
					.getString("html_instructions").replace("\\u003cb", "")
					.replace("\\u003c/b", "").replace("\\u003e", "")
					.replace("\\u003c", "").replace("<b>", "").replace("</b>", "")
					.replace("<div style=\"font-size:0.9em\">", "")
					.replace("</div>", "")
					.replace("div style=\\\"font-size:0.9em\\\"", "")
					.replace("/div", ""));
			r.setDuration(stepArray.getJSONObject(i).getJSONObject("duration").getString("text"));
			r.setDistance(stepArray.getJSONObject(i).getJSONObject("distance").getString("text"));

			// Each step's encoded polyline goes to Helper.decodePoly together with the shared poly
			// list, so the points of all steps end up in that one list.
			String encodedPolyLine = stepArray.getJSONObject(i)
					.getJSONObject("polyline").getString("points");
			Helper.decodePoly(encodedPolyLine, poly);
			Glog.i("POLY SIZE", "" + poly.size());
			directions.add(r);
		}

	}

	/**
	 * Has the same body as parse.
	 */
	private void parsenewOld() throws JSONException {

		StringBuilder htmlInst = new StringBuilder();
		getJsonFromNet();

		jObject = new JSONObject(jString);
		JSONArray routeArray = jObject.getJSONArray("routes");
		JSONArray lenArray = routeArray.getJSONObject(0).getJSONArray("legs");
		JSONArray stepArray = lenArray.getJSONObject(0).getJSONArray("steps");

		for (int i = 0; i < stepArray.length(); i++) {
			Route r = new Route();
			r.setInstructions(stepArray.getJSONObject(i)
					.getString("html_instructions").replace("\\u003cb", "")
					.replace("\\u003c/b", "").replace("\\u003e", "")
					.replace("\\u003c", "").replace("<b>", "")
					.replace("</b>", "")
					.replace("<div style=\"font-size:0.9em\">", "")
					.replace("</div>", "")
					.replace("div style=\\\"font-size:0.9em\\\"", "")
					.replace("/div", ""));
			r.setDuration(stepArray.getJSONObject(i).getJSONObject("duration")
					.getString("text"));
			r.setDistance(stepArray.getJSONObject(i).getJSONObject("distance")
					.getString("text"));

			String encodedPolyLine = stepArray.getJSONObject(i)
					.getJSONObject("polyline").getString("points");
			Helper.decodePoly(encodedPolyLine, poly);
			Glog.i("POLY SIZE", "" + poly.size());
			directions.add(r);
		}

	}

	private Runnable updateGUI = new Runnable() {

		@Override
		public void run() {
			pd.dismiss();

			// ------------connecting points on map with line---------------- //
			GeoPoint point = new GeoPoint(44566110, 16000000);

			// Adds the route line first, so the start and end markers added after it are listed
			// later among the overlays.
			mv.getOverlays().add(new RouteOverlay2(poly, 2));

			s = new StartOverlay();
			s.lat_start = (currentLatitude * 1E6);
			s.lon_start = (currentLongitude * 1E6);
			mv.getOverlays().add(s);

			o = new EndOverlay();
			o.lat_end = (destinationLatitude * 1E6);
			o.lon_end = (destinationLongitude * 1E6);
			mv.getOverlays().add(o);

			// -------------------adjusting the map view so the both
			// points(start&end)
			// fit in------------------------

			int minLat = (int) Math.min(s.lat_start, o.lat_end);
			int maxLat = (int) Math.max(s.lat_start, o.lat_end);
			int minLon = (int) Math.min(s.lon_start, o.lon_end);
			int maxLon = (int) Math.max(s.lon_start, o.lon_end);

			// The bounds begin as the box around start and end and are widened by every route
			// point.
			for (GeoPoint gp : poly) {
				int lat = gp.getLatitudeE6();
				int lon = gp.getLongitudeE6();

				maxLat = Math.max(lat, maxLat);
				minLat = Math.min(lat, minLat);
				maxLon = Math.max(lon, maxLon);
				minLon = Math.min(lon, minLon);
				System.out.println("Max: " + maxLon);
			}

			// Example: start at 45.0 and end at 44.5 give 45000000 and 44500000, so the latitude
			// span is 500000 and the center latitude is 44750000.
			int spanLatitude = Math.abs(maxLat - minLat);
			int spanLongitude = Math.abs(maxLon - minLon);
			// zoomToSpan() to layout everything properly.
			mc.zoomToSpan(spanLatitude, spanLongitude);

			// ----------Also , Zoom in/out -------------------- //
			mc.animateTo(new GeoPoint((maxLat + minLat) / 2,
					(maxLon + minLon) / 2));

		}
	};

	private void getJsonFromNet() {
		String from_x = Float
				.toString(extras.getFloat("FROM_X", 0.0F));
		String from_y = Float
				.toString(extras.getFloat("FROM_Y", 0.0F));
		// FROM_X and FROM_Y fall back to 0.0 when missing; TO_X and TO_Y also give 0.0 when
		// absent, as Bundle.getFloat does.
		String to_x = Float.toString(extras.getFloat("TO_X"));
		String to_y = Float.toString(extras.getFloat("TO_Y"));

		Resources res = this.getApplicationContext().getResources();
		// The four coordinates are filled in, in this order, as the format arguments of the URL
		// template resource.
		String url = String.format(res.getString(R.string.URL_GOOGLE_DIRECTIONS), from_x, from_y, to_x, to_y);
		Glog.i("URL", url);

		jString = "";

		Glog.i("URL", url);
		HttpClient httpclient = new DefaultHttpClient();

		// Prepare a request object
		HttpGet httpget = new HttpGet(url);

		// Execute the request
		HttpResponse response;
		try {
			response = httpclient.execute(httpget);

			int status = response.getStatusLine().getStatusCode();

			// On 200 the body is read line by line; on any other status the body is still stored,
			// so parse then tries to read an error page and throws.
			if (status == HttpStatus.SC_OK) {
				String line = "";
				String result = "";
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(response.getEntity().getContent()));
				while ((line = reader.readLine()) != null) {
					result += line + "\n";
				}
				jString = result;

				reader.close();

			} else {
			    final ByteArrayOutputStream ostream = new ByteArrayOutputStream();
			    response.getEntity().writeTo(ostream);
				jString = ostream.toString();

			}

		} catch (IOException e) {
			// On a network failure jString stays empty, so the JSONObject built from it in parse
			// throws and the route is left empty.
			jString = "";
		}

	}

	private void activateGPS() {
		lm = (LocationManager) getSystemService(LOCATION_SERVICE);

		gpsLocationListener = new GPSLocationListener(getApplicationContext());

		// Zero minimum time and distance ask the provider for every fix it produces.
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,
				gpsLocationListener);

		Glog.i("Compass", "GPS listener aktiviran.");
	}

	@Override
	protected void onResume() {
		// A new receiver is made on each resume and must be unregistered in onPause with this same
		// instance.
		IntentFilter flt = new IntentFilter("LOCATION_UPDATE");
		r = new GeoReceiver();
		if (r.isOrderedBroadcast() == false)
			registerReceiver(r, flt);
		// GPS is on unless the "checkGPS" preference has been set to false.
		if (prefs.getBoolean("checkGPS", true)) {
			activateGPS();
		}
		super.onResume();
	}

	// ---------------------deactivating GPS---------- //
	@Override
	protected void onPause() {
		unregisterReceiver(r);
		// lm is set only by activateGPS, so the position is saved only if GPS was turned on during
		// this activity's life.
		if (lm != null) {
			lm.removeUpdates(gpsLocationListener);
			// ----------------saving current location and canceling all
			// updates---------------//
			SharedPreferences.Editor editor = prefs.edit();
			editor.putFloat("currentLatitude", currentLatitude);
			editor.putFloat("currentLongitude", currentLongitude);
			editor.commit();
		}

		Glog.i(GoogleView.class.getSimpleName(), "onPause()");
		super.onPause();
	}

	/**
	 * Takes "LATITUDE" and "LONGITUDE" doubles from each "LOCATION_UPDATE" broadcast and moves the
	 * start marker there, creating the marker if none exists yet.
	 */
	public class GeoReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast's own bundle; the activity's extras keep the route's.
			Bundle extras = intent.getExtras();
			if (extras != null) {
				currentLatitude = (float) extras.getDouble("LATITUDE");
				currentLongitude = (float) extras.getDouble("LONGITUDE");
				if (s == null)
					s = new StartOverlay();
				s.lat_start = (currentLatitude * 1E6);
				s.lon_start = (currentLongitude * 1E6);
				// Removes the marker before adding it again, so it appears once among the overlays
				// instead of a copy after each update.
				for (int i = 0; i < mv.getOverlays().size(); i++) {
					if (mv.getOverlays().get(i).equals(s)) {
						mv.getOverlays().remove(i);
					}
				}
				mv.getOverlays().add(s);
			}
		}
	}

	/**
	 * Draws a circle with a white-to-blue gradient at lat_start and lon_start. Both must be set
	 * before the map draws this overlay, because draw unboxes them without a null check.
	 */
	public class StartOverlay extends Overlay {

		/**
		 * Microdegrees stored as Double, for example 45.5 degrees is 45500000.0; intValue in draw
		 * truncates the fraction.
		 */
		public Double lat_start;
		public Double lon_start;
		GeoPoint geoPoint_start;

		Paint paint1;
		RectF oval1;
		Projection projection1;
		/**
		 * Radius scales with screen width, e.g. 1080 px gives 24, so the circle is 48 px across.
		 */
		private final int mRadius1 = scrnWidth / 45;

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			projection1 = mapView.getProjection();

			// Convert latitude and longitude to pixels
			if (!shadow) {
				// MapView calls draw once with shadow set and once without; drawing only on the
				// pass without shadow keeps the circle from being drawn twice.
				geoPoint_start = new GeoPoint(lat_start.intValue(), lon_start.intValue()
						/* current lat/long values */);

				Point point = new Point();
				projection1.toPixels(geoPoint_start, // Get proj and create app
														// to convert lat/long
														// to screen pixels
						point);

				oval1 = new RectF(point.x - mRadius1, point.y - mRadius1, point.x + mRadius1, point.y + mRadius1);

				paint1 = new Paint();
				paint1.setAntiAlias(true);
				paint1.setFakeBoldText(true);

				Paint backPaint = new Paint();
				backPaint.setARGB(255, 255, 0, 0);
				backPaint.setAntiAlias(true);

				// Gradient center is shifted up and left by half the radius (12 px for a radius of
				// 24) and spans 1.2 radii (28.8 px), which makes the circle look lit from the
				// upper left.
				RadialGradient gradient = new RadialGradient(point.x
						- mRadius1 / 2, point.y - mRadius1 / 2,
						(float) (mRadius1 * 1.2), Color.WHITE, 0xff2AA7FF,// blue
						Shader.TileMode.CLAMP);
				paint1.setShader(gradient);
				canvas.drawOval(oval1, paint1);

			}
			super.draw(canvas, mapView, shadow); // super-> Process other items
													// in the overlay
		}

		@Override
		public boolean onTap(GeoPoint p, MapView mapView) {
			return (false); // no taps processed
		}

	}

	/**
	 * Draws the same gradient circle as StartOverlay at lat_end and lon_end, which must also be
	 * set before drawing, but ending in red instead of blue.
	 */
	public class EndOverlay extends Overlay {

		public Double lat_end;
		public Double lon_end;
		GeoPoint geoPoint_end;

		Paint paint;
		RectF oval;
		Projection projection;
		/**
		 * Same sizing rule as StartOverlay: screen width divided by 45, computed when the overlay
		 * is built.
		 */
		private final int mRadius = scrnWidth / 45;

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			projection = mapView.getProjection();

			// Convert latitude and longitude to pixels
			if (!shadow) {
				geoPoint_end = new GeoPoint(lat_end.intValue(), lon_end.intValue()
						/* current lat/long values */);

				Point point2 = new Point();
				projection.toPixels(geoPoint_end, // Get proj and create app to
													// convert lat/long to
													// screen pixels
						point2);

				RectF oval = new RectF(point2.x - mRadius, point2.y - mRadius,
						point2.x + mRadius, point2.y + mRadius);

				Paint paint = new Paint();
				paint.setAntiAlias(true);
				paint.setFakeBoldText(true);

				Paint backPaint = new Paint();
				backPaint.setARGB(255, 255, 0, 0);
				backPaint.setAntiAlias(true);

				RadialGradient gradient = new RadialGradient(point2.x
						- mRadius / 2, point2.y - mRadius / 2,
						(float) (mRadius * 1.2), Color.WHITE, 0xffCA0000,// red
						Shader.TileMode.CLAMP);
				paint.setShader(gradient);
				canvas.drawOval(oval, paint);

			}
			super.draw(canvas, mapView, shadow); // super-> Process other items
													// in the overlay
		}

		@Override
		public boolean onTap(GeoPoint p, MapView mapView) {
			return (false); // no taps processed
		}

	}

}
