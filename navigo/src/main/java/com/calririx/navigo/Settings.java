/*
 * Shows the preference screen from R.xml.preferences, opens AboutApplication from the "about"
 * entry, and handles a language change when the screen stops. onCreate records the "lang" value at
 * entry. If onStop finds that value changed, it deletes the stored traffic and currency rows,
 * switches the application resources to the new locale, restarts Main with FLAG_ACTIVITY_CLEAR_TOP
 * and finishes.
 */
package com.calririx.navigo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.Locale;

public class Settings extends PreferenceActivity {
	private SharedPreferences prefs;
	private ListPreference lp;
	private IconPreferenceScreen pc;
	private Sax sax;
	private Db db;
	private Handler handler;
	private ArrayList<Poi> pois_all;
	private static String TAG = "PreferenceActivity";
	private String tempLang;
	
		@Override
		public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        
	        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	        
	        addPreferencesFromResource(R.xml.preferences);
	        
	        setTitle(getString(R.string.activity_Settings));

	        // Language at entry, compared in onStop; "en" is used when none is stored.
	        tempLang = prefs.getString("lang", "en");
	        pc =  (IconPreferenceScreen)findPreference("about");
	        pc.setOnPreferenceClickListener(pref1_click);	 
        } 
       

		private Preference.OnPreferenceClickListener pref1_click = 
			new Preference.OnPreferenceClickListener() {
		    // Returning true marks the click as handled.
		    public boolean onPreferenceClick(Preference preference) {
		    	System.out.println("Kliknuto!");
		    	Intent i = new Intent();
		    	i.setClassName(getApplicationContext(),"com.calririx.navigo.AboutApplication");
		        startActivity(i);    	
		        return true;
		    }
		}; 
		
		@Override
		protected void onStop()
		{
			super.onStop();
			
			handler = new Handler();
			
			// Only a changed language triggers the reset; leaving with the same language does
			// nothing.
			if(!tempLang.equals(prefs.getString("lang", "en")))
			{
					// obrisi neke tabele
					db = new Db(getApplicationContext());
					db.open();
					// Removes cached traffic rows; TrafficInfo downloads again when its table is
					// empty, using the current language.
					db.deleteTraffic();
					db.deleteCurrency();
					db.close();
					
					// Change locale settings in the app.
					Resources res = getApplicationContext().getResources();
					DisplayMetrics dm = res.getDisplayMetrics();
					Configuration conf = res.getConfiguration();
					// Updating the application resources' configuration makes later getString
					// calls return text in the new language.
					conf.locale = new Locale(prefs.getString("lang", "en")); 
					res.updateConfiguration(conf, dm);
					
					Intent in = new Intent();
					in.setClassName(getApplicationContext(), "com.calririx.navigo.Main");
					// CLEAR_TOP removes activities above an existing Main in the task, so the user
					// lands on Main again after the switch.
					in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(in);
					
					finish();
					
			}
		}
}
