/*
 * Lists favourite points of interest from the local database, with four buttons that reorder or
 * filter the list. On each onResume, unless the device is on 3G with the check3G preference off,
 * it wires the buttons and reads the last position from preferences. It then runs loadFeed on a
 * background thread behind a progress dialog. loadFeed fills pois with distances, sorts them and
 * downloads missing pictures; updateGUI then shows the list on the main thread. onClick re-sorts
 * pois through the shared PoiComparator or builds a must-see subset, and onListItemClick opens the
 * row from whichever list is on screen.
 */
package com.calririx.navigo;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.FloatMath;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Favorites extends ListActivity implements View.OnClickListener {

	private ListActivity la;
	private Handler handler;
	private Bundle extras;
	/**
	 * Written by loadFeed on the background thread; onClick and onListItemClick index into it, so
	 * they rely on the load having finished.
	 */
	private List<Poi> pois;
	private Db db;
	private Float currentLatitude = 0.0f;
	private Float currentLongitude = 0.0f;
	private Display display;
	private int width;
	private Button btnNearest, btnMustSee, btnAZ, btnCategory;
	private SharedPreferences prefs;
	private PoiComparator poiC;
	/**
	 * Set by loadFeed when any favourite is marked must-see. The button is disabled on every
	 * onResume and re-enabled only in updateGUI.
	 */
	private boolean enableMustSeeButton = false;
	/**
	 * Non-null only while the must-see subset is shown, so row positions map to this list and not
	 * to pois.
	 */
	List<Poi> itemsOnlyMustSee = null;
	Context context;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		extras = getIntent().getExtras();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorites);
		context = getApplicationContext();
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

	}

	@Override
	public void onResume() {
		super.onResume();
		this.setTitle(this.getString(R.string.activity_Favorites));

		// on 3G with the check3G preference off, only show a notice
		if (Helper.network3G(this.getApplicationContext())
				&& prefs.getBoolean("check3G", true) == false) {
			Toast.makeText(getApplicationContext(),
					this.getString(R.string.CHECK_YOUR_3G),
					Toast.LENGTH_SHORT).show();

		} else {

			prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

			la = this;

			btnNearest = (Button) findViewById(R.id.btnNearest);
			btnMustSee = (Button) findViewById(R.id.btnMustSee);
			btnAZ = (Button) findViewById(R.id.btnAZ);
			btnCategory = (Button) findViewById(R.id.btnCategory);

			btnNearest.setOnClickListener(this);
			btnMustSee.setOnClickListener(this);
			btnAZ.setOnClickListener(this);
			btnCategory.setOnClickListener(this);

			btnMustSee.setEnabled(false);

			display = getWindowManager().getDefaultDisplay();
			width = display.getWidth();

			poiC = new PoiComparator();

			// Integer division: on a 1080 px display each button is 270 px wide, and any remainder
			// is dropped.
			btnNearest.setWidth(width / 4);
			btnMustSee.setWidth(width / 4);
			btnAZ.setWidth(width / 4);
			btnCategory.setWidth(width / 4);

			// trenutna lokacija
			currentLatitude = prefs.getFloat("currentLatitude", 0.0f);
			currentLongitude = prefs.getFloat("currentLongitude", 0.0f);

			// progress dialog
			pd = ProgressDialog.show(this, "", "Please wait a few seconds ...", true);

			handler = new Handler();

			Thread thread = new Thread(null, doBackgroundStuff, "Background");
			thread.start();
		}
	}

	private Runnable doBackgroundStuff = new Runnable() {
		public void run() {
			loadFeed();

			handler.post(updateGUI);
		}
	};

	private Runnable updateGUI = new Runnable() {
		public void run() {
			pd.dismiss();
			PoiAdapter adapter = new PoiAdapter(la, R.layout.single_row, pois, currentLatitude,
					currentLongitude, false, false, width);
			la.setListAdapter(adapter);

			if (enableMustSeeButton)
				btnMustSee.setEnabled(true);
		}
	};

	private void loadFeed() {

		pois = new ArrayList<Poi>();

		db = new Db(getApplicationContext());
		db.open();
		// The language preference, "en" by default, is passed to select the favourites returned.
		pois = db.getPoisFavorites(prefs.getString("lang", "en"));

		for (int n = 0; n < pois.size(); n++) {

			// gpsY is passed as the latitude and gpsX as the longitude. Float.valueOf throws
			// NumberFormatException if either string is not a number.
			pois.get(n).setDistance(
					Helper.gps2Km(currentLatitude, currentLongitude, Float.valueOf(pois.get(n).getGpsY()),
							Float.valueOf(pois.get(n).getGpsX())));

			if (pois.get(n).getMustSee().equalsIgnoreCase("1")) {
				enableMustSeeButton = true;
			}
		}

		// The first display uses the comparator's distance mode, the same setting the Nearest
		// button applies.
		poiC.ByDistance = true;
		Collections.sort(pois, poiC);

		db.close();
		
		//dohvati slike
		ImageManager im = new ImageManager(getString(R.string.picturePath));

		Glog.i("pois.size()", String.valueOf(pois.size()));
		for (int i = 0; i < pois.size(); i++) {
			// Only the first picture's file is checked; if it exists on disk, none of that POI's
			// pictures are fetched.
			if (pois.get(i).getFotografije().size() > 0) {
				File f = new File(getString(R.string.picturePath)
						+ pois.get(i).getFotografije().get(0));
				if (f.exists() == false) {
					Glog.i("pois.get(i).getFotografije().size()",
							String.valueOf(pois.get(i).getFotografije().size()));
					for (int n = 0, total = pois.get(i).getFotografijeWithPath().size(); n < total; n++) {
						String imeSlike = "";
						String imeSlike_Big = "";

						// Keeps the last path segment as the file name: "a/b/x.jpg" gives "x.jpg".
						String[] arr = pois.get(i).getFotografije().get(n).split("/");
						imeSlike.toLowerCase();
						imeSlike = arr[arr.length - 1];
						
						// replaceAll treats "\\.jpg" as a regex for the literal text ".jpg",
						// matched case-sensitively, so "x.jpg" becomes "x_BIG.jpg".
						imeSlike_Big = imeSlike.replaceAll("\\.jpg", "_BIG.jpg");
						Glog.i("Skidam sa: ", getApplicationContext().getString(R.string.URL_IMAGE_PROXY) + pois.get(i).getFotografijeWithPath().get(n));
						Glog.i("Prebacujem kao: ", imeSlike);
						// Two requests per picture: one at width 100 saved under the plain name,
						// and one at width 320 saved under the _BIG name.
						im.DownloadFromUrl("/NavigoSystem/webservice/iPhone/getImage.aspx?width=100&file=",
								imeSlike);
						im.DownloadFromUrl("/NavigoSystem/webservice/iPhone/getImage.aspx?width=320&file=",
								imeSlike_Big);
					} 
				}
			}
		}

	}

	// udaljenost gps/km
	private Float gps2Km(float lat_a, float lng_a, float lat_b, float lng_b) {
		float pk = 57.294003f;

		float a1 = lat_a / pk;
		float a2 = lng_a / pk;
		float b1 = lat_b / pk;
		float b2 = lng_b / pk;

		float t1 = FloatMath.cos(a1) * FloatMath.cos(a2) * FloatMath.cos(b1) * FloatMath.cos(b2);
		float t2 = FloatMath.cos(a1) * FloatMath.sin(a2) * FloatMath.cos(b1) * FloatMath.sin(b2);
		float t3 = FloatMath.sin(a1) * FloatMath.sin(b1);
		double tt = Math.acos(t1 + t2 + t3);

		return (float) (6366000 * tt / 1000);
	}

	@Override
	public void onClick(View v) {
		System.out.println("Id je: " + R.id.btnNearest);
		System.out.println("Id je: " + R.id.btnAZ);
		System.out.println("Id je: " + R.id.btnMustSee);

		// Each sorting case sets exactly one comparator flag and clears itemsOnlyMustSee, so row
		// clicks map back to pois.
		switch (v.getId()) {
		case R.id.btnNearest:
			itemsOnlyMustSee = null;
			poiC.ByName = false;
			poiC.ByDistance = true;
			poiC.ByCategory = false;
			Collections.sort(pois, poiC);
			db.close();

			PoiAdapter adapter = new PoiAdapter(la, R.layout.single_row, pois, currentLatitude,
					currentLongitude, false, false, width);
			la.setListAdapter(adapter);

			break;

		case R.id.btnMustSee:

			// Rebuilt from pois on each press and keeps the current order of pois.
			itemsOnlyMustSee = new ArrayList<Poi>();

			for (int n = 0; n < pois.size(); n++) {
				if (pois.get(n).getMustSee().equalsIgnoreCase("1")) {
					itemsOnlyMustSee.add(pois.get(n));
				}
			}

			// Unlike the other views, this passes true as the sixth argument; the category view
			// passes true as the seventh instead.
			adapter = new PoiAdapter(la, R.layout.single_row, itemsOnlyMustSee, currentLatitude,
					currentLongitude, true, false, width);
			la.setListAdapter(adapter);
			break;

		case R.id.btnAZ:
			itemsOnlyMustSee = null;
			poiC.ByName = true;
			poiC.ByDistance = false;
			poiC.ByCategory = false;
			Collections.sort(pois, poiC);
			db.close();

			adapter = new PoiAdapter(la, R.layout.single_row, pois, currentLatitude,
					currentLongitude, false, false, width);
			la.setListAdapter(adapter);

			break;

		case R.id.btnCategory:
			itemsOnlyMustSee = null;
			poiC.ByName = false;
			poiC.ByDistance = false;
			poiC.ByCategory = true;
			Collections.sort(pois, poiC);
			db.close();

			adapter = new PoiAdapter(la, R.layout.single_row, pois, currentLatitude,
					currentLongitude, false, true, width);
			la.setListAdapter(adapter);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// A load still running posts updateGUI later; dismissing a closed dialog does nothing.
		if (pd != null) pd.dismiss();
		super.onDestroy();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Glog.i("PoiList", "list clicked " + pois.get(position).getNaziv());

		Intent i = new Intent();
		
		// Defaults to this package's detail screen. When the app_name resource matches the literal
		// below, the class in the other package is started instead.
		i.setClassName(context, "com.calririx.navigo.PoiDetail");
		// za kampove
		if (getString(R.string.app_name).equalsIgnoreCase("Camping Croatia")) {
			i.setClassName(context, "com.quarovio.kampovi.PoiDetail");
		}
		
		// position refers to the list the adapter shows now, so the must-see subset must be used
		// while it is on screen.
		if (itemsOnlyMustSee != null) {
			i.putExtra("POI_ID", itemsOnlyMustSee.get(position).getIdPoi());
		} else {
			i.putExtra("POI_ID", pois.get(position).getIdPoi());
		}

		startActivity(i);
		super.onListItemClick(l, v, position, id);
	}
}
