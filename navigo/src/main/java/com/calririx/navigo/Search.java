/*
 * Searches stored points of interest as the user types, runs the query off the UI thread, and then
 * lists the results with distances. Each text change of two or more characters, when no search is
 * in progress, disables the field and starts a thread running doSearch. That thread loads matches
 * through Db, sets each distance from the position read in onResume, downloads pictures not yet on
 * disk, and then posts updateGUI to a handler created on the UI thread. updateGUI re-enables the
 * field, clears inProgress and installs a PoiAdapter over pois, which both threads share.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.FloatMath;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Search extends ListActivity {

	private SharedPreferences prefs;
	/**
	 * Position used for distances; it stays 0,0 until onResume reads the stored values, and is not
	 * reloaded when onResume takes the toast branch.
	 */
	private Float currentLatitude = 0f, currentLongitude = 0f;
	private List<Poi> pois;
	private Db db;
	private Context context;
	/**
	 * Kept so the anonymous Runnables, where this means the Runnable, can reach the activity.
	 */
	private ListActivity la = this;

	private EditText et;
	private Handler handler;

	private Display display;
	private int width;
	/**
	 * Set true by the background search and cleared by updateGUI on the UI thread; while it is
	 * true, text changes start no new search.
	 */
	private boolean inProgress = false;
	private ProgressDialog pd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.search);
        
        // Preference objekt
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        
        context = this.getApplicationContext();


        et=(EditText)this.findViewById(R.id.txtSearch);
        
        et.setImeOptions(EditorInfo.IME_ACTION_DONE);
        et.addTextChangedListener(new TextWatcher() {
		    public void afterTextChanged (Editable s) {
		    	Glog.i("Search", "afterTextChanged");
		    }
		    public void beforeTextChanged (CharSequence s, int start, int count, int after) { 
		    	Glog.i("Search", "beforeTextChanged");
		    }
		    public void onTextChanged (CharSequence s, int start, int before, int count) {
		    	
		    		Glog.i("Search", "onTextChanged");
		    		String q = et.getText().toString();
		    		// Shorter queries start nothing, e.g. typing "a" does nothing and "ab" starts
		    		// a search.
		    		if(q.length() > 1)
		    		{
		    			// only one search runs at a time
		    			if(!inProgress)
		    			{
			    			// The field stays disabled until updateGUI re-enables it after the
			    			// search.
			    			et.setEnabled(false);
			    			// Created here on the UI thread so that updateGUI, posted from the
			    			// background thread, runs on the UI thread.
			    			handler = new Handler();
			    			Thread thread =  new Thread(null, doSearch, "Background");
			    				thread.start();
		    			}
		    			
		    		}
		    }
		});
        
    }
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	// When the device is on 3G and the check3G preference is false, only a toast is shown and
    	// the stored position and screen width are not read.
    	if(Helper.network3G(getApplicationContext()) && !prefs.getBoolean("check3G", true))
    	{
			Toast.makeText(getApplicationContext(), getString(R.string.CHECK_YOUR_3G), Toast.LENGTH_SHORT).show();;
		}
		else
		{
	        la=this;
        
	        display = getWindowManager().getDefaultDisplay(); 
	        // Passed to PoiAdapter when results are shown.
	        width = display.getWidth();  // deprecated

	        // Falls back to 0 when no position is stored.
	        currentLatitude=prefs.getFloat("currentLatitude", 0);
	        currentLongitude=prefs.getFloat("currentLongitude", 0);
	        
		}
    }
    private Runnable doSearch = new Runnable(){

    	// Runs on the background thread and re-reads the field, so the query used is the text
    	// present when the thread starts.
    	public void run() {
    		inProgress=true;
    		String q = et.getText().toString();
    		
    		if(q.length() > 1)
    		{
    			loadFeed(et.getText().toString());
    			handler.post(updateGUI);
    		}
    	}	
    };
    /**
     * Runs on the UI thread through handler, so list and view changes happen there and not on the
     * search thread.
     */
    private Runnable updateGUI  = new Runnable() {
        public void run() {
        	et.setEnabled(true);
        	inProgress = false;
        	
        	PoiAdapter adapter = new PoiAdapter(la,
        		       R.layout.single_row,
        		       pois,
        		       currentLatitude, currentLongitude,
        		       false, false, width);
        	la.setListAdapter(adapter);
    	}
    };
    /**
     * Replaces pois with the rows Db returns for query and sets each row's distance in km from the
     * current position. It then downloads pictures for rows whose first picture file is missing
     * under the picture path.
     */
    private void loadFeed(String query) {
    	pois = new ArrayList<Poi>();
    	db  = new Db(getApplicationContext());
		db .open();
		
		pois = db .getPoisBySearch(query);
		
		int n;
		
		// getGpsY is passed as latitude and getGpsX as longitude, both parsed from strings with
		// Float.valueOf.
		for(n=0;n<pois.size();n++)
			pois.get(n).setDistance(Helper.gps2Km(currentLatitude,currentLongitude,Float.valueOf(pois.get(n).getGpsY()),Float.valueOf(pois.get(n).getGpsX())));

		db .close();
		
		// skidaj slike
		ImageManager im = new ImageManager(getString(R.string.picturePath));

		
		Glog.i("pois.size()", String.valueOf(pois.size()));
		
		File f=null;
		// f is the local path of the row's first picture; when that file exists, the row's
		// pictures are not downloaded.
		for(int i = 0;i<pois.size();i++)
		{
			if(pois.get(i).getFotografije().size() > 0)
				f = new File(getString(R.string.picturePath)+pois.get(i).getFotografije().get(0));
				
			
			if(f != null && !f.exists()) {
				Glog.i("pois.get(i).getFotografije().size()", String.valueOf(pois.get(i).getFotografije().size()));
				int total = pois.get(i).getFotografijeWithPath().size();

				// Only the file name after the last slash is kept. A copy 100 wide is saved under
				// that name and a copy 320 wide under the name with ".jpg" replaced by "_BIG.jpg";
				// e.g. "a/b/x.jpg" gives "x.jpg" and "x_BIG.jpg".
				for (int j = 0; j < total; j++) {
				    String imeSlike = "";
				    String imeSlike_Big = "";
				    
				    String[] arr = pois.get(i).getFotografije().get(j).split("/");
				    imeSlike.toLowerCase();
				    imeSlike = arr[arr.length-1];
				    imeSlike_Big = imeSlike.replace(".jpg","_BIG.jpg");
				    
			    	Glog.i("Skidam sa: ", this.getApplicationContext().getString(R.string.URL_IMAGE_PROXY)+pois.get(i).getFotografijeWithPath().get(j));
			    	Glog.i("Prebacujem kao: ", imeSlike);
			    	
			    	im.DownloadFromUrl("/NavigoSystem/webservice/iPhone/getImage.aspx?width=100&file=",imeSlike); 
			    	im.DownloadFromUrl("/NavigoSystem/webservice/iPhone/getImage.aspx?width=320&file=",imeSlike_Big); 
			}
		}
		}
		
	}
	/**
	 * Great-circle distance in km by the spherical law of cosines. Degrees become radians by
	 * dividing by 180/3.14159, and the cosine sum is capped at 1 so rounding cannot push acos past
	 * its domain. The angle times 6366000 m is then divided by 1000; two identical points give a
	 * sum of 1, acos 0 and distance 0.
	 */
	private Float gps2Km(float latitude, float longitude, float poi_latitude, float poi_longitude)
	{
		Float ret = null;
		
		float pk = (float) (180.f/3.14159); 

		float a1 = latitude / pk; 
        float a2 = longitude / pk; 
        float b1 = poi_latitude / pk; 
        float b2 = poi_longitude / pk;

        float t1 = FloatMath.cos(a1)*FloatMath.cos(a2)*FloatMath.cos(b1)*FloatMath.cos(b2); 
        float t2 = FloatMath.cos(a1)*FloatMath.sin(a2)*FloatMath.cos(b1)*FloatMath.sin(b2); 
        float t3 = FloatMath.sin(a1)*FloatMath.sin(b1); 
        double tt = Math.acos(Math.min(1, t1 + t2 + t3)); 
        ret = (float)(6366000*tt/1000);
        
        return ret;
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
        //select a single item from the list to view its details; the list shown, as a search
        //running meanwhile replaces pois
        Glog.i("PoiList", "list clicked " + ((Poi) getListAdapter().getItem(position)).getNaziv());
        // Opens PoiDetail for the tapped row, passing its id as POI_ID read from the installed
        // adapter.
        Intent i = new Intent();
        i.setClassName(context,"com.calririx.navigo.PoiDetail");  			
        i.putExtra("POI_ID",((Poi) getListAdapter().getItem(position)).getIdPoi());
        startActivity(i);
        
        super.onListItemClick(l, v, position, id);
      
    }
}
