/*
 * Lists the user's favorite points of interest, sorted by distance, name or category, or filtered
 * to must-see items. On each resume, unless Helper.network3G reports true while check3G is false,
 * the screen reads the stored coordinates and shows a progress dialog. It then runs loadFeed on a
 * worker thread, which fills pois from the database, computes distances, sorts them and fetches
 * missing pictures. Next, updateGUI is posted to the UI thread to install the adapter. The buttons
 * re-sort pois in place or build a must-see subset, and tapping a row opens PoiDetail.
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
import android.util.FloatMath;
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

public class Favorites extends ListActivity implements View.OnClickListener {
	private PoiComparator poiC;
	private ListActivity la;
	/**
	 * These stay 0 until onResume reads them, and 0 is also the default when nothing is stored.
	 */
	private Float currentLatitude = (float) 0;
	private Float currentLongitude = (float) 0;
	private SharedPreferences prefs;
	private Button btnNearest;
	private Button btnMustSee;
	private Button btnAZ;
	private Button btnCategory;
	private List<Poi> pois;
	private Db db;
	private Bundle extras;
	private Display display;
	private int width; 
	Context context;
	private ProgressDialog pd = null;
	private Handler handler;
	/**
	 * loadFeed sets this on the worker thread, and updateGUI reads it after that thread posts
	 * back.
	 */
	private boolean enableMustSeeButton=false;
	/**
	 * This is non-null only while the must-see subset is the list's data, which tells
	 * onListItemClick which list a position indexes.
	 */
	List<Poi> itemsOnlyMustSee=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		extras = getIntent().getExtras();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorites);
		// All loading happens in onResume, so returning to the screen rebuilds the list.
		context = getApplicationContext();
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	}
	@Override
    	public void onResume(){
	    super.onResume();
	    setTitle(getString(R.string.activity_Favorites));
	    // When this condition holds, only a toast is shown and no buttons are wired and nothing is
	    // loaded.
	    if(Helper.network3G(getApplicationContext()) && prefs.getBoolean("check3G", true)==false){
	    	Toast.makeText(getApplicationContext(), getString(R.string.CHECK_YOUR_3G), Toast.LENGTH_SHORT).show();
	    } else {
		    prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		    la = this;
		    btnNearest = (Button) findViewById(R.id.btnNearest);
		    btnMustSee = (Button) findViewById(R.id.btnMustSee);
		    btnAZ = (Button) findViewById(R.id.btnAZ);
		    btnCategory = (Button) findViewById(R.id.btnCategory);
		    
		    btnNearest.setOnClickListener(this);
		    btnMustSee.setOnClickListener(this);
		    btnAZ.setOnClickListener(this);
		    btnCategory.setOnClickListener(this);
		    
		    // The button stays disabled until loadFeed finds at least one favorite marked
		    // must-see.
		    btnMustSee.setEnabled(false);
		    display = getWindowManager().getDefaultDisplay(); 
		    width = display.getWidth();
		    poiC = new PoiComparator();
		    btnNearest.setWidth(width/2);
		    btnMustSee.setWidth(width/2);
		    btnAZ.setWidth(width/2);
		    btnCategory.setWidth(width/2);
		    
		    
			currentLatitude = prefs.getFloat("currentLatitude", 0);
			currentLongitude = prefs.getFloat("currentLongitude", 0);
			
			pd = ProgressDialog.show(this, "", "Please wait a few seconds ...", true);
			
			
			// The handler is created on the UI thread before the worker starts, so the updateGUI
			// it receives runs on the UI thread.
			handler = new Handler();
			// Start lengthy operation in a background thread
	        Thread thread =  new Thread(null, doBackgroundStuff, "Background");
	        thread.start();
	    }
	}
	/**
	 * loadFeed does database and download work off the UI thread, then hands control back through
	 * the handler.
	 */
	private Runnable doBackgroundStuff = new Runnable() {
        public void run() {
            loadFeed();
            handler.post(updateGUI);
        }
    };
    private Runnable updateGUI = new Runnable() {
        public void run() {
        	pd.dismiss();
        	// With both flags false the adapter shows the plain list. onClick passes the first
        	// flag as true only for the must-see subset and the second only for the category sort.
        	PoiAdapter adapter = new PoiAdapter(la, R.layout.single_row, pois, currentLatitude, currentLongitude, false, false,width);
			la.setListAdapter(adapter);
			if(enableMustSeeButton){
				btnMustSee.setEnabled(true);
			}
			
        }
    }; 
	private void loadFeed(){
		pois = new ArrayList<Poi>();
		db = new Db(getApplicationContext());
		db.open();
		// This replaces the empty list with favorites in the stored language, English by default.
		pois = db.getPoisFavorites( prefs.getString("lang", "en") );
		for(int n=0; n< pois.size(); n++){
			// GpsY and GpsX are strings parsed by Float.valueOf, which throws
			// NumberFormatException on non-numeric text.
			pois.get(n).setDistance(Helper.gps2Km(currentLatitude, currentLongitude, Float.valueOf(pois.get(n).getGpsY()), Float.valueOf(pois.get(n).getGpsX())));
			if(pois.get(n).getMustSee().equalsIgnoreCase("1")){
				enableMustSeeButton=true;
			}
		}
		poiC.ByDistance=true;
		Collections.sort(pois, poiC);
		db.close();		
		ImageManager im = new ImageManager(getString(R.string.picturePath));
		Glog.i("pois.size()", pois.size()+"");
		for(int i=0; i<pois.size(); i++){
			// Only the first picture's file decides: if it is missing under picturePath, the inner
			// loop runs once per entry of getFotografijeWithPath.
			if(pois.get(i).getFotografije().size()>0){
				File f = new File(getString(R.string.picturePath) + pois.get(i).getFotografije().get(0));
			    if(!f.exists()) { 
					Glog.i("pois.get(i).getFotografije().size()", pois.get(i).getFotografije().size()+"");
					int total=pois.get(i).getFotografijeWithPath().size();
					for(int n=0; n< total; n++){	    	
				    	String imeSlike="";
				    	// The saved name is the last path segment, so a/b/most.jpg gives most.jpg,
				    	// and the large copy gets most_BIG.jpg.
				    	String[] arr = pois.get(i).getFotografije().get(n).split("/");
				    	imeSlike.toLowerCase();
				    	
				    	imeSlike = arr[arr.length-1];
				    	
				    	String imeSlike_Big = imeSlike.replaceAll("\\.jpg", "_BIG.jpg");
				    	
				    	Glog.i("Skidam sa: ", "http://www.tourist-guide.example:8181/NavigoSystem/webservice/iPhone/getImage.aspx?width=100&file=" + pois.get(i).getFotografijeWithPath().get(n));
				    	Glog.i("Prebacujem kao: ", imeSlike);
				    	// Each picture is requested twice: with width=100 under its own name and
				    	// with width=320 under the _BIG name.
				    	im.DownloadFromUrl( "/NavigoSystem/webservice/iPhone/getImage.aspx?width=100&file=" , imeSlike);
				    	im.DownloadFromUrl( "/NavigoSystem/webservice/iPhone/getImage.aspx?width=320&file=" , imeSlike_Big);
				    }
			    } 
			}
		}	
	}
	private Float gps2Km(float lat_a, float lng_a, float lat_b, float lng_b) {
        // degrees per radian
        float pk = 57.294003F;

        float a1 = lat_a / pk;
        float a2 = lng_a / pk;
        float b1 = lat_b / pk;
        float b2 = lng_b / pk;

        float t1 = FloatMath.cos(a1) * FloatMath.cos(a2) * FloatMath.cos(b1) * FloatMath.cos(b2);
        float t2 = FloatMath.cos(a1) * FloatMath.sin(a2) * FloatMath.cos(b1) * FloatMath.sin(b2);
        float t3 = FloatMath.sin(a1) * FloatMath.sin(b1);
        // For identical points, rounding can push the sum just above 1, where Math.acos would
        // return NaN, so the sum is capped at 1.
        double tt = Math.acos(Math.min(1, t1 + t2 + t3));
        return (float) (6366000 * tt / 1000.0);
    }
	@Override
	public void onClick(View v) {
		System.out.println("Id je: " + R.id.btnNearest);
		System.out.println("Id je: " + R.id.btnAZ);
		System.out.println("Id je: " + R.id.btnMustSee);
		// The three sort buttons clear the subset, set exactly one comparator flag, sort pois in
		// place and install a new adapter. Must-see filters the current order without sorting.
		switch (v.getId()) {
			case R.id.btnNearest:
				itemsOnlyMustSee=null;
				poiC.ByName=false;
		    	poiC.ByDistance=true;
		    	poiC.ByCategory=false;
		    	Collections.sort(pois, poiC);
		    	db.close();
		    	PoiAdapter adapter = new PoiAdapter(la, R.layout.single_row, pois, currentLatitude, currentLongitude, false, false,width);
				la.setListAdapter(adapter);
			break;
			case R.id.btnMustSee:
				// The subset is rebuilt on every press from pois in its current order.
				itemsOnlyMustSee = new ArrayList<Poi>();
				for(int n=0; n< pois.size(); n++){
					if(pois.get(n).getMustSee().equalsIgnoreCase("1")){
						itemsOnlyMustSee.add(pois.get(n));
					}
				}
				PoiAdapter adapterMustSee = new PoiAdapter(la, R.layout.single_row, itemsOnlyMustSee, currentLatitude, currentLongitude, true, false,width);
				la.setListAdapter(adapterMustSee);
			break;
			case R.id.btnAZ:
				itemsOnlyMustSee=null;
				poiC.ByName=true;
		    	poiC.ByDistance=false;
		    	poiC.ByCategory=false;
		    	Collections.sort(pois, poiC);
		    	db.close();
		    	adapter = new PoiAdapter(la, R.layout.single_row, pois, currentLatitude, currentLongitude, false, false,width);
				la.setListAdapter(adapter);
			break;
			case R.id.btnCategory:
				itemsOnlyMustSee=null;
				poiC.ByName=false;
		    	poiC.ByDistance=false;
		    	poiC.ByCategory=true;
		    	Collections.sort(pois, poiC);
		    	db.close();
		    	adapter = new PoiAdapter(la, R.layout.single_row, pois, currentLatitude, currentLongitude, false, true,width);
				la.setListAdapter(adapter);
			break;
			default:
			break;
		}
	}
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Glog.i("PoiList", "list clicked " + pois.get(position).getNaziv());
		Intent i = new Intent();
		// PoiDetail is named by a string and receives the chosen POI's id as POI_ID.
		i.setClassName(context, "com.quarovio.bih.PoiDetail");
		// Positions index whichever list the adapter shows, so they refer to itemsOnlyMustSee
		// while the filter is active.
		if(itemsOnlyMustSee!=null){
			i.putExtra("POI_ID", itemsOnlyMustSee.get(position).getIdPoi());	
		} else {
			i.putExtra("POI_ID", pois.get(position).getIdPoi());
		}			
		startActivity(i);
		super.onListItemClick(l, v, position, id);
	}
}
