/*
 * Lists points of interest for the category in the KAT extra, sorted with NewsComparator and shown
 * through NewsAdapter. onCreate shows a progress dialog and starts a background thread that runs
 * loadFeed, which does the database query, distances from the passed location and photo downloads.
 * It then posts updateGUI to a Handler created on the UI thread, which dismisses the dialog and
 * sets the adapter. pois is written by the worker thread and read by updateGUI and by item clicks,
 * which open NewsDetail with the chosen POI id.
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
import android.widget.ListView;
import android.widget.Toast;

import com.calririx.navigo.Db;
import com.calririx.navigo.Glog;
import com.calririx.navigo.Helper;
import com.calririx.navigo.ImageManager;
import com.calririx.navigo.NewsComparator;
import com.calririx.navigo.Poi;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NewsList extends ListActivity implements View.OnClickListener {
	
	private Bundle extras;
	private Context context;
	private Db db;
	private Display display;
	private ListActivity la;
	private List <Poi> pois;
	private NewsComparator newsC;	
	private ProgressDialog pd;
	/**
	 * Boxed Floats because they are filled by casting extras values and later unboxed for the
	 * distance math.
	 */
	private Float currentLatitude = 0.0f, currentLongitude = 0.0f;
	private int width;
	private Handler handler;
	// must see dugme
	private boolean enableMustSeeButton = false;
	private SharedPreferences prefs;
	
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate; a null bundle means no loading starts and the list stays
		// empty.
		extras = getIntent().getExtras();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_list);
		
		context = getApplicationContext();
		
		// dohvatiti sistem preferences da vidimo da li zelimo da koristimo mobilni internet
		this.prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	
		// provjeriti da je mobile uključen
		// provjeriti da je opcija za korištenjem mobilnog interneta isključena
		if (Helper.network3G (getApplicationContext()) == true && this.prefs.getBoolean("check3G", true) == false){
			// With mobile data in use and check3G off, nothing is loaded and no thread starts.
			Toast.makeText(getApplicationContext(), getString(R.string.CHECK_YOUR_3G), Toast.LENGTH_SHORT).show();
		}else{
			
			la = this;
			display = getWindowManager().getDefaultDisplay(); 
			width = display.getWidth();
	        
			newsC = new NewsComparator();
			
			if (extras != null){
			
				setTitle((CharSequence) extras.get("POI_LIST_NAME"));
				
				//pobrati lokaciju sa extrasa a po potrebi sa prefsa
				currentLatitude = (Float) extras.get("LATITUDE");
				// LATITUDE and LONGITUDE must be Float extras for these casts; they are the origin
				// for every distance.
				currentLongitude = (Float) extras.get("LONGITUDE");
				
				// Indeterminate dialog that stays up until updateGUI dismisses it.
				pd = ProgressDialog.show(this, "", getResources().getString(R.string.please_wait), true);
				
				//(1/2) Initialize the handler
				handler = new Handler();
				// handler is assigned before the thread starts because doBackgroundStuff posts to
				// it at the end; new Handler() binds to the looper of this UI thread.
				Thread thread =  new Thread(null, doBackgroundStuff, "Background");
				
				thread.start();
			}
		}
    }
	
	/**
	 * Runs on the worker thread and touches no views. It fills pois, sets each distance, raises
	 * enableMustSeeButton if any POI is must-see, sorts, then downloads missing photos.
	 */
	private void loadFeed()
	{
	     pois = new ArrayList<Poi>();
	     db = new Db (getApplicationContext());
	     db.open();
	     
	     // DOhvatiti listu svih pois i napraviti listu itema
	     String kat = (String) extras.get("KAT");
	     
	     Glog.i("KATEGORIJA", kat);
	    
	     // The Manifestacije category is queried as a subcategory under Događanja rather than as a
	     // top-level category.
	     if (kat.equals("Manifestacije")){
	    	 pois = db.getPoisByPodKat("Događanja" , kat);
	     }else{
	    	 pois = db.getPoisByKat(kat);
	     }
	     
	     // GpsY is passed as latitude and GpsX as longitude; both are strings, and Float.valueOf
	     // throws on a non-numeric value.
	     for (int i = 0; i < pois.size(); i ++){
	     	// Racuna distancu tacke
	     	pois.get(i).setDistance(Helper.gps2Km(currentLatitude, currentLongitude, Float.valueOf( pois.get(i).getGpsY() ), Float.valueOf ( pois.get(i).getGpsX() )));
	     	
	     	System.out.println("Distance je: " +Helper.gps2Km(currentLatitude, currentLongitude, Float.valueOf( pois.get(i).getGpsY() ), Float.valueOf ( pois.get(i).getGpsX() )));
	     	
	     	if ( pois.get(i).getMustSee().equalsIgnoreCase("1")){
	     		enableMustSeeButton = true;
	     	}
	     
	     }
	         
	     // Sorting comes after all distances are set, so any ordering that uses distance sees the
	     // final values.
	     Collections.sort(pois, newsC);
	     
	     db.close();
	     
	     // Download slike (THUMBNAILS i FULLSIZE)
	     ImageManager im = new ImageManager(getString(R.string.picturePath));
	     
	     Glog.i("pois.size()", pois.size() + "");
	     
	     for(int i=0; i < pois.size(); i++ ){
	    	 
	    	 
	    	 // Downloads are skipped for POIs without photos and for those whose first photo
	    	 // already exists under picturePath; that first file decides for the whole set.
	    	 if ( pois.get(i).getFotografije().size() > 0 ){
	    		// Provjera da li već imamo tu sliku na uredaju
	    		 File f = new File(getString(R.string.picturePath) + pois.get(i).getFotografije().get(0));
	    		 
	    		 if (!f.exists()){
		    		 Glog.i("pois.get(i).getFotografije().size()", pois.get(i).getFotografije().size() +"");
		    	 
		    		 int total = pois.get(i).getFotografijeWithPath().size();
		    		 
		    		 for (int j = 0; j < total; j++){
		    		 
		    			 String imeSlike = "";
				    	 // Keeps only the last path segment, e.g. "dir/a.jpg" gives "a.jpg" and
				    	 // the large name "a_BIG.jpg".
				    	 String[] arr = pois.get(i).getFotografije().get(j).split("/"); 
				    	 imeSlike.toLowerCase();
				    	 imeSlike = arr[arr.length - 1];
				    	 String imeSlike_Big = imeSlike.replace(".jpg", "_BIG.jpg");
				    		 
				    	 Glog.i("Skidam sa: ", getApplicationContext().getString(R.string.URL_IMAGE_PROXY) + pois.get(i).getFotografijeWithPath().get(j) );
	    				 Glog.i("Prebacujem kao: ",imeSlike );
			    		 
			    		// Each photo is fetched twice, at width 100 as the thumbnail and at width
			    		// 320 as the large copy, both on this background thread.
			    		im.DownloadFromUrl("/NavigoSystem/webservice/iPhone/getImage.aspx?width=100&file=",imeSlike); // thumbanails
			    		im.DownloadFromUrl("/NavigoSystem/webservice/iPhone/getImage.aspx?width=320&file=",imeSlike_Big); //Full size
		    			 
			    		Glog.i("PIC", "slika:" +imeSlike);
		    		 }
	    		 }
	    	 }
		     
	     }
	}
	
	//2. Create Runnable to post results
	private Runnable doBackgroundStuff = new Runnable() {
		public void run() {
			// loadFeed finishes before updateGUI is posted, so the adapter never receives a partly
			// built list.
			loadFeed();
			handler.post(updateGUI);
		}
	};

	private Runnable updateGUI = new Runnable() {
		public void run() {
			//remove dialog
			pd.dismiss();
			
			// Runs on the UI thread through the handler; the two false flags and the width go to
			// NewsAdapter unchanged.
			NewsAdapter n = new NewsAdapter(la, R.layout.news_row,pois, currentLatitude, currentLongitude, false, false, width);
			
			la.setListAdapter(n);
		}
	};
	
	@Override
	protected void onResume(){
		super.onResume();
	
		// provjeriti da je mobile uključen
		// provjeriti da je opcija za korištenjem mobilnog interneta isključena
		if (Helper.network3G (getApplicationContext()) == true && this.prefs.getBoolean("check3G", true) == false){
			Toast.makeText(getApplicationContext(), getString(R.string.CHECK_YOUR_3G), Toast.LENGTH_SHORT).show();
		}
		else{
			
			la = this;
			display = getWindowManager().getDefaultDisplay(); 
			width = display.getWidth();
			
			// Replaces the coordinates from extras with the last stored location, or 0.0 when none
			// is stored; onResume also runs right after onCreate.
			currentLatitude = this.prefs.getFloat("currentLatitude", 0.0f);
			currentLongitude = this.prefs.getFloat("currentLongitude", 0.0f);
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
			
		Glog.i("PoiList", "list clicked " + pois.get(position).getNaziv());
			
		Intent i = new Intent();
		i.setClassName(context,"com.quarovio.bih.NewsDetail");
		// Positions index itemsOnlyMustSee when that list is set, and pois otherwise.
		if(itemsOnlyMustSee != null){
			i.putExtra("POI_ID", itemsOnlyMustSee.get(position).getIdPoi());
		}
		else{
			i.putExtra("POI_ID", pois.get(position).getIdPoi());
		}
		
		startActivity(i);
		
		super.onListItemClick(l, v, position, id);
	}

	public void onClick(View v) {
		
	}
	
    List<Poi> itemsOnlyMustSee = null;
}
