package com.quarovio.bih;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.calririx.navigo.Db;
import com.calririx.navigo.IconPreferenceScreen;
import com.calririx.navigo.Poi;
import com.calririx.navigo.Sax;

import java.util.ArrayList;
import java.util.Locale;

public class Settings extends PreferenceActivity {

	private ListPreference lp;
	private String tempLang;
	
	private IconPreferenceScreen pc;
	private SharedPreferences prefs;
	private static String TAG = "PreferenceActivity";
	private ArrayList<Poi> pois_all;
	private Db db;
	private Sax sax;
	private Handler handler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs =  PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		addPreferencesFromResource(R.xml.preferences);
		setTitle(getString(R.string.activity_Settings));
		// This is the language when the screen opened. onStop compares it with the current value
		// to detect a change.
		tempLang= prefs.getString("lang", "en");
		
		pc = (IconPreferenceScreen) findPreference("about");
		
		pc.setOnPreferenceClickListener(pref1_click);
		
	}
	
	private Preference.OnPreferenceClickListener pref1_click= new Preference.OnPreferenceClickListener() {
		@Override
		public boolean onPreferenceClick(Preference preference) {

System.out.println("Kliknuto!");
			Intent i = new Intent();
			// Opens an activity from the navigo package while targeting this app's package name.
			i.setClassName("com.quarovio.bih", "com.calririx.navigo.AboutApplication");
			startActivity(i);
								
			return true;
		}
	
	};
	
	
	@Override
	protected void onStop() {
		super.onStop();
		handler = new Handler();
		// Only a changed language triggers a restart, once the user leaves this screen (not when
		// About or another app covers it). The app-wide resources get the new locale.
		// MainBih is then restarted with CLEAR_TOP so the activities above it are removed and the
		// screens are rebuilt in the new language. Default "en" matches onCreate.
		if(isFinishing() && !tempLang.equals(prefs.getString("lang", "en"))){
			Resources res = this.getApplicationContext().getResources();
			DisplayMetrics dm = res.getDisplayMetrics();
			android.content.res.Configuration conf = res.getConfiguration();
			conf.locale = new Locale(prefs.getString("lang", "en")); 
			res.updateConfiguration(conf, dm);
			Intent in =  new Intent();
			in.setClassName(getApplicationContext(), "com.quarovio.bih.MainBih");
			in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);			
	        startActivity(in);
	        finish();
       }
       
    }
	
}
