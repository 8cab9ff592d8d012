/*
 * Lets the user choose an app language from a spinner and apply it. The spinner listener only
 * records a code in language_code. The confirm button then sets that code as the locale of the
 * application resources, saves it under "lang", starts MainBih and closes this screen.
 * language_code starts as "hr", so confirming with no new selection applies that code.
 */
package com.quarovio.bih;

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
	
	private Spinner spinner;
	private Button confirm;
	private AlertDialog alert;
	private SharedPreferences prefs;
	private String language_code = "hr";
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.language);
    

        //... Spinner
        spinner = (Spinner)findViewById(R.id.spinner);
        // The item order in language_options must match the position checks in
        // MyOnItemSelectedListener.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.language_options, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        //.. Button
        confirm=(Button)findViewById(R.id.pickDate);
            confirm.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){
                	SharedPreferences.Editor editor = prefs.edit();
                	Resources res = getApplicationContext().getResources();
                	DisplayMetrics dm = res.getDisplayMetrics();
                	Configuration conf = res.getConfiguration();
                	// Changes the locale of the application Resources in place, so strings loaded
                	// after this point, such as those in MainBih, use the chosen language.
                	conf.locale = new Locale(language_code.toLowerCase());
                	res.updateConfiguration(conf, dm);
                	
                	editor.putString("lang", language_code);
                	// commit writes synchronously, so the stored "lang" is already saved when the
                	// next activity starts.
                	editor.commit();
                	Intent i = new Intent();
                	i.setClassName(getApplicationContext(), "com.quarovio.bih.MainBih");
                	startActivity(i);
                	// Finishing removes the language screen from the back stack, so going back
                	// from MainBih does not return here.
                	finish();
                }

            });
            
            //..Spinner Listener
            spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());
    }
    
	public void hideBuilder(){       
		alert.dismiss();
	}
    
    public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
			// Maps the position to a code: 0 gives "hr", 2 gives "de", 3 gives "it", and any other
			// position, such as 1, gives "en".
			if(pos == 0){
				language_code = "hr";
			}else if(pos == 3){
				language_code = "it";
			}else if(pos == 2){
				language_code = "de";
			}else{
				language_code = "en";
			}
		}
		@Override
		public void onNothingSelected(AdapterView parent) {
			// Do nothing.
		}
	}
}
