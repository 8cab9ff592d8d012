/*
 * Lists the Poi entries of the category named by the KAT extra, loading them on a worker thread
 * behind a progress dialog. loadFeed reads the entries from a Db, sets each one's distance from
 * the coordinates passed in the extras, sorts them with NewsComparator and downloads missing
 * pictures. updateGUI is posted back through a Handler created on the main thread; it dismisses
 * the dialog and installs a NewsAdapter. Tapping a row opens NewsDetail with that entry's POI_ID.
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
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NewsList extends ListActivity implements View.OnClickListener {

	private Db db;
	private Context context;
	private List<Poi> pois;
	private Bundle extras;
	private ProgressDialog pd = null;
	private Handler handler;
	private Display display;
	private ListActivity la;
	/**
	 * Set from the LATITUDE and LONGITUDE extras in onCreate, then replaced in onResume by the
	 * values stored in preferences.
	 */
	private Float currentLatitude = 0.0f, currentLongitude = 0.0f;
	private SharedPreferences prefs;
	private boolean enableMustSeeButton = false;
	private NewsComparator newsC;
	private int width;
	
	/**
	 * When not null, onListItemClick takes row positions from this list instead of pois.
	 */
	List<Poi> itemsOnlyMustSee = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        
		extras = getIntent().getExtras();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_list);
		context = getApplicationContext();

		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		// On 3G with check3G false, only the toast shows and nothing is loaded.
		if ( Helper.network3G(getApplicationContext()) && !(prefs.getBoolean("check3G", true))) {
			Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.CHECK_YOUR_3G), Toast.LENGTH_SHORT);
			toast.show();
			return;
		}
		
		la = this;
		display = getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		
		
		newsC = new NewsComparator();

		// Loading starts only with extras, since loadFeed reads KAT from them; without extras no
		// adapter is ever set.
		if (extras != null) {
			setTitle((CharSequence) extras.get("POI_LIST_NAME"));
			currentLatitude = (Float) extras.get("LATITUDE");
			currentLongitude = (Float) extras.get("LONGITUDE");


			// pd and handler are assigned before the thread starts because updateGUI uses both.
			pd = ProgressDialog.show(this, "", getResources().getString(
			R.string.please_wait), true);

			handler = new Handler();
			// doBackgroundStuff runs loadFeed off the main thread, then posts updateGUI so the
			// adapter is set on the thread that created handler.
			Thread thread = new Thread(null, doBackgroundStuff, "Background"); thread.start();
		}
		
	}
	
	private Runnable doBackgroundStuff = new Runnable() { 
		public void run() {
			loadFeed(); 
			handler.post(updateGUI); 
   		} 
	};
	
	private Runnable updateGUI = new Runnable() {
		public void run() { 
			         
	        // Dismissed here, on the main thread, only after loadFeed has finished.
	        pd.dismiss();

	        NewsAdapter adapter = new NewsAdapter(
	        la, R.layout.news_row, pois, currentLatitude, currentLongitude, false, false, width
	        );

	        la.setListAdapter(adapter);
		} 
	};

	private void loadFeed() {

		pois = new ArrayList<Poi>();		

		db = new Db(getApplicationContext());
		db.open();
		
		// Two sub-category names are loaded through getPoisByPodKat under "Događanja"; any other
		// value goes to getPoisByKat.
		String kat = (String) extras.get("KAT");
		
		Glog.i("KATEGORIJA",kat );
		
		// dohvati dogadaje
		if ( kat.equals("Manifestacije") || kat.equals("Aktualna događanja") ) {
			pois = db.getPoisByPodKat("Događanja", kat);
		}
		else		
			pois = db.getPoisByKat(kat);
		
		// kalkulira udaljenost
		
		for ( int n = 0; n < pois.size(); n++) {
			// Float.valueOf throws NumberFormatException for non-numeric coordinate text; GpsY is
			// passed next to currentLatitude and GpsX next to currentLongitude.
			pois.get(n).setDistance(Helper.gps2Km(currentLatitude, currentLongitude, Float.valueOf(pois.get(n).getGpsY()),Float.valueOf(pois.get(n).getGpsX())));
			System.out.println("Distance je: "+Helper.gps2Km(currentLatitude, currentLongitude, Float.valueOf(pois.get(n).getGpsY()),Float.valueOf(pois.get(n).getGpsX())));
			// Any entry whose must-see value is "1" sets enableMustSeeButton.
			if ( pois.get(n).getMustSee().equalsIgnoreCase("1") ) {
				enableMustSeeButton = true;
			}
				
		}
		
		// Sorting comes after the distance loop, so NewsComparator sees every distance already
		// set.
		Collections.sort(pois, newsC);
		
		db.close();
		
		ImageManager im = new ImageManager(getString(R.string.picturePath)); // cache folder
		Glog.i("pois.size()", pois.size()+"");
		for ( int i = 0; i < pois.size(); i++ ) {
			// radi cache slike
			if ( pois.get(i).getFotografije().size() > 0 ) {
				File f = new File(getString(R.string.picturePath) + pois.get(i).getFotografije().get(0));
				if (!f.exists()) {
					Glog.i("pois.get(i).getFotografije().size()", pois.get(i).getFotografije().size()+"");
                 	int total = pois.get(i).getFotografijeWithPath().size();
                 	for ( int n = 0; n < total; n++ ) {
                    	String imeSlike = "";
                		String[] arr = pois.get(i).getFotografije().get(n).split("/");
                        imeSlike.toLowerCase();
                        
                        // The file name is the last path segment, so "x/y/pic.jpg" gives
                        // "pic.jpg", and its _BIG variant names the larger copy.
                        imeSlike = arr[(arr.length)-1];
                        String imeSlike_Big = imeSlike.replace(".jpg", "_BIG.jpg");
                        Glog.i("Skidam sa: ", getApplicationContext().getString(R.string.URL_IMAGE_PROXY)+pois.get(i).getFotografijeWithPath().get(n));
                        Glog.i("Prebacujem kao: ", imeSlike);
                        // Each photo is downloaded twice: at width 100 for the list rows and at
                        // width 320 under the _BIG name that the detail gallery reads.
                        im.DownloadFromUrl("/NavigoSystem/webservice/iPhone/getImage.aspx?width=100&file=", imeSlike ); // skida manje slike za listu
                        im.DownloadFromUrl("/NavigoSystem/webservice/iPhone/getImage.aspx?width=320&file=", imeSlike_Big); // skida srednje slike za gallery
                        Glog.i("PIC", "slika:" + imeSlike);
                	}
                 }
			}
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if ( Helper.network3G(getApplicationContext()) && !(prefs.getBoolean("check3G", true))) {
			Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.CHECK_YOUR_3G), Toast.LENGTH_SHORT);
			toast.show();
			return;
		}
		
		la = this;
		display = getWindowManager().getDefaultDisplay();
		width = display.getWidth();
	
		// Defaults to 0.0 when no position has been saved.
		currentLatitude = prefs.getFloat("currentLatitude", 0.0f);
		currentLongitude = prefs.getFloat("currentLongitude", 0.0f);
		
	}	

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Glog.i("PoiList", "list clicked " + pois.get(position).getNaziv() );
		Intent i = new Intent();
		
		i.setClassName(context, "com.calririx.navigo.NewsDetail");
		
		// position indexes whichever list the rows came from.
		if ( itemsOnlyMustSee != null) {
			i.putExtra("POI_ID", itemsOnlyMustSee.get(position).getIdPoi());
		} else {
			i.putExtra("POI_ID", pois.get(position).getIdPoi());
		}
		
		startActivity(i);
		
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public void onClick(View v) {
	}

}
