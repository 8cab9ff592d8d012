/*
 * Shows traffic information buttons filled from cached rows in Db or from the network. onCreate
 * shows a progress dialog and starts getTrafficInfo on a background thread. That thread runs
 * parse, which reuses stored rows unless there are none or the last update is an hour or more
 * away; otherwise it downloads rows with SaxTraffic for the chosen language and stores them.
 * updateGUI, posted to the handler, dismisses the dialog and copies each row's title and
 * description by type. Clicks open TrafficDetail for a type, LivePictures or a call prompt, and
 * the Refresh menu item clears the table and reruns the load; ts is written by the background
 * thread and read on the UI thread.
 */
package com.calririx.navigo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;

public class TrafficInfo extends Activity implements View.OnClickListener,View.OnTouchListener{
	private ArrayList<Traffic> ts;
	/**
	 * Title and description per traffic type, filled by updateGUI for types 1 to 3.
	 */
	private String btn1Txt, btn1Description, btn2Txt, btn2Description, btn3Txt, btn3Description, btn4Txt, btn4Description;
	
	private SharedPreferences prefs;
	
	private Context context;
	private ScrollView sv;
	/**
	 * db serves the refresh action and db2 serves parse on the background thread.
	 */
	private Db db, db2;
	private Handler handler;
	
	private Button btn1, btn2, btn3, btnLivePictures, btnRoadInfoCall;
	
	private static String TAG = "TRAFFIC_INFO";
	private SaxTraffic sax;
	ProgressDialog pd;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

   		setContentView(R.layout.traffic_info);
   		
   		context = getApplicationContext();
   		
   		btn1 = (Button)findViewById(R.id.btn1);
   		btn2 = (Button)findViewById(R.id.btn2);
   		btn3 = (Button)findViewById(R.id.btn3);
   		sv = (ScrollView)findViewById(R.id.sv);
   		btnLivePictures = (Button)findViewById(R.id.btnLivePictures);	
   		btnRoadInfoCall = (Button)findViewById(R.id.btnRoadInfoCall);	

   		ts = new ArrayList<Traffic>();
   		
   		// tagovi
   		btn1.setId(31);
   		// The fixed ids 31 to 36 replace the layout ids and are the values onClick switches on, so
   		// changing one needs the matching case changed too.
   		btn2.setId(32);
   		btn3.setId(33);
   		btnLivePictures.setId(35);
   		btnRoadInfoCall.setId(36);
   		
   		btn1.setOnClickListener(this);
   		btn2.setOnClickListener(this);
	   	btn3.setOnClickListener(this);
	   	btnLivePictures.setOnClickListener(this);
   		btnRoadInfoCall.setOnClickListener(this);
   		
   		// The ferry and live picture buttons start hidden.
   		btn3.setVisibility(View.GONE);
   		btnLivePictures.setVisibility(View.GONE);	
   		
   		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

   		// Created on the UI thread so updateGUI, posted from the background thread, runs there.
   		handler = new Handler();
   		// The indeterminate dialog stays until updateGUI dismisses it.
   		pd = ProgressDialog.show(this, "", getResources().getString(R.string.please_wait), true);   		
   		
		Thread thread =  new Thread(null, getTrafficInfo, "Background");
		thread.start();	

	}
	@Override
    protected void onResume() {
    	super.onResume();
		
		setTitle(getString(R.string.activity_TrafficInfo));
		
		// Labels are set in onResume, so they follow the current resource locale.
		btn1.setText(getString(R.string.traffic_and_road_conditions));
      	btn2.setText(getString(R.string.border_crossings));
      	btn3.setText(getString(R.string.ferry_traffics));

	}
	private Runnable getTrafficInfo = new Runnable() {
		
		public void run() {
			// Any exception from parse is logged and swallowed so updateGUI is still posted and
			// the dialog dismissed; ts keeps whatever it held when the exception occurred.
			try {
				parse();
			} catch (Exception e) {
				e.printStackTrace();
				Glog.i("JSON greska", e.getMessage());
				
			}
			
			// odpaljuj gui
			handler.post(updateGUI);
		}
	};
	private Runnable updateGUI  = new Runnable() {
	    	public void run() {
			
	    		pd.dismiss();
			
				sv.invalidate();
				// An empty ts means neither stored nor downloaded rows exist, so the 3G reminder
				// is shown.
				if(ts.size() > 0)
				{
					  for( int i =0; i < ts.size(); i++)
			          {
						  // Rows whose type is not 1, 2 or 3 are ignored, and a later row of the
						  // same type overwrites an earlier one.
						  switch (ts.get(i).getTip())
						  {
						  	case 1:
						  		btn1Txt = ts.get(i).getTitle();
								btn1Description = ts.get(i).getDescription();
						  		break;
						  	case 2:
						  		btn2Txt = ts.get(i).getTitle();
								btn2Description = ts.get(i).getDescription();
						  		break;
						  	case 3:
						  		btn3Txt = ts.get(i).getTitle();
								btn3Description = ts.get(i).getDescription();
						  		break;
						  }
			          }
				}
				else
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.CHECK_YOUR_3G), Toast.LENGTH_LONG).show();

	    	}
	 };
	 /**
	  * Runs on the background thread. When the stored rows are empty or mustUpdate reports them
	  * stale, it parses the URL built from R.string.URL_TRAFFIC_INFO and the "lang" preference,
	  * then stores the rows and records the current time as TRAFFIC_INFO_LAST_UPDATE. The time is
	  * recorded only when the download returned rows, so an empty result makes the next call
	  * download again.
	  */
	 private void parse()
	 {
		 
	 	db2 = new Db(getApplicationContext());
		db2.open();
		
		ts = db2.getTraffic();
		// Ako forecast-a uopce nema ili je stariji od 1 sat
		if(ts.size() == 0 || mustUpdate())
		{
			Glog.i(TAG, "Traffic baza je prazna!");
			
						
			// SaxTraffic gets the language upper-cased, while the URL gets it as stored.
			sax = new SaxTraffic(getApplicationContext(), prefs.getString("lang", getString(R.string.DEFAULT_LANG)).toUpperCase());	
						
			Resources r = getApplicationContext().getResources();
			
			
		  	String traffic_url = String.format(r.getString(R.string.URL_TRAFFIC_INFO),prefs.getString("lang", getString(R.string.DEFAULT_LANG)));
		  	
		  	Glog.i("Traffic URL", traffic_url);
		  	
		  	ts = (ArrayList<Traffic>) sax.saxParseTraffic(traffic_url, ts);
		  	
		  	if(ts.size() > 0)
		  	{
		  		db2.insertTraffic(ts);
		  	
		  		Glog.i("Forecast", "zavrsio insert traffic info-a u bazu!");
		  		long dtNow = (new Date()).getTime();
				SharedPreferences.Editor editor = prefs.edit(); 
				editor.putLong("TRAFFIC_INFO_LAST_UPDATE", dtNow);
				editor.commit();
		  	}
		  	
		}
		else {
			Glog.i(TAG, "Ima nesto u traffic bazi!");
		}
		db2.close();
	 }
		 
	/**
	 * Returns true when no update time is stored or the stored time is at least one hour (3 600
	 * 000 ms) from now in either direction. The absolute difference means a clock set back also
	 * forces a refresh. For example, an update 30 minutes ago gives diff 1 800 000, under the
	 * limit, so the result is false.
	 */
	private boolean mustUpdate() {
		boolean mustUpdate = true;
				
		if(prefs.getLong("TRAFFIC_INFO_LAST_UPDATE", 0) != 0){
			
			long diff = prefs.getLong("TRAFFIC_INFO_LAST_UPDATE", 0)-(new Date()).getTime();
			if(diff  < 0) 
				diff =  diff * (-1l);
				
			if(diff  < 1000*3600) 
				mustUpdate = false;

		}
		return mustUpdate;
	}
	/**
	 * Swaps between the pressed and normal backgrounds and returns false, so the event is not
	 * consumed and other handling such as clicks still runs.
	 */
	public boolean onTouch(View v, MotionEvent event) {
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
	
	/**
	 * Cases 31 to 33 open TrafficDetail with the type as the string extra TIP, but only when rows
	 * are loaded; otherwise they show the 3G reminder. Case 35 opens LivePictures by the package
	 * name from resources, and 36 asks before placing a call.
	 */
	public void onClick(View arg0) {
        Intent i = new Intent();
        
        switch(arg0.getId())
        {
	        case 31:
	        	if(ts.size() > 0)
	        	{
		        	i.putExtra("TIP", "1");
		        	i.setClassName(context,"com.calririx.navigo.TrafficDetail");  			
		        	startActivity(i);
	        	}
	        	else
	        		Toast.makeText(getApplicationContext(), getResources().getString(R.string.CHECK_YOUR_3G), Toast.LENGTH_LONG).show();
	        	break;
	        case 32:
	        	if(ts.size() > 0)
	        	{
		        	i.putExtra("TIP", "2");
		        	i.setClassName(context,"com.calririx.navigo.TrafficDetail");  			
		        	startActivity(i);        	
	        	}
	        	else
	        		Toast.makeText(getApplicationContext(), getResources().getString(R.string.CHECK_YOUR_3G), Toast.LENGTH_LONG).show();
	        	break;
	        case 33:
	        	if(ts.size() > 0)
	        	{
		        	i.putExtra("TIP", "3");
		        	i.setClassName(context,"com.calririx.navigo.TrafficDetail");  			
		        	startActivity(i);
	        	}
	        	else
	        		Toast.makeText(getApplicationContext(), getResources().getString(R.string.CHECK_YOUR_3G), Toast.LENGTH_LONG).show();
	        	break;
	        case 35:	
	        	i.setClassName(context,getResources().getString(R.string.packageName)+".LivePictures");  			
	        	startActivity(i);
	        	break;
	        	
	        case 36:	
	    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    		builder.setTitle("HAK");
	    		
	    		builder.setMessage(getApplicationContext().getResources().getString(R.string.call_hak)).setPositiveButton("Yes", dialogClickListener)
	    		    .setNegativeButton("No", dialogClickListener).show();
	    			        	
	        	break;
        }
		
	}
	   DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        switch (which){
		        case DialogInterface.BUTTON_POSITIVE:
		        	
		        	Intent iCall = new Intent(Intent.ACTION_CALL);
		        	// ACTION_CALL places the call without showing the dialer, which Android allows
		        	// only with the CALL_PHONE permission.
		        	iCall.setData(Uri.parse("tel:1987"));
		        	startActivity(iCall);
	
		        	break;

		        case DialogInterface.BUTTON_NEGATIVE:
		        	Glog.i("BUTTON", "no");
		            break;
		        }
		    }
		};


	@Override
	public boolean  onCreateOptionsMenu(Menu menu) {
	    // Item id 100 is the one matched in onOptionsItemSelected.
	    menu.add(0, 100, 0, getString(R.string.Refresh)).setIcon(R.drawable.ic_menu_refresh);
	    
			return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
	    Intent i = new Intent();
               
	    switch(item.getItemId()) {
        case 100:  
        	// The cache is cleared only when internet is available; otherwise the stored rows stay
        	// and a reminder is shown.
        	if(Helper.internetAvailable(getApplicationContext()))
         	{
        		db = new Db(getApplicationContext());
        		db.open();
        		// With the table empty, parse is forced to download again.
        		db.deleteTraffic();
        		db.close();
        		
            		handler = new Handler();
            		pd = ProgressDialog.show(this, "", getResources().getString(R.string.please_wait), true);            
            		          
                    Thread thread =  new Thread(null, getTrafficInfo, "Background");
                    thread.start();
            		
            		// This toast appears as soon as the thread starts, before the download has
            		// finished.
            		Toast.makeText(getApplicationContext(), getString(R.string.update_successfully), Toast.LENGTH_SHORT).show();;
         	}
         	else
         	{
         		Toast.makeText(getApplicationContext(), getResources().getString(R.string.CHECK_YOUR_3G), Toast.LENGTH_LONG).show();
         	}
        	return true;
		} 	
		
		// Any other item is reported as not handled.
		return false;
	
	}
}
