/*
 * Acts as a menu screen that opens other activities by class name. onCreate fetches five buttons,
 * gives them ids 501 to 505 and sends their clicks to onClick. It skips all of that and shows only
 * a toast when Helper.network3G is true and the stored check3G is false. onClick builds an
 * explicit Intent for the tapped id. The two PoiList cases also pass a list name, a category and
 * the last saved position, read from preferences.
 */
package com.quarovio.bih;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.calririx.navigo.Helper;

public class Info extends Activity implements View.OnClickListener, View.OnTouchListener {

	private final static String TAG = "INFO";
	private SharedPreferences prefs;
	private Context context;
	private Button btnAbout;
	private Button btnWeather;
	private Button btnATM;
	private Button btnGas;
	private Button btnImportant;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info);

		// The application context is kept for the setClassName calls in onClick.
		context = this.getApplicationContext();
		prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

		if (Helper.network3G(getApplicationContext()) && prefs.getBoolean("check3G", true) == false) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.CHECK_YOUR_3G), Toast.LENGTH_SHORT)
					.show();
		} else {

	        btnAbout = (Button) findViewById(R.id.btnAbout);
			btnWeather = (Button) findViewById(R.id.btnWeather);
			btnATM = (Button) findViewById(R.id.btnATM);
			btnGas = (Button) findViewById(R.id.btnGas);
	        btnImportant = (Button) findViewById(R.id.btnImportant);

	        btnAbout.setId(501);
	        btnWeather.setId(502);
			btnATM.setId(503);
			btnGas.setId(504);
	        btnImportant.setId(505);
		
	        btnAbout.setOnClickListener(this);
	        btnWeather.setOnClickListener(this);
			btnATM.setOnClickListener(this);
			btnGas.setOnClickListener(this);
	        btnImportant.setOnClickListener(this);
	        
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
        setTitle(getString(R.string.activity_Info));
	}

	public void onClick(View v) {

		Intent i = new Intent();
		
		switch (v.getId()) {

			// Targets are named by string, so a class that is renamed or not declared in the
			// manifest fails only when startActivity runs, with ActivityNotFoundException.
			case 501:		i.setClassName(context, "com.calririx.navigo.About");
											startActivity(i);
											break;
			case 502:	i.setClassName(context, "com.calririx.navigo.Forecast");
											startActivity(i);
											break;
			case 503:		i.setClassName(context, "com.quarovio.bih.PoiList");
											// POI_LIST_NAME and KAT receive the same resource
											// string in both PoiList cases.
											i.putExtra("POI_LIST_NAME", getResources().getString(R.string.Bank));
											// The position is passed as float extras taken from
											// currentLatitude and currentLongitude; if these were
											// never saved, PoiList receives 0 and 0.
											i.putExtra("LATITUDE", prefs.getFloat("currentLatitude", 0));
											i.putExtra("LONGITUDE", prefs.getFloat("currentLongitude", 0));
											i.putExtra("KAT", getResources().getString(R.string.Bank));
											startActivity(i);
											break;
			case 504:		i.setClassName(context, "com.quarovio.bih.PoiList");
											i.putExtra("POI_LIST_NAME", getResources().getString(R.string.Fuel));
											i.putExtra("LATITUDE", prefs.getFloat("currentLatitude", 0));
											i.putExtra("LONGITUDE", prefs.getFloat("currentLongitude", 0));
											i.putExtra("KAT", getResources().getString(R.string.Fuel));
											startActivity(i);
											break;
			case 505:	i.setClassName(context, "com.quarovio.bih.ImportantNumbers");
											startActivity(i);
											break;

		}
	}

	/**
	 * Shows the pressed shape on touch-down and the normal shape on touch-up; returning false lets
	 * the click still be delivered.
	 */
	public boolean onTouch(View v, MotionEvent event) {

		switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:	v.setBackgroundResource(R.layout.shape2_pressed);
			                                break;
			case MotionEvent.ACTION_UP:		v.setBackgroundResource(R.layout.shape2);
	                                        break;
		}
		return false;  
	}
}
