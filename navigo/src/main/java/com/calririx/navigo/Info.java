/*
 * Shows a menu screen of five buttons, each opening another screen by class name. On a 3G
 * connection with the check3G preference off, onCreate only shows a toast and the buttons get no
 * listeners. Otherwise each button gets a fixed numeric id and this activity as its click
 * listener, and onClick maps those ids to the screen it launches.
 */
package com.calririx.navigo;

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

public class Info extends Activity implements View.OnClickListener, View.OnTouchListener {
	private Button btnAbout;
	private Button btnWeather;
	private Button btnExchange;
	private Button btnTraffic;
	private Button btnImportant;
	
	private static String TAG = "INFO";
	private Context context;
	private SharedPreferences prefs;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info);
		
		context = getApplicationContext();
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// The buttons go unwired only when both conditions hold. With no saved value, check3G
		// reads as true, so by default the buttons are wired even on 3G.
		if (Helper.network3G(getApplicationContext()) && !prefs.getBoolean("check3G", true)){ //check3G is true if I want to download when 3G is on
			Toast.makeText(getApplicationContext(),
					getString(R.string.CHECK_YOUR_3G), Toast.LENGTH_SHORT).show();
		}else{
			
			btnAbout = (Button)findViewById(R.id.btnAbout);
			btnWeather = (Button)findViewById(R.id.btnWeather);
			btnExchange = (Button)findViewById(R.id.btnExchange);
			btnTraffic = (Button)findViewById(R.id.btnTraffic);
			btnImportant = (Button)findViewById(R.id.btnImportant);
			
			// The layout ids are replaced by 501 to 505 so onClick can switch on plain constants.
			// A new button needs an id here and a matching case below.
			btnAbout.setId(501);
			btnWeather.setId(502);
			btnExchange.setId(503);
			btnTraffic.setId(504);
			btnImportant.setId(505);
			
			btnAbout.setOnClickListener(this);
			btnWeather.setOnClickListener(this);
			btnExchange.setOnClickListener(this);
			btnTraffic.setOnClickListener(this);
			btnImportant.setOnClickListener(this);
			
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		setTitle(getString(R.string.activity_Info));
	}

	@Override
	public void onClick(View v) {
		Intent i = new Intent();

	    // An id outside 501 to 505 matches no case and starts nothing.
	    switch (v.getId()) {
	        case 501:
	            // Only this target is built from the packageName string resource plus ".About".
	            i.setClassName(context, getResources().getString(R.string.packageName)+".About");
				startActivity(i);
	            break;
	        case 502:
	            i.setClassName(context, "com.calririx.navigo.Forecast");
				startActivity(i);
	            break;
	        case 503:
	            i.setClassName(context, "com.calririx.navigo.CurrencyList");
				startActivity(i);
	            break;
	        case 504:
	            i.setClassName(context, "com.calririx.navigo.TrafficInfo");
				startActivity(i);
	            break;
	        case 505:
	            i.setClassName(context, "com.calririx.navigo.ImportantNumbers");
				startActivity(i);
	            break;
	    }
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Switches the background between the pressed and normal shapes. Returning false leaves
		// the event unconsumed, so the view's own click handling still runs.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				v.setBackgroundResource(R.layout.shape2_pressed);
				break;
			case MotionEvent.ACTION_UP:
				v.setBackgroundResource(R.layout.shape2);
				break;
		}

		return false;
	}
}
