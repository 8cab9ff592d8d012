/*
 * Lists the distinct subcategories of the category passed in the "KAT" extra, and opens the point
 * list for the row that is tapped. onCreate shows a progress dialog and starts a background thread
 * that runs doSomeHardWork. That runnable calls loadFeed to fill podKategorije from Db, then posts
 * updateGUI to the main-thread handler. updateGUI dismisses the dialog and installs the adapter,
 * and it reads podKategorije only after loadFeed has returned.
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
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

public class PodKategorije extends ListActivity {
	Db db;
	private Context context;
	private ListActivity la;
	private boolean inProgress = false;
	private Bundle extras;
	String[] podKategorije;
	private String clan = "";
	Set<String> pois;
	private Float currentLatitude = 0.0f;
	private Float currentLongitude = 0.0f;
	private SharedPreferences prefs;
	private Display display;
	Handler handler;
	ProgressDialog pd;
	private int width;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.podkategorije);
        
        context = this.getApplicationContext();
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        extras = getIntent().getExtras();
        if (extras != null) {
        	// The extras must hold Float values, because any other boxed number type makes these
        	// casts throw.
        	currentLatitude = (Float) extras.get("LATITUDE");
        	currentLongitude = (Float) extras.get("LONGITUDE");
        	clan =  extras.getString("KAT");
        	
            setTitle(clan); 
        }
       la   =  this;
       display = getWindowManager().getDefaultDisplay();
       width = display.getWidth();
       System.out.println("Width je: "+width);
       handler = new Handler();
       
       // The dialog is shown before the thread starts, so updateGUI always has a dialog to
       // dismiss.
       pd = ProgressDialog.show(this, "", getResources().getString(R.string.please_wait) , true);
	
       Thread thread =  new Thread(null, doSomeHardWork, "Background");
	   thread.start();

	   ListView lv = getListView();
	   lv.setDivider(null);
	   
	   lv.setTextFilterEnabled(true);
	    

        // A tap sends the stored coordinates and category to PoiList, with the tapped subcategory
        // under both "POI_LIST_NAME" and "PODKAT".
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
			   Intent i = new Intent();
			   i.setClassName(context, "com.calririx.navigo.PoiList");
			   i.putExtra("POI_LIST_NAME", (String) parent.getItemAtPosition(position));
			   i.putExtra("LATITUDE", currentLatitude);	
			   i.putExtra("LONGITUDE", currentLongitude);
			   i.putExtra("KAT", clan);
			   i.putExtra("PODKAT", (String) parent.getItemAtPosition(position));
			   i.putExtra("CLAN", clan);
			   startActivity(i);
			}
		});
    }
    

	private Runnable doSomeHardWork = new Runnable() {
	    @Override
	    public void run() {
	        inProgress = true; 
			try {
				loadFeed();
			} catch (Exception e) {
				e.printStackTrace();
			}
	        // The post is outside the try, so the dialog is still dismissed when loading throws.
	        handler.post(updateGUI);
	    }
	};
	
	private Runnable updateGUI = new Runnable() {
	    @Override
	    public void run() {
	    	
	    	pd.dismiss();
	    	inProgress = false; 
	    	// This runs on the main thread through handler, so the list view can be changed here.
	    	EventAdapter events      = new EventAdapter(la, R.layout.event_single_row, podKategorije, width);
	    	la.setListAdapter(events); 
	    }
	};
	
	private void loadFeed() {
		// The TreeSet drops repeated subcategories and sorts them in natural String order, so
		// "Muzeji", "Crkve", "Muzeji" become ["Crkve", "Muzeji"].
		pois = new TreeSet<String>();
		db = new Db(this.getApplicationContext());
		db.open();
		ArrayList<Poi> allPois = db.getPoisByKat(clan);
		
		for (Poi p : allPois) {
			pois.add(p.getPodKat());
		}
		// Without this, points that have no subcategory would show as one blank row.
		pois.remove("");
		podKategorije = pois.toArray(new String[pois.size()]);
		db.close();
	}
}
