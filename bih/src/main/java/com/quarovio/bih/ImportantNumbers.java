/*
 * Shows a screen of call buttons and asks the user to confirm before dialing any of them. onCreate
 * reads four numbers from string resources. Unless the network check and the check3G preference
 * stop it, it then looks up six buttons, gives them fixed ids (301 to 304, 306, 307) and routes
 * their clicks to onClick. onClick picks a message and a tel: URI for the tapped id, stores the
 * URI in dialog_tel and shows a yes/no dialog. dialogClickListener later reads dialog_tel, starts
 * the call on yes and clears the field in both cases, so dialog_tel is the only link between the
 * two steps.
 */
package com.quarovio.bih;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.calririx.navigo.Glog;
import com.calririx.navigo.Helper;

public class ImportantNumbers extends Activity implements
		View.OnClickListener, View.OnTouchListener {

    private final static String TAG = "ImportantNumbers";
	/**
	 * Filled from string resources in onCreate; tel_autobusni feeds button 304 and tel_aerodrom
	 * feeds button 306, each used both in the dialog text and after "tel:" in the dialed URI.
	 */
	private String tel_autobusni;
	private String tel_zeljeznicki;
	private String tel_aerodrom;
	private String tel_jadrolinija;
    private Button btnAirport;
    private Button btnFire;
    private Button btnHitna;
    private Button btnPolice;
    private Button btnRoad;
    private Button btnSOS;
    private String dialog_title = "";
    private String dialog_body = "";
    /**
     * Holds the tel: URI chosen by the last click until the dialog is answered, then is reset to
     * an empty string.
     */
    private String dialog_tel = "";
    private SharedPreferences prefs;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.important_numbers);
        tel_autobusni = getString(R.string.tel_autobusni);
        tel_zeljeznicki = getString(R.string.tel_zeljeznicki);
        tel_aerodrom = getString(R.string.tel_aerodrom);
        tel_jadrolinija = getString(R.string.tel_jadrolinija);
        prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
        
        // When Helper.network3G returns true and the stored check3G is false, only a toast is
        // shown and the buttons get no ids or listeners. Because the default is true, a preference
        // that was never saved always lets the setup run.
        if (Helper.network3G(getApplicationContext()) && prefs.getBoolean("check3G", true) == false) {
        	Toast.makeText(getApplicationContext(), getString(R.string.CHECK_YOUR_3G), Toast.LENGTH_SHORT).show();
        } else {
        
	        /*
	         * Get button from layout
	         */
	        btnPolice = (Button) findViewById(R.id.btnPolice);
	        btnFire = (Button) findViewById(R.id.btnFire);
	        btnRoad = (Button) findViewById(R.id.btnRoad);
	        btnSOS = (Button) findViewById(R.id.btnSOS);
	        btnAirport = (Button) findViewById(R.id.btnAirport);
			btnHitna = (Button) findViewById(R.id.btnHitna);
	        
			
			
	        /*
	         * Set ID of buttons
	         */
			btnPolice.setId(301);
			btnFire.setId(302);
			btnRoad.setId(303);
			btnSOS.setId(304);
			btnAirport.setId(306);
			btnHitna.setId(307);
	        
	        /*
	         * Set OnClick listeners to buttons
	         */
	        btnPolice.setOnClickListener(this);
	        btnFire.setOnClickListener(this);
	        btnRoad.setOnClickListener(this);
	        btnSOS.setOnClickListener(this);
	        btnAirport.setOnClickListener(this);
	        btnHitna.setOnClickListener(this);
      
        
        }
    }

    protected void onResume() {
    	super.onResume();
    	setTitle(getString(R.string.activity_ImportantNumbers));
    }
    
	/**
	 * Swaps the background to the pressed shape on touch-down and back on touch-up; returning
	 * false leaves the event to the view's normal click handling.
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
	
	
	public void onClick(View v) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle(getResources().getString(R.string.are_you_sure));
    	
		// Each case sets dialog_body and dialog_tel, then shows the same yes/no dialog with
		// dialogClickListener on both buttons. For id 303 the text is the call string followed by
		// "+3871282", and the URI is "tel:+3871282". An id with no case shows nothing.
		switch (v.getId()) {
			case 301:
				dialog_body = getResources().getString(R.string.only_emergency);
				dialog_tel = "tel:+387122";
				builder.setMessage(dialog_body).setPositiveButton(getString(R.string.yes), dialogClickListener).setNegativeButton(getString(R.string.no), dialogClickListener).show();
				break;
			case 302:
				dialog_body = getResources().getString(R.string.only_emergency);
				dialog_tel = "tel:+387123";
				builder.setMessage(dialog_body).setPositiveButton(getString(R.string.yes), dialogClickListener).setNegativeButton(getString(R.string.no), dialogClickListener).show();
				break;
			case 303:
				dialog_body = new StringBuilder().append(getResources().getString(R.string.call)).append("+3871282").toString();
				dialog_tel = "tel:+3871282";
				builder.setMessage(dialog_body).setPositiveButton(getString(R.string.yes), dialogClickListener).setNegativeButton(getString(R.string.no), dialogClickListener).show();
				break;
			case 304:
				// The number comes from a resource rather than a literal here, so changing that
				// resource changes both the shown text and the dialed URI.
				dialog_body = new StringBuilder().append(getResources().getString(R.string.call)).append(tel_autobusni).toString();
				dialog_tel = "tel:"+tel_autobusni;
				builder.setMessage(dialog_body).setPositiveButton(getString(R.string.yes), dialogClickListener).setNegativeButton(getString(R.string.no), dialogClickListener).show();
				break;
			case 306:
				dialog_body = new StringBuilder().append(getResources().getString(R.string.call)).append(tel_aerodrom).toString();
				dialog_tel = "tel:"+tel_aerodrom;
				builder.setMessage(dialog_body).setPositiveButton(getString(R.string.yes), dialogClickListener).setNegativeButton(getString(R.string.no), dialogClickListener).show();
				break;
			case 307:
				dialog_body = getResources().getString(R.string.only_emergency);
				dialog_tel = "tel:+387124";
				builder.setMessage(dialog_body).setPositiveButton(getString(R.string.yes), dialogClickListener).setNegativeButton(getString(R.string.no), dialogClickListener).show();
				break;
		}
	}    
	
    /**
     * Answers the dialog built in onClick and relies on onClick having stored dialog_tel before
     * the dialog was shown.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {        
	        switch (which){
	            case DialogInterface.BUTTON_POSITIVE:
	            	//Yes button clicked
	                Intent callIntent = new Intent(Intent.ACTION_CALL);
	                callIntent.setData(Uri.parse(dialog_tel));
	                startActivity(callIntent);
	                // Cleared so a later dialog cannot reuse the number from this one.
	                dialog_tel = "";
	                break;
	            case DialogInterface.BUTTON_NEGATIVE:
	            	//No button clicked
	            	dialog_tel = "";
	            	Glog.i("BUTTON", "no");
	            	break;
	        }
	    }
	};
}
