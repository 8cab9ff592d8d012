/*
 * Lists the points of interest of a category or subcategory passed as extras, sorted by distance
 * from a given position. onCreate shows a progress dialog and starts a background thread that runs
 * loadFeed, which queries Db, computes each distance, sorts the list and downloads missing photos.
 * The thread then posts updateGUI to the handler, which builds the adapter and sizes the buttons
 * on the main thread. The buttons later re-sort or filter the same pois list. When
 * itemsOnlyMustSee is not null, it tells onListItemClick which list the rows come from.
 */
package com.quarovio.bih;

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
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.calririx.navigo.Db;
import com.calririx.navigo.Glog;
import com.calririx.navigo.Helper;
import com.calririx.navigo.ImageManager;
import com.calririx.navigo.Poi;
import com.calririx.navigo.PoiComparator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PoiList extends ListActivity implements View.OnClickListener{
	private ListActivity la;
	private Bundle extras;
	private Handler handler;
	private ProgressDialog pd;
	private Context context;
	/**
	 * The current position comes first from the extras and is replaced in onResume by the saved
	 * preferences, which default to 0.
	 */
	private Float currentLatitude = 0f;
	private Float currentLongitude = 0f;
	private Button btnNearest,btnAZ,btnMustSee;
	private Db db;
	private List<Poi> pois;
	private Display display;
	private SharedPreferences prefs;
	private int width;
	private PoiComparator poiC;
	/**
	 * loadFeed sets this when any point is marked "1"; updateGUI reads it to show or hide the
	 * must-see button.
	 */
	private boolean enableMustSeeButton=false;
	/**
	 * This is null while the full list is shown and holds the filtered list while the must-see
	 * view is active.
	 */
	List<Poi> itemsOnlyMustSee = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		extras = getIntent().getExtras();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.poilist);
		context = getApplicationContext();		
		
		
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// On a mobile network with the check3G preference turned off, only a toast is shown: no
		// button is wired and nothing is loaded.
		if (Helper.network3G(getApplicationContext()) && !prefs.getBoolean("check3G", true)) {
			Toast.makeText(
					getApplicationContext(), 
					getString(R.string.CHECK_YOUR_3G), 
					Toast.LENGTH_SHORT).show();
			} else{    		
				la = this;
				btnNearest = (Button)findViewById(R.id.btnNearest);
				btnMustSee = (Button)findViewById(R.id.btnMustSee);
				btnAZ = (Button)findViewById(R.id.btnAZ);
				// The ids 901 to 903 are the case labels in onClick.
				btnAZ.setId(901);
				btnNearest.setId(902);
				btnMustSee.setId(903);
				btnNearest.setOnClickListener(this);
				btnMustSee.setOnClickListener(this);
				btnAZ.setOnClickListener(this);
				
				display = getWindowManager().getDefaultDisplay();
		    	width = display.getWidth();
		    	
		    	poiC = new PoiComparator();
				
				// Each button gets half the width while only two of them are visible; updateGUI
				// switches to thirds when must-see is shown.
				btnNearest.setWidth(width/2);
				btnMustSee.setWidth(width/2);
				btnAZ.setWidth(width/2);
				if (extras != null) {
					setTitle((CharSequence) extras.get("POI_LIST_NAME"));
					currentLatitude = (Float)extras.get("LATITUDE");
					currentLongitude= (Float)extras.get("LONGITUDE");
					// The indeterminate progress dialog stays until updateGUI dismisses it.
					pd = ProgressDialog.show(this, "", getResources().getString(R.string.please_wait), true);
					handler = new Handler();	
					// The handler is created on the main thread, so runnables posted to it from
					// this thread run there.
					Thread thread = new Thread(null, doBackgroundStuff, "Background");
		    	    thread.start();
					
				}
			}
	}
	private void loadFeed()
	{	
		pois=new ArrayList<Poi>();
		db = new Db(getApplicationContext());
		db.open();		
		
		
		Glog.i("KATEGORIJA", (String)extras.get("KAT"));
		
		// A non-empty subcategory queries by category and subcategory, and a missing one queries
		// by category only. An empty string leaves the list empty.
		String podKategorija = (String)extras.get("PODKAT");
		if(podKategorija != null) {
			if(!podKategorija.equals("")) {
				pois = db.getPoisByPodKat((String)extras.get("KAT"), podKategorija);
			}
		}
		else {
			System.out.println("KAt je: "+(String)extras.get("KAT"));
			pois = db.getPoisByKat((String)extras.get("KAT"));
		}		
		
		int n;
			for (n = 0; n < pois.size(); n++) {
		    	// gpsY is passed as the latitude and gpsX as the longitude; both are strings
		    	// parsed with Float.valueOf.
		    	pois.get(n).setDistance(Helper.gps2Km(currentLatitude, currentLongitude, Float.valueOf(pois.get(n).getGpsY()), Float.valueOf(pois.get(n).getGpsX())));
		    	System.out.println("Distance je: "+Helper.gps2Km(currentLatitude, currentLongitude, Float.valueOf(pois.get(n).getGpsY()), Float.valueOf(pois.get(n).getGpsX())));
		    	if(pois.get(n).getMustSee().equalsIgnoreCase("1")) enableMustSeeButton=true;
		    }
		
		// ByDistance is set before the first sort, so the list starts with the nearest point.
		poiC.ByDistance = true;
		Collections.sort(pois, poiC);
		db.close();
		ImageManager im = new ImageManager(getString(R.string.picturePath)); // lokacija gdje su sve slike
				
		Glog.i("pois.size()", String.valueOf(pois.size()));
		for (int i = 0; i < pois.size(); i++) {
			// Photos are fetched only when a point's first photo file is missing from picturePath;
			// in that case all of its photos are downloaded.
			if(pois.get(i).getFotografije().size()>0){
				File f =  new File(getString(R.string.picturePath)+pois.get(i).getFotografije().get(0));
		        if(!f.exists()) { 
		        	Glog.i("pois.get(i).getFotografije().size()", String.valueOf(pois.get(i).getFotografije().size()));	        	
					int total=pois.get(i).getFotografijeWithPath().size();
					for (n = 0; n < total; n++) {
		
						String imeSlike = "";
						String[] arr;
						arr = pois.get(i).getFotografije().get(n).split("/");					
						imeSlike.toLowerCase();
						// The file name is the last segment after "/", so "x/y/p.jpg" gives
						// "p.jpg". Each photo is fetched at width 100 under its plain name and at
						// width 320 under its "_BIG" name, which the detail gallery loads.
						imeSlike = arr[arr.length-1];
						String imeSlike_Big = imeSlike.replace(".jpg", "_BIG.jpg");
						Glog.i("Skidam sa: ", getApplicationContext().getString(R.string.URL_IMAGE_PROXY)+pois.get(i).getFotografijeWithPath().get(n));		
						Glog.i("Prebacujem kao: ", imeSlike);
						im.DownloadFromUrl("/NavigoSystem/webservice/iPhone/getImage.aspx?width=100&file=", imeSlike);
						im.DownloadFromUrl("/NavigoSystem/webservice/iPhone/getImage.aspx?width=320&file=", imeSlike_Big);
						Glog.i("PIC", "slika:"+imeSlike);
					}
			            
		        }
			}
		}
	}
	 private Runnable doBackgroundStuff = new Runnable() {
			@Override
			public void run() {				
			    loadFeed();
			    // updateGUI is posted to the handler because views may only be touched on the main
			    // thread.
			    handler.post(updateGUI);
			}
	    };
	     
	    private Runnable updateGUI = new Runnable() {
			@Override
			public void run() {
				pd.dismiss();
				PoiAdapter adapter = new PoiAdapter(la, R.layout.single_row,pois,currentLatitude,currentLongitude,false,false,width);
				la.setListAdapter(adapter);
				
				if(enableMustSeeButton==true){
					// With three buttons visible each gets a third of the width; a 480 px display
					// gives 160 px.
					btnNearest.setWidth(width/3);
					btnMustSee.setWidth(width/3);
					btnAZ.setWidth(width/3);
					btnMustSee.setVisibility(View.VISIBLE);
				}
				else{
					btnNearest.setWidth(width/2);
					btnMustSee.setWidth(width/2);
					btnAZ.setWidth(width/2);
					btnMustSee.setVisibility(View.GONE);
				}
			}
	    };
	    
	    @Override
		protected void onResume() {
			super.onResume();
			// The width and position are refreshed on every resume, including the one right after
			// onCreate.
			if (Helper.network3G(getApplicationContext()) && !prefs.getBoolean("check3G", true)) {
				Toast.makeText(
						getApplicationContext(), 
						getString(R.string.CHECK_YOUR_3G), 
						Toast.LENGTH_SHORT).show();
				} else{    
				la = this;
				display = getWindowManager().getDefaultDisplay();
				width = display.getWidth();
				currentLatitude = prefs.getFloat("currentLatitude", 0.0f);
		    	currentLongitude = prefs.getFloat("currentLongitude", 0.0f);
				}
	    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case 901:
			// A to Z and Nearest each clear the must-see filter, set one comparator flag, re-sort
			// the full list in place and replace the adapter.
			itemsOnlyMustSee = null;
			poiC.ByName=true;
			poiC.ByDistance=false;
			poiC.ByCategory=false;
			Collections.sort(pois, poiC);
			db.close();
			PoiAdapter adapter = new PoiAdapter(la, R.layout.single_row,pois,currentLatitude,currentLongitude,false,false,width);
			la.setListAdapter(adapter);
			break;
		case 902:
			itemsOnlyMustSee = null;
			poiC.ByDistance=true;
			poiC.ByName=false;
			poiC.ByCategory=false;
			Collections.sort(pois, poiC);
			db.close();
			PoiAdapter adapter1 = new PoiAdapter(la, R.layout.single_row,pois,currentLatitude,currentLongitude,false,false,width);
			la.setListAdapter(adapter1);
			break;
		
		case 903:
			// Builds a new list from pois in their current order, keeping only entries marked "1";
			// pois itself is not changed.
			itemsOnlyMustSee = new ArrayList<Poi>();

			for(int n = 0; n < pois.size(); n++) {
				if(pois.get(n).getMustSee().equalsIgnoreCase("1")) {
					itemsOnlyMustSee.add(pois.get(n));
				}
			}	    	
			
			PoiAdapter adapter3 = new PoiAdapter(la, R.layout.single_row,itemsOnlyMustSee,currentLatitude,currentLongitude,false,false,width);
			la.setListAdapter(adapter3);
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Glog.i("PoiList", "list clicked "+pois.get(position).getNaziv());

		Intent i = new Intent();
		i.setClassName(this.context, "com.quarovio.bih.PoiDetail");
		// The position indexes whichever list is shown, so the filtered list is used while
		// itemsOnlyMustSee is set.
		if(itemsOnlyMustSee!=null)
			i.putExtra("POI_ID", itemsOnlyMustSee.get(position).getIdPoi());
		else
			i.putExtra("POI_ID", pois.get(position).getIdPoi());
		startActivity(i);
		super.onListItemClick(l, v, position, id);
	}
}
