/*
 * Shows a search field whose results are a list of points of interest, searched in the background
 * as the user types. Each edit of two or more characters, made while no search is running,
 * disables the field and starts a thread running doSearch. That thread queries the database, sets
 * each result's distance from the location stored in the preferences and downloads any missing
 * pictures. It then posts updateGUI through the handler, which re-enables the field and shows the
 * results. onResume must run first so that la, width and the location are set before any search
 * result is displayed.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.FloatMath;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.calririx.navigo.Db;
import com.calririx.navigo.Glog;
import com.calririx.navigo.Helper;
import com.calririx.navigo.ImageManager;
import com.calririx.navigo.Poi;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Search extends ListActivity {
	private Runnable updateGUI;
	private Runnable doSearch;
	private Handler handler;
	private SharedPreferences prefs;
	private ListActivity la;
	private Context context;
	private EditText et;
	private ProgressDialog pd;
	private Db db;
	private List<Poi> pois;
	private Display display;
	private int width;
	/**
	 * Origin for every distance and for the adapter, taken from the preferences in onResume and 0
	 * until then.
	 */
	private Float currentLatitude=0f;
	private Float currentLongitude=0f;
	/**
	 * Set by the worker thread and cleared on the UI thread, so a second search cannot start while
	 * one is running.
	 */
	private boolean inProgress=false;
	
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);
        
        // Runs on the background thread and blocks on the database and the downloads. It relies on
        // handler having been created on the UI thread, so that updateGUI runs there.
        doSearch = new Runnable() {
			public void run() {
				inProgress=true;
				String q = et.getText().toString();
				// Queries of fewer than two characters do not search and do not post updateGUI.
				if (q.length() > 1) {
					loadFeed(et.getText().toString());
					handler.post(updateGUI);						
				}
			}
		};
        
        updateGUI = new Runnable() {
			public void run() {
				et.setEnabled(true);
				inProgress=false;
				// A new adapter is built from the whole pois list on each search, so the list
				// always shows only the latest results.
				PoiAdapter poiAdapter = new PoiAdapter(la,R.layout.single_row, pois,currentLatitude,currentLongitude,false,false,width);
                la.setListAdapter(poiAdapter);
			}
		};
        
        prefs =  PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        context = getApplicationContext();
        
        et = (EditText)findViewById(R.id.txtSearch);
        et.setImeOptions(EditorInfo.IME_ACTION_DONE);
        et.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
				Glog	.i("Search","afterTextChanged");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				Glog	.i("Search","beforeTextChanged");
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Glog	.i("Search","onTextChanged");
				
				String q = et.getText().toString();
				if (q.length() > 1) {
					// Edits made while a search runs are not searched, and the field stays
					// disabled until updateGUI enables it again.
					if(!inProgress){						
						et.setEnabled(false);
						// Created on the UI thread, so the Runnables posted to it from the worker
						// thread run on the main looper.
						handler = new Handler();
						Thread thread = new Thread(null, doSearch, "Background");
						thread.start();
					}
				}
			}});
    }
    
    @Override
    protected void onResume() {
	
    	super.onResume();
		
		la = this;
		// When the toast branch is taken, width and the location keep their earlier values, or 0
		// on the first resume.
		if(Helper.network3G(getApplicationContext())&&!prefs.getBoolean("check3G", true)){
			Toast.makeText(getApplicationContext(), getString(R.string.CHECK_YOUR_3G), Toast.LENGTH_SHORT).show();
		}else{
	    	display = getWindowManager().getDefaultDisplay();
		    width = display.getWidth();

		    currentLatitude = prefs.getFloat("currentLatitude", 0f);
		    currentLongitude = prefs.getFloat("currentLongitude", 0f);
		} 
    }
    
    
    /*
	loads the matching POIs from the database, computes their distance
	and downloads missing images
	*/ 
    private void loadFeed(String Search){
		pois = new ArrayList<Poi>();
	    db = new Db(getApplicationContext());
		db.open();
		pois = db.getPoisBySearch(Search);
		int n;
		// GpsY is passed as the latitude and GpsX as the longitude of each POI.
		for (n = 0; n < pois.size(); n++)
			pois.get(n).setDistance(Helper.gps2Km(currentLatitude,currentLongitude,Float.valueOf(pois.get(n).getGpsY()),Float.valueOf(pois.get(n).getGpsX())));
		db.close();
		ImageManager im = new ImageManager(getString(R.string.picturePath));
		
	    Glog.i("pois.size()", pois.size()+"");
	    File f = null;
	    for(int i = 0; i<pois.size();i++){
	    	if(pois.get(i).getFotografije().size()>0){
	    		f=new File(getString(R.string.picturePath)+pois.get(i).getFotografije().get(0));
	    	}
	    	// A POI's pictures are downloaded only when its first picture is missing locally. The
	    	// size check comes first, so f always refers to the current POI here.
	    	if (pois.get(i).getFotografije().size()>0 && !f.exists()){
	    		Glog.i("pois.get(i).getFotografije().size()", pois.get(i).getFotografije().size()+"");
	    		int total = pois.get(i).getFotografijeWithPath().size();
		    	// The count comes from getFotografijeWithPath but names are read from
		    	// getFotografije, so both lists must be equally long.
		    	for (n = 0; n < total; n++) {
		    		String imeSlike="";
		    		String[] imPath = pois.get(i).getFotografije().get(n).split("/");
		    		imeSlike=imPath[imPath.length-1];;
		    		imeSlike.toLowerCase();
		    		// For example, "a/b/x.jpg" is stored as "x.jpg" (100 px wide) and "x_BIG.jpg"
		    		// (320 px wide).
		    		String imeSlike_Big = imeSlike.replace(".jpg","_BIG.jpg");
		    		Glog.i("Skidam sa: ", "http://www.webservice.example:8181/NavigoSystem/webservice/iPhone/getImage.aspx?width=100&file=" + pois.get(i).getFotografijeWithPath().get(n));
		    		Glog.i("Prebacujem kao: ", imeSlike);
		    		im.DownloadFromUrl("/NavigoSystem/webservice/iPhone/getImage.aspx?width=100&file=",imeSlike);
		    		im.DownloadFromUrl("/NavigoSystem/webservice/iPhone/getImage.aspx?width=320&file=",imeSlike_Big);
		    	}
	    	}
	    }
	}
    
    
    
    
    /**
     * Uses the spherical law of cosines: cos of the central angle is cos a1·cos b1·cos(a2−b2) +
     * sin a1·sin b1, written out as t1+t2+t3, with pk of about 57.2958 degrees per radian. For
     * example, points one degree of latitude apart give tt ≈ 0.017453 and a result of about 111.1
     * km; identical points give 0.
     */
    private Float gps2Km(float latA, float longA, float latB, float longB) { 
		Float d = (float) 0;

		float pk = (float) (180.f / 3.14159);
		float a1 = latA / pk;
		float a2 = longA / pk;
		float b1 = latB / pk;
		float b2 = longB / pk;
		float t1 = FloatMath.cos(a1) * FloatMath.cos(a2) * FloatMath.cos(b1) * FloatMath.cos(b2);
		float t2 = FloatMath.cos(a1) * FloatMath.sin(a2) * FloatMath.cos(b1) * FloatMath.sin(b2);
		float t3 = FloatMath.sin(a1) * FloatMath.sin(b1);
		// Rounding can push the sum slightly above 1, where acos would return NaN.
		double tt = Math.acos(Math.min(1, t1 + t2 + t3));
		// Multiplies by an earth radius of 6366000 m, then divides by 1000 to get kilometres.
		d=(float)(6366000 * tt/1000);


		return(d);
	}
    

	
	/*
	response to clicking any list item
	*/
	@Override
	protected void onListItemClick(ListView parent, View v, int position, long id){
		// position indexes the list the adapter shows, which a search running meanwhile does not
		// touch.
		Glog.i("PoiList","list clicked " + ((Poi) parent.getItemAtPosition(position)).getNaziv());
		Intent i = new Intent();
		i.setClassName(context, "com.quarovio.bih.PoiDetail");
		i.putExtra("POI_ID", ((Poi) parent.getItemAtPosition(position)).getIdPoi());
       	startActivity(i);
		super.onListItemClick(parent, v, position, id);
		
	}
}
