/*
 * Lets the user pick a language from a spinner and applies it on confirm. The spinner listener
 * only records a code. The button's handler sets that code as the locale of the application
 * resources and saves it under the lang preference that InfoLista reads. It then starts Main and
 * closes this screen.
 */
package com.calririx.navigo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import java.util.Locale;

public class Language extends Activity {

	private SharedPreferences prefs;
	private Spinner spinner;
	
	/**
	 * Used if confirm is pressed before any selection event arrives.
	 */
	private String language_code = "en";
	
	private Button confirm;
	private AlertDialog alert;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.language);
		spinner = (Spinner) findViewById(R.id.spinner);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
		        this, R.array.language_options, android.R.layout.simple_spinner_item);
		
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		
		confirm = (Button)findViewById(R.id.pickDate);
		confirm.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				SharedPreferences.Editor editor = prefs.edit();
				Resources res = getApplicationContext().getResources();
		        DisplayMetrics dm = res.getDisplayMetrics();
		        Configuration conf = res.getConfiguration();
		        
		        // updateConfiguration changes the application resources, so strings fetched
		        // through them afterwards, including on the restarted Main, use the new locale.
		        // commit writes the preference synchronously before the screen is left.
		        conf.locale = new Locale(language_code.toLowerCase());
		        
		        res.updateConfiguration(conf, dm);
				editor.putString("lang", language_code);
				editor.commit();
				
				Intent i = new Intent();
				i.setClassName(getApplicationContext(), "com.calririx.navigo.Main");
				startActivity(i);
				finish();
				}
		});	
		spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());
	}
	
	public class  MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener  {
	    public void onItemSelected(AdapterView<?> parent,
	        View view, int pos, long id) {
	    	
	    		// Spinner position 2 gives "it", 1 gives "de", and 0 or any other position gives
	    		// "en", so the language_options order must match.
	    		if(pos == 2){
	    			language_code = "it";
	    		}else if(pos == 1){
	    			language_code = "de";
	    		}else {
	    			language_code = "en";
	    		}
	    }

	    public void onNothingSelected(AdapterView parent) {
	      // Do nothing.
	    }
	}
	
	public void hideBuilder() {
		alert.dismiss();
	}
}
