/*
 * Shows a weather forecast: the first entry goes to the ForecastDetail view, and each later entry
 * becomes a ForecastGalleryItem in a horizontal strip. Each onResume starts a worker thread that
 * runs parse. parse keeps the stored forecast unless the store is empty or the last fetch is at
 * least an hour old; in that case it fetches by the saved coordinates and stores the result.
 * updateGUI then builds the strip on the main thread. A receiver for "NO_INTERNET_CONNECTION",
 * registered in onResume and removed in onPause, shows a toast.
 */
package com.calririx.navigo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Gallery;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class Forecast extends Activity {

	private LinearLayout forecasts_holder;
	private ForecastDetail fd;
	private ArrayList<Weather> forecasts = null;
	private Db db;
	private Handler handler;
	private SaxWeatherDirect sax;
	private Context c;
	private HorizontalScrollView hsv;
	private float scale = 0;
	private Gallery g;

	private SharedPreferences prefs;
	private Display d;
	ProgressDialog pd;

	protected void onPause() {
		// Pairs with the registration in onResume. Each resume creates a new receiver, so
		// registering and unregistering stay one-to-one.
		unregisterReceiver(cr);
		super.onPause();
	}

	protected void onDestroy() {

		super.onDestroy();
		if (db != null)
			db.close();
	}

	/* NoInternetConnectionReceiver */
	public class NoInternetConnectionReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.CHECK_YOUR_3G),
					Toast.LENGTH_SHORT).show();

		}

	}

	private NoInternetConnectionReceiver cr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.forecast);
		c = getApplicationContext();
		scale = getApplicationContext().getResources().getDisplayMetrics().density;

		d = getWindowManager().getDefaultDisplay();

		prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// The weather_warning toast shows only until "PRVIPUT" has been stored as true, so only on
		// the first run with these preferences.
		if (!prefs.getBoolean("PRVIPUT", false)) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.weather_warning), Toast.LENGTH_LONG)
					.show();
			SharedPreferences.Editor edit = prefs.edit();
			edit.putBoolean("PRVIPUT", true);
			edit.commit();

		}
		fd = (ForecastDetail) findViewById(R.id.forecast_detail);
		fd.d = d;
		Glog.i("Sirina:", "" + d.getWidth());
		fd.setHeight(250);
		hsv = (HorizontalScrollView) findViewById(R.id.hsv);
		forecasts_holder = (LinearLayout) findViewById(R.id.forecasts_holder);

	}

	@Override
	protected void onResume() {
		setTitle(R.string.activity_Forecast);
		IntentFilter filterNoInternetConnection = new IntentFilter(
				"NO_INTERNET_CONNECTION");
		cr = new NoInternetConnectionReceiver();
		registerReceiver(cr, filterNoInternetConnection);

		try {

			// The handler is created on the main thread, so updateGUI, posted by the worker, runs
			// there.
			handler = new Handler();
			pd = ProgressDialog.show(this, "", getResources().getString(
					R.string.please_wait), true);
			Thread thread = new Thread(null, getWeatherForecast, "Background");
			thread.start();

		} catch (Exception e) {
			Glog.i("Forecast", "Greska: " + e.getMessage());
		}

		super.onResume();
	}

	private Runnable getWeatherForecast = new Runnable() {
		public void run() {
			try {
				parse();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// updateGUI is posted even when parse throws, so the progress dialog still closes.
			handler.post(updateGUI);

		}
	};
	private Runnable updateGUI = new Runnable() {
		public void run() {
			forecasts_holder.removeAllViews();
			pd.dismiss();
			if (forecasts != null && forecasts.size() > 0) {
				// Index 0 is shown in fd by parse, so the strip starts at 1. Entries lacking a
				// temperature or a date are skipped.
				for (int i = 1; i < forecasts.size(); i++) {
					ForecastGalleryItem fgi = new ForecastGalleryItem(c, d);
					fgi.position = i;
					fgi.forecasts = forecasts.get(i);
					if (fgi.forecasts.getTemperature() != null
							&& fgi.forecasts.getDt() != null) {
						// The shade follows day-of-month parity, e.g. the 14th gets white_20 and
						// the 15th gets white_10.
						if (isEvenNumber(fgi.forecasts.getDt()))
							fgi.setBackgroundResource(R.color.white_20);
						else
							fgi.setBackgroundResource(R.color.white_10);

						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						// The right margin is 1.5% of the display width, e.g. 10 pixels on a
						// 720-pixel display (10.8 truncated).
						params.setMargins(0, 0, (int) (d.getWidth() * 0.015),
								0);
						forecasts_holder.addView(fgi, params);
					}
				}
			}

		}

	};

	private void parse() {
		db = new Db(getApplicationContext());
		db.open();
		forecasts = new ArrayList<Weather>();
		
		forecasts = db.getWeather();
		
		if (forecasts.size() == 0)
			System.out.println("AAA");

		if (mustUpdate())
			System.out.println("BBB");
		// Fetches when the store is empty or when mustUpdate reports the last fetch as an hour old
		// or more.
		if (forecasts.size() == 0 || mustUpdate()) {
			
			sax = new SaxWeatherDirect(getApplicationContext(), prefs
					.getString("lang", getString(R.string.DEFAULT_LANG))
					.toUpperCase());
			// Coordinates come from the currentLatitude and currentLongitude preferences,
			// defaulting to 45.98 and 16.11, and are formatted into URL_WEATHER_FORECAST2.
			String weather_url = String.format(
					getResources().getString(R.string.URL_WEATHER_FORECAST2),
					prefs.getFloat("currentLatitude", 45.98f),
					prefs.getFloat("currentLongitude", 16.11f));
			Glog.i("URL", weather_url);

			forecasts = (ArrayList<Weather>) sax.saxParseWeather(weather_url);
			if (forecasts != null) {

				System.out.println("Start writing dates");
				for (Weather weather : forecasts) {
					Glog.i("Forecast date", weather.getDate());
				}
				db.insertWeather(forecasts);
				Glog.i("Forecast", "zavrsio insert prognoze u bazu!");

				Date dtNow = new Date();

				long dtF = dtNow.getTime();

				SharedPreferences.Editor editor = prefs.edit();
				// Only a parse that returns a list records the fetch time that mustUpdate reads.
				editor.putLong("WEATHER_LAST_UPDATE", dtF);
				editor.commit();

			}
			// A failed fetch brings no entries; the stored ones are shown instead.
			if (forecasts == null || forecasts.size() == 0)
				forecasts = db.getWeather();
		} else
			Glog.i("Forecast", "vec imam podatke u bazi za prognozu.");
		if (forecasts != null && forecasts.size() > 0) {
			// The detail view gets the first entry, and its thumb and thumbWind are cleared.
			fd.w = forecasts.get(0);
			fd.thumb = null;
			fd.thumbWind = null;
			Glog.i("forecasts", forecasts.get(0).getTemperature());
			Glog.i("forecasts", "" + forecasts.size());
		}
		if (forecasts != null && forecasts.size() > 0)
			System.out.println(forecasts.size());
		db.close();
	}

	/**
	 * Returns true when no fetch time is stored (0) or when the absolute gap to now is 3,600,000
	 * ms or more. For example, a fetch 30 minutes ago gives 1,800,000, so it returns false.
	 */
	private boolean mustUpdate() {
		boolean result = true;
		if (prefs.getLong("WEATHER_LAST_UPDATE", 0) != 0) {
			long diff = prefs.getLong("WEATHER_LAST_UPDATE", 0)
					- (new Date().getTime());
			if (diff < 0)
				diff *= -1;

			if (diff < 3600000)
				result = false;
		}

		return result;
	}

	private boolean isEvenNumber(Date dt) {
		boolean res = false;

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dt);

		int day = calendar.get(Calendar.DAY_OF_MONTH);
		if (day % 2 == 0)
			res = true;

		return res;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuItem refresh = menu.add(0, 100, 0, getString(R.string.Refresh));
		refresh.setIcon(R.drawable.ic_menu_refresh);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result = true;
		Intent i = new Intent();
		switch (item.getItemId()) {
		case 100:

			// Offline, the stored weather is kept and only a toast shows. Online, the stored
			// weather is deleted, so parse finds the store empty and fetches regardless of
			// mustUpdate.
			if (Helper.internetAvailable(getApplicationContext())) {
				// erase weather from DB
				db = new Db(getApplicationContext());
				db.open();
				db.deleteWeather();
				db.close();

				handler = new Handler();
				pd = ProgressDialog.show(this, "", getResources().getString(
						R.string.please_wait), true);
				Thread thread = new Thread(null, getWeatherForecast,
						"Background");
				thread.start();
			} else {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.CHECK_YOUR_3G),
						Toast.LENGTH_LONG).show();
			}

			break;
		default:
			result = false;
			break;
		}
		return result;
	}

}
