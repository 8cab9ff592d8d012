/*
 * Runs the launch screen of a guide app: six category buttons open list screens, and at start
 * points of interest and their photos are synced from a web service into the local database. The
 * sync runs as a chain. checkForUpdate starts an AsyncTask that fetches a change count since the
 * stored LAST_MODIFIED time. That count reaches updatePois, which either starts a worker that
 * parses the en and hr feeds, inserts them and posts updateGUI, or only runs deletePois. updateGUI
 * spreads photo URLs over DownloadImageTask instances, whose progress drives the bar and the
 * refresh menu item, while shared preferences hold language, sync timestamps and the last
 * coordinates.
 */
package com.quarovio.bih;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.calririx.navigo.Db;
import com.calririx.navigo.GPSLocationListener;
import com.calririx.navigo.Glog;
import com.calririx.navigo.Helper;
import com.calririx.navigo.Poi;
import com.calririx.navigo.Sax;
import com.calririx.navigo.SaxDeletePoi;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The activity is the click listener for all six category buttons, so onClick dispatches on the
 * view ID alone.
 */
public class MainBih extends Activity implements View.OnClickListener {
	
	
	private static String TAG = "MAIN";
	
	private Db db;
	/**
	 * Holds the en feed's points with the hr feed's points appended; updateGUI reads photo lists
	 * from it, so the worker must fill it before posting.
	 */
	public ArrayList<Poi> pois_all;
	/**
	 * Holds the hr feed's points, which are then merged into pois_all.
	 */
	public ArrayList<Poi> pois_all2;
	private Sax sax, sax1;
	private Location location = null;
	private LocationManager lm;
	private LocationListener gpsLocationListener = null;
    /**
     * Last known coordinates, passed as LATITUDE and LONGITUDE extras to list screens; they stay 0
     * until a GPS fix or a broadcast arrives.
     */
    private Float currentLatitude = 0.0f;
    private Float currentLongitude = 0.0f; 
    
    public int start = 0;
    
    /**
     * Created on the UI thread in updatePois, so the worker thread can post updateGUI back to the
     * main looper.
     */
    private Handler handler;
    /**
     * Loading dialog opened by getPois. It is dismissed at each end of the sync chain: a failed
     * check, zero changes, a null feed result, or updateGUI.
     */
    ProgressDialog pd;
    
    private Button ico12, ico11, ico10, ico9, ico8, ico7;
    private ProgressBar pb;
    /**
     * Share of photos handled, from 0 to 100, recomputed on every progress tick.
     */
    private int percenatge = 0;
    private int percenatge_dx = 0;
    /**
     * Photo total summed over pois_all in getAllImagesThreaded; it sizes the URL array and is the
     * progress divisor.
     */
    private int count_total_pics = 0;
    /**
     * Photos handled so far across all DownloadImageTask instances, incremented in
     * onProgressUpdate.
     */
    private int count = 0;
    /**
     * Gates the refresh menu item; it is false while a photo download is below 98 percent.
     */
    private boolean can_show_options_menu = true;
    
    private boolean forceUpdate = true;
    
    private RelativeLayout rlProgress;
    
    public Context context;
    /**
     * Guide identifier read from a string resource and sent as the vodic query parameter in every
     * feed request.
     */
    private String vodicID;
    
    /**
     * These receivers are created in onResume and unregistered in onPause, so each instance lives
     * only while the activity is in front.
     */
    private RemoveProgressBarReceiver pbr;
    private ManualUpdateReceiver mur;
	private NoInternetConnectionReceiver cr;
	private Bundle extras;
	private GeoReceiver r;
	private SharedPreferences prefs;
	
	/**
	 * Set by activateGPS; when true, network location updates are requested as well as GPS.
	 */
	public boolean network_enabled = false;
	
	/**
	 * Order matters: the locale is replaced before setContentView and before any label string is
	 * read, so the views come up in the stored language.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
    {
    	setTitle(R.string.activity_Main);
    	
    	context = getApplicationContext();
    	Glog.i(TAG,"Tu sam!");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_bih);
        
        vodicID = getString(R.string.vodicID);
        
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        
        // The stored language code, en by default, replaces the app-wide resource locale.
        String language_code = prefs.getString("lang", "en");
	  	
	  	Resources res = getApplicationContext().getResources();
	    DisplayMetrics dm = res.getDisplayMetrics();
	    Configuration conf = res.getConfiguration();
	    conf.locale = new Locale(language_code.toLowerCase());
	    res.updateConfiguration(conf, dm);
        
        // This local db shadows the field of the same name and is opened and closed with no work
        // in between.
        Db db = new Db(context);
		db.open();
		db.close();
        
        // On mobile data with the check3G preference off, only a toast is shown and nothing below
        // runs. The buttons then get no labels or listeners, and no sync starts.
        if(Helper.network3G(getApplicationContext()) && !prefs.getBoolean("check3G", true)){
        	Toast.makeText(getApplicationContext(), getString(R.string.CHECK_YOUR_3G), Toast.LENGTH_SHORT).show();	
        }else{
            ico7 = (Button) findViewById(R.id.btn6);
            ico8 = (Button) findViewById(R.id.btn5);
            ico9 = (Button) findViewById(R.id.btn4);
            ico10 = (Button) findViewById(R.id.btn3);
            ico11 = (Button) findViewById(R.id.btn2);
            ico12 = (Button) findViewById(R.id.btn1);
        	
            // Fixed IDs 111 to 116 replace the layout IDs so onClick can tell the buttons apart:
            // ico12 gets 111 and ico7 gets 116.
            ico12.setId(111);
            ico11.setId(112);
            ico10.setId(113);
            ico9.setId(114);
            ico8.setId(115);
            ico7.setId(116);
            
            ico12.setText(getResources().getString(R.string.Sightseeing));
            ico11.setText(getResources().getString(R.string.Food));
            ico10.setText(getResources().getString(R.string.Lodging));
            ico9.setText(getResources().getString(R.string.Dogadanja));
            ico8.setText(getResources().getString(R.string.WhenYouGo));
            ico7.setText(getResources().getString(R.string.TouristAgencies));
            
	    	pb = (ProgressBar) findViewById(R.id.ProgressBar01);
	    	rlProgress = (RelativeLayout) findViewById(R.id.rlProgress);
	    	// The progress panel stays hidden until getAllImagesThreaded has more than two photos
	    	// to fetch.
	    	rlProgress.setVisibility(View.INVISIBLE);
	    	
			ico7.setOnClickListener(this);
			ico8.setOnClickListener(this);
			ico9.setOnClickListener(this);
			ico10.setOnClickListener(this);
			ico11.setOnClickListener(this);
			ico12.setOnClickListener(this);
			
			// With no LAST_MODIFIED stored, a full reload via getPois(false) follows. On mobile
			// data the user is asked first and Yes triggers it; otherwise it runs directly. With a
			// stored timestamp, getPois(true) keeps the existing rows.
			if(prefs.getString("LAST_MODIFIED", "") == ""){
				if(Helper.network3G(context)){
			    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
			    	builder.setMessage(getResources().getString(R.string.warning)).setPositiveButton("Yes", dialogClickListener)
			    	    .setNegativeButton("No", dialogClickListener).show();						
				}else{
		    		getPois(false);					
				}
			}else{
				getPois(true);
			}
        }
        
    }
	
	/**
	 * Each resume registers the four receivers and, if checkGPS is on, restarts location updates;
	 * onPause must undo both.
	 */
	@Override
    protected void onResume() {
    	
    	// Registrations here pair one to one with the unregisterReceiver calls in onPause, which
    	// throws for a receiver that was never registered.
    	IntentFilter filterRemoveProgressBar = new IntentFilter("REMOVE_PROGRESS_BAR");
        pbr = new RemoveProgressBarReceiver();
        registerReceiver(pbr, filterRemoveProgressBar);
        
    	IntentFilter filterNoInternetConnection = new IntentFilter("NO_INTERNET_CONNECTION");
        cr = new NoInternetConnectionReceiver();
        registerReceiver(cr, filterNoInternetConnection);
        
        IntentFilter filter = new IntentFilter("LOCATION_UPDATE");
        r = new GeoReceiver();
        registerReceiver(r, filter);
        
        IntentFilter filterManualUpdate = new IntentFilter("MANUAL_UPDATE");
        mur = new ManualUpdateReceiver();
        registerReceiver(mur, filterManualUpdate);
        
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
        // With checkGPS on (the default), the last GPS fix, if any, seeds the coordinate fields
        // and preferences at once instead of waiting for a LOCATION_UPDATE broadcast.
        if(prefs.getBoolean("checkGPS", true)){
        	activateGPS();
        	
            // lm is assigned inside activateGPS, so that call must come first.
            location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            
            if(location != null){
	        	Glog.i(TAG, "LATITUDE: " + location.getLatitude());
	        	Glog.i(TAG, "LONGITUDE: " + location.getLongitude());
	        	
	        	currentLatitude = (float) location.getLatitude();
	            currentLongitude = (float) location.getLongitude();
	            
	            SharedPreferences.Editor editor = prefs.edit();
	            editor.putFloat("currentLatitude", currentLatitude);
	            editor.putFloat("currentLongitude", currentLongitude);
                editor.commit();

            }
        }
        
		
		String lang = prefs.getString("lang", getString(R.string.DEFAULT_LANG));
		
		
		String[] arr = null;
		if(lang.equalsIgnoreCase("hr")){
			arr = getResources().getStringArray(R.array.main_menu_items_hr);
	    }
		if(lang.equalsIgnoreCase("de")){
			arr = getResources().getStringArray(R.array.main_menu_items_de);
	    }
		if(lang.equalsIgnoreCase("en")){
			arr = getResources().getStringArray(R.array.main_menu_items_en);
	    }
		if(lang.equalsIgnoreCase("it")){
			arr = getResources().getStringArray(R.array.main_menu_items_it);
	    }
        
        super.onResume();
    }
	
	/**
	 * Answers the mobile-data warning from onCreate: Yes starts a full reload, and No starts
	 * nothing.
	 */
	private DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
	        switch (which){
	        case DialogInterface.BUTTON_POSITIVE:
	    		getPois(false);
	            break;

	        case DialogInterface.BUTTON_NEGATIVE:
	        	//ignore
	            break;
	        }
	    }
	};
	
	/**
	 * Runs deletingPois on a plain thread, and only when Helper reports internet access; otherwise
	 * LAST_DELETED stays unchanged.
	 */
	private void deletePois(){
			
    	if(Helper.internetAvailable(context)){
    		try {
                Thread thread = new Thread(null, deletingPois, "deletingPois");
                thread.start();
            }
            catch(Exception e){
            	Glog.i(TAG, "Greska: "+e.getMessage());
            }
    	}
	}
	
	/**
	 * Opens the loading dialog and starts the change check. The timestamp defaults to a fixed
	 * early date, so a first run asks for everything. Without internet nothing happens and no
	 * dialog opens.
	 */
	private void getPois(boolean force_update){
		String last_update = prefs.getString("LAST_MODIFIED", "2008-01-01 09:30:52");
    	if(Helper.internetAvailable(context)){
	    	pd = ProgressDialog.show(this, "", getResources().getString(R.string.loading_pois2), true);
	    	
	    	checkForUpdate(last_update);
	    	// With force_update false, every stored POI is cleared right after the check is
	    	// queued, so the table afterwards holds only what the feeds return.
	    	if(!force_update){
	    		db = new Db(getApplicationContext());
	    		db.open();
	    		db.deletePois();
	    		db.close();
	    		Glog.i(TAG, "Obrisana baza na zahtjev korisnika!");
	    	}
    	}
	}
	
	/**
	 * Runs off the UI thread. It fetches IDs removed on the server since LAST_DELETED and deletes
	 * each one locally, then stamps LAST_DELETED with the current time. The space in the timestamp
	 * becomes %20 so it fits in the query string.
	 */
	private Runnable deletingPois = new Runnable()
	{
	    public void run() {		
	    	String last_deleted = prefs.getString("LAST_DELETED", "2008-01-01 09:30:52").replace(" ", "%20");
	    	SaxDeletePoi saxDelete = new SaxDeletePoi(context);
	    	
	    	String delete_url = "http://www.tourist-guide.example:8181/adriasource/webservice/navigo/deletefeed.php?datum="+last_deleted+"&vodic="+vodicID;
	    	ArrayList<String> poisToDelete = (ArrayList<String>) saxDelete.saxParseDeleted(delete_url);
	    	
	    	if(poisToDelete != null){
	    		for (String item : poisToDelete) {
				}
	    	}	
	    	
	    	if (poisToDelete != null) {

	    		// An empty or null list leaves LAST_DELETED unchanged, so the next run asks again
	    		// from the same point.
	    		if (poisToDelete.size() > 0) {
	        		Glog.i(TAG, "Dohvatio sam " + poisToDelete.size() + " preko navigo XML-a!");
	        		Db dbDelete = new Db(context);
					dbDelete.open();
					for (String item : poisToDelete) {
						dbDelete.deletePoi(item, "");
					}

                    // Upiši u shared preferences zadnji delete
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("LAST_DELETED", getDateFromMs());
                    editor.commit();
					
					dbDelete.close();
	    		}else{
	    			Glog.i(TAG, "Nisam dohvatio nista preko navigo XML-a!");		        			
	    		}
	    	}else{
	    		Glog.i(TAG, "pois_all je null!");
	    	}
	    }
	};
	
	/**
	 * Spaces in the timestamp are encoded as %20. The single URL goes to BackgroundThread, whose
	 * result reaches updatePois. Without internet the dialog from getPois is dismissed and a toast
	 * is shown.
	 */
	private void checkForUpdate(String _last_modified){
		String last_modified = _last_modified.replace(" ", "%20");
		String[] u = { "http://tourist-guide.example:8181/NavigoSystem/webservice/iPhone/osvjezeni.aspx?datum="+last_modified+"&vodic="+vodicID};	
		if(Helper.internetAvailable(context)){
			new BackgroundThread().execute(u);	
		}else{
			pd.dismiss();
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.CHECK_YOUR_3G), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Called on the UI thread from onPostExecute. A positive count starts the fetch worker; zero,
	 * which also covers every failed check, only syncs deletions. For example, a body of 12 starts
	 * getPoisInsertPois, while a body of 0 goes straight to deletePois.
	 */
	public void updatePois(int newCount){

    	if(newCount > 0)
    	{
	    	try{
	    		handler = new Handler();
	    		Thread thread = new Thread(null, getPoisInsertPois, "getPoisInsertPois");
	            thread.start();
	    	}catch(Exception e){
	    		Glog.i(TAG, "Greskaaaa: "+e.getMessage());
	    		pd.dismiss();
	    	}
    	}else{
    		deletePois();
            pd.dismiss();
    	}
	}
	
    /**
     * Worker body. Both feeds are parsed with the same timestamp, en first and hr appended, so one
     * insert stores both languages. A non-empty result is inserted and LAST_MODIFIED is set to
     * now; an empty one still posts updateGUI. deletePois runs last, after the database is closed.
     */
    private Runnable getPoisInsertPois = new Runnable()
	{
	    public void run() {
	    	Db db = new Db(getApplicationContext());
	    	SharedPreferences.Editor editor = prefs.edit();
	    	
	    	Glog.i(TAG,"U bazi nema podataka!");
			sax = new Sax(context, prefs.getString("lang", getString(R.string.DEFAULT_LANG)).toUpperCase());
			sax1 = new Sax(context, prefs.getString("lang", getString(R.string.DEFAULT_LANG)).toUpperCase());
			String last_update = prefs.getString("LAST_MODIFIED", "2008-01-01 09:30:52").replace(" ", "%20");
			pois_all = new ArrayList<Poi>();
			pois_all2 = new ArrayList<Poi>();
			Glog.i(TAG, "URL: http://www.tourist-guide.example:8181/NavigoSystem/webservice/iPhone/rssNavigo.aspx?vodic="+vodicID+"&datum="+last_update+"&lang="+prefs.getString("lang", getString(R.string.DEFAULT_LANG)));
			pois_all = (ArrayList<Poi>) sax.saxParsePois("http://www.tourist-guide.example:8181/NavigoSystem/webservice/iPhone/rssNavigo.aspx?vodic="+vodicID+"&datum="+last_update+"&lang=en", "en");
			pois_all2 = (ArrayList<Poi>) sax.saxParsePois("http://www.tourist-guide.example:8181/NavigoSystem/webservice/iPhone/rssNavigo.aspx?vodic="+vodicID+"&datum="+last_update+"&lang=hr", "hr");
			pois_all.addAll(pois_all2);
	    	if(pois_all != null){
	    		if(pois_all.size() == 0){
	    			Glog.i(TAG, "Nisam dohvatio nista preko navigo XML-a!");		        			
	    		}else{
	    			Glog.i(TAG, "Dohvatio sam "+pois_all.size()+" preko navigo XML-a!");
	        		db.open();
	        		db.insertPois(pois_all);
	        		Glog.i(TAG, "Dodano "+pois_all.size()+" POI-a u bazu!");
	        		db.insertLastUpdate();
	        		Glog.i(TAG, "Dodan dateCreated u last_update");

                    // Upiši u shared preferences zadnji update
                    editor.putString("LAST_MODIFIED", getDateFromMs());
                    editor.commit();
	    		}
	    		
	    		// Posting through the handler makes updateGUI dismiss the dialog and touch views
	    		// on the UI thread.
	    		handler.post(updateGUI);
	    	}else{
	    		Glog.i(TAG, "pois_all je null!");
	    		pd.dismiss();
	    	}	
	    	
	    	db.close();
	    	deletePois();
	    }
	};
	
	/**
	 * Runs on the UI thread: it closes the loading dialog, then starts photo downloads for
	 * whatever pois_all now holds.
	 */
	private Runnable updateGUI = new Runnable() {
        public void run() {
        	pd.dismiss();
    		getAllImagesThreaded();
        }
    };
    
    /**
     * Fetches the change count over HTTP off the UI thread; onPostExecute passes it to updatePois
     * on the UI thread.
     */
    private class BackgroundThread extends AsyncTask<String, Void, Integer> {
		 protected Integer doInBackground(String... urls) {
			 int koliko_novih = 0;
			    try {
		         	HttpClient httpclient = new DefaultHttpClient();
		            HttpResponse response;
	
		        	// Only urls[0] is requested, because checkForUpdate always passes exactly one
		        	// URL.
		        	response = httpclient.execute(new HttpGet(urls[0]));
		            StatusLine statusLine = response.getStatusLine();
		            if(statusLine.getStatusCode() == HttpStatus.SC_OK){
		                ByteArrayOutputStream out = new ByteArrayOutputStream();
		                response.getEntity().writeTo(out);
		                out.close();
		                // The response body is expected to be a plain integer, surrounding
		                // whitespace aside: the count of POIs changed since the given timestamp.
		                // After a non-200 status, an IO error or a body that is no number, the
		                // method returns 0, and updatePois then takes the delete-only path.
		                koliko_novih = Integer.parseInt(out.toString().trim());

		            } else{
		                //Closes the connection.
		            	pd.dismiss();
		                // Closing the content releases the connection before the IOException jumps
		                // to the catch below, which leaves the count at 0.
		                response.getEntity().getContent().close();
		                throw new IOException(statusLine.getReasonPhrase());
		            }
			    } catch (MalformedURLException e) {
			        e.printStackTrace();
			        pd.dismiss();
			    } catch (ClientProtocolException e) {
			        e.printStackTrace();
			        pd.dismiss();
			    } catch (IOException | NumberFormatException e) {
			        e.printStackTrace();
			        pd.dismiss();
			    }
			    return koliko_novih;
		    }
		 protected void onPostExecute(Integer result) {
			 super.onPostExecute(result);
			 System.out.println("Novih tocaka je " + result);
			 updatePois(result); 
		 }
	}
    
    /**
     * Collects the photo paths of all POIs into one array in POI order, then spreads the downloads
     * over tasks.
     */
    private void getAllImagesThreaded(){
    	int i = 0;
    	
    	if(pois_all.size() > 0){
    		
	    	for(i = 0; i < pois_all.size(); i++)
	    	{
	    		count_total_pics += pois_all.get(i).getFotografije().size();
	    	}
	    	
	    	String[] urls = new String[count_total_pics];
	    	
	    	int nCount = 0;
	    	if(count_total_pics > 0){
		    	for(i = 0; i < pois_all.size(); i++)
		    	{
		    		Glog.i("SLIKA", "string: "+pois_all.get(i).getListaFotografija());
		    		for(int n = 0; n < pois_all.get(i).getFotografije().size(); n++){
		    			urls[nCount] = pois_all.get(i).getFotografijeWithPath().get(n);
    					Glog.i("SLIKA", "dodana u array "+pois_all.get(i).getFotografijeWithPath().get(n));
        				Glog.i("SLIKA", "Size: "+pois_all.get(i).getFotografijeWithPath().size());
		    			nCount++;
		    		}
		    	}
	    	}
	    	
	       	// With more than two photos, the panel is shown and the list is split into three
	       	// parts, each with its own DownloadImageTask. For example, 10 photos give array_size
	       	// 3, so the parts take indices 0-2, 3-5 and 6-9; the last part also gets the remainder
	       	// of 1.
	       	if(count_total_pics > 2){
	       		rlProgress.setVisibility(View.VISIBLE);
	       		Animation myFadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.left_to_right);
	       		rlProgress.startAnimation(myFadeInAnimation);
	       		int array_size = count_total_pics/3;
	           	String[] urls1 = new String[array_size];
	           	String[] urls2 = new String[array_size];
	           	String[] urls3 = new String[array_size + (count_total_pics % 3)];	// pridodaj zadnje elemente koji ne udu
	       		for(i = 0; i < array_size; i++){
	       			urls1[i] = urls[i];
	       		}
	       		for(i = array_size; i < array_size*2; i++){
	       			urls2[i-array_size] = urls[i];
	       		}
	       		for(i = array_size*2; i < urls.length; i++){
	       			urls3[i-(array_size*2)] = urls[i];
	       		}
	       		new DownloadImageTask().execute(urls1);
	       		new DownloadImageTask().execute(urls2);
	       		new DownloadImageTask().execute(urls3);	       		
	       	}else{

	       		// With one or two photos, each URL gets its own task and the progress panel stays
	       		// hidden.
	       		for(int j = 0; j < count_total_pics; j++){
	       			String urls_custom = urls[j];
	       			new DownloadImageTask().execute(urls_custom);	       			
	       		}
	       	}  	
    	}
    }
    
    
    //async task
    private class DownloadImageTask extends AsyncTask<String, Void, Boolean> {
    	
    	/**
    	 * Downloads a small and a large rendering for each URL and reports one progress tick per
    	 * non-null entry. PATH is the picture directory from a string resource; file names are
    	 * appended directly, so it must end with a separator.
    	 */
    	private final String PATH = getString(R.string.picturePath);
    	
        @Override
        protected Boolean doInBackground(String... urls) {
        	
           	for(int i = 0; i < urls.length; i=i+1){
           		
           		// Null slots are skipped without a progress tick.
           		if(urls[i] != null){
	    	        // The file name is the last path segment, and the large copy inserts _BIG
	    	        // before .jpg: photos/x.jpg gives x.jpg and x_BIG.jpg. The regex matches
	    	        // lowercase .jpg only.
	    	        String[] arr = urls[i].split("/");
	    	        String imeSlike = arr[arr.length-1];
	    	        String imeSlike_Big = imeSlike.replaceAll("\\.jpg", "_BIG.jpg");
	    	        
	    	        // Only the small file's existence is checked; when it exists, both downloads
	    	        // are skipped.
	    	        if(!fileExists(PATH+imeSlike)){
	    	        	
	    	        	// Fetches a 100-pixel-wide rendering and then a 320-wide one, each
	    	        	// re-encoded as JPEG at quality 90. A null bitmap writes nothing for that
	    	        	// size.
	    	        	Bitmap bmp = downloadImage(urls[i], "/NavigoSystem/webservice/iPhone/getImage.aspx?width=100&file=");
	    		        if (bmp != null){
	    		        	try {
	    		        		FileOutputStream out = new FileOutputStream(PATH+imeSlike);
	    		        		bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
	    		        		out.close();
	    		        		Log.i("DownloadImageTask", "AsyncTest: Fajl "+PATH+imeSlike+ " snimljen!");
		    		        } catch (IOException e) {
		    		        	e.printStackTrace();
		    		        }
	    		        }
	    		        
	    		        bmp = downloadImage(urls[i], "/NavigoSystem/webservice/iPhone/getImage.aspx?width=320&file=");
	    		        if (bmp != null){
	    		        	try {
	    		        		FileOutputStream out = new FileOutputStream(PATH+imeSlike_Big);
	    		        		bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
	    		        		out.close();
	    		        		Log.i("DownloadImageTask", "AsyncTest: Fajl "+PATH+imeSlike_Big+ " snimljen!");
		    		        } catch (IOException e) {
		    		        	e.printStackTrace();
		    		        }
	    		        }
	    	        }
	    	        // One tick per non-null URL, whether or not anything was downloaded.
	    	        publishProgress();
           		}
            }
           	
            return true;
        }
        
        public boolean fileExists(String f) {
            File myFile = new File(f);
            return myFile.exists();
        }
        
        /**
         * Runs on the UI thread for every task, so the shared count advances one step at a time.
         * For example, 33 of 34 photos gives 97 after truncation and keeps refresh disabled; 34 of
         * 34 gives 100, which hides the panel and enables refresh.
         */
        @Override
        protected void onProgressUpdate(Void... values) {        
        	
        	count++;
        	
            percenatge = (int)(((float)count/(float)count_total_pics)*100.0);
            
            pb.setProgress(Math.min(percenatge, 100));
            
            if(percenatge > 97){
            	rlProgress.setVisibility(View.INVISIBLE);
            	can_show_options_menu = true;
            }else{
            	can_show_options_menu = false;
            }
            super.onProgressUpdate(values);
    	}

        protected void onPostExecute(Boolean result) {
        }
    }
    
 	/**
 	 * Requests prefix plus the photo path from the fixed image host on port 8181 over plain HTTP
 	 * and decodes the body into a Bitmap. It returns null when the connection throws an
 	 * IOException or when BitmapFactory cannot decode the stream.
 	 */
 	private Bitmap downloadImage(String ext, String prefix){
 		Bitmap bitmap = null;
 		try {
 			HttpURLConnection conn = (HttpURLConnection) new URL("http", "www.tourist-guide.example", 8181, prefix+ext).openConnection();
    		conn.setDoInput(true);
    		conn.connect();
    		Log.i("DownloadImageTask", "AsyncTest: downloaded " + ext.toString());
    		
    		bitmap = BitmapFactory.decodeStream(conn.getInputStream(), null, null);     
    		conn.disconnect();
 		} catch (IOException e) {
 			Log.e("downloadImage", "AsyncTest: err: " + e.getMessage());
 		}
 		
 		return bitmap;
 	}
 	
 	//GPS
	private void activateGPS(){
		// Asks for GPS updates with no minimum time or distance and adds the network provider only
		// when it is enabled; both feed the same GPSLocationListener.
		lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        gpsLocationListener = new GPSLocationListener(getApplicationContext());

		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsLocationListener);
        
        try {
        	// Any exception from the provider check leaves network_enabled at its previous value.
        	network_enabled=lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch(Exception ex) {}
        
        if (network_enabled) {
        	lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, gpsLocationListener);
            Glog.i("MainActivity", "Network omogu\u00caen na ure\uf8ffaju");
        }
        
        Glog.i(TAG, "GPS i Network listener aktivirani.");
	}
	
	// receives location updates
	public class GeoReceiver extends BroadcastReceiver {

        /**
         * Handles LOCATION_UPDATE broadcasts by copying the LATITUDE and LONGITUDE doubles into
         * the float fields and preferences; a missing key reads as 0.0. It then removes all
         * location updates, so after one fix nothing more arrives until onResume restarts them.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
        	extras = intent.getExtras();        	
        	if (extras != null) {
        		currentLatitude = (float) extras.getDouble("LATITUDE");
	            currentLongitude = (float) extras.getDouble("LONGITUDE");

                SharedPreferences.Editor editor = prefs.edit();
	            editor.putFloat("currentLatitude", currentLatitude);
	            editor.putFloat("currentLongitude", currentLongitude);
                editor.commit();

	            Glog.i(TAG, "LATITUDE: " + String.valueOf(currentLatitude));
	            Glog.i(TAG, "LONGITUDE: " + String.valueOf(currentLongitude));
        	}
            if (lm != null) {
                lm.removeUpdates(gpsLocationListener);
            }
        }
	}
	
	/**
	 * Shows the connection toast for every NO_INTERNET_CONNECTION broadcast received while the
	 * activity is resumed.
	 */
	public class NoInternetConnectionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        	Toast.makeText(getApplicationContext(), getResources().getString(R.string.CHECK_YOUR_3G), Toast.LENGTH_LONG).show();
        }
	}
	
	/**
	 * Only logs MANUAL_UPDATE broadcasts; no sync is started from here.
	 */
	public class ManualUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        	Glog.i("ManualUpdateReceiver","true");
        }
	}
	
	/**
	 * Hides the download panel on REMOVE_PROGRESS_BAR, apart from the percentage check in
	 * onProgressUpdate, and leaves can_show_options_menu unchanged.
	 */
	public class RemoveProgressBarReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        	rlProgress.setVisibility(View.INVISIBLE);
        }
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.main_menu, menu);
	    return true;
	}

	/**
	 * home relaunches this activity with CLEAR_TOP, removing screens above it. Favorites, info,
	 * search and settings are started by class name with NEW_TASK.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
		Intent i = new Intent();
	    switch (item.getItemId()) {
	    case android.R.id.home:
	    	i = new Intent(this, MainBih.class);
	    	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
	        return true;
	    case R.id.refresh:
	    	// Refresh is refused with a toast while photo downloads are below 98 percent;
	    	// otherwise it runs getPois(true), which keeps stored rows.
	    	if(can_show_options_menu){
	    		getPois(true);
	    	}else{
	    		Toast.makeText(getApplicationContext(), getResources().getString(R.string.disabled), Toast.LENGTH_SHORT).show();
	    	}
	        return super.onOptionsItemSelected(item);
	    case R.id.favorites:
	    	i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	i.setClassName(context, "com.quarovio.bih.Favorites");
            startActivity(i);
	        return true;	        
	    case R.id.info:
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	i.setClassName(context, "com.quarovio.bih.Info");
            context.startActivity(i);
	        return true;	
	    case R.id.search:
	    	i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	i.setClassName(context, "com.quarovio.bih.Search");
            context.startActivity(i);
	        return true;	 
	    case R.id.settings:
	    	i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	i.setClassName(context, "com.quarovio.bih.Settings");
            context.startActivity(i);
	        return true;	 
	    default:
	        return super.onOptionsItemSelected(item);
	    }
	}
	
	/**
	 * Undoes what onResume set up: it removes all four receivers and the location updates. lm
	 * stays null if checkGPS was off at every resume so far.
	 */
	@Override
    protected void onPause() {
		unregisterReceiver(r);
        unregisterReceiver(pbr);
        unregisterReceiver(cr);
        unregisterReceiver(mur);
		if (lm != null) {
			lm.removeUpdates(gpsLocationListener);
		}
        Glog.i(TAG, "onPause()");
        super.onPause();
    }

	/**
	 * Picks a title and category from the button ID. Categories come from the main_menu_items
	 * array of the stored language, read in reverse: 111 takes index 5 and 116 takes index 0.
	 */
	@Override
	public void onClick(View v) {
		Glog.i(TAG,"Clicked "+v.getId());
		
		int id = v.getId();
		String title = null;
		String kat = null;
		Intent i = new Intent();
		String[] arr = null;
		
        String lang = prefs.getString("lang", getString(R.string.DEFAULT_LANG));
		
		if(lang.equalsIgnoreCase("hr")){
			arr = getResources().getStringArray(R.array.main_menu_items_hr);
	    }
		if(lang.equalsIgnoreCase("de")){
			arr = getResources().getStringArray(R.array.main_menu_items_de);
	    }
		if(lang.equalsIgnoreCase("en")){
			arr = getResources().getStringArray(R.array.main_menu_items_en);
	    }
		if(lang.equalsIgnoreCase("it")){
			arr = getResources().getStringArray(R.array.main_menu_items_it);
	    }
		
		switch (id){
        case 111:
        	title = getString(R.string.Sightseeing);
        	kat = arr[5];
        	break;
        case 112:
        	title = getString(R.string.Food);
        	kat = arr[4];
        	break;
        case 113:
        	title = getString(R.string.Lodging);
        	kat = arr[3];
        	break;
        case 114:
        	title = getString(R.string.Dogadanja);
        	kat = arr[2];
        	break;
        case 115:
        	title = getString(R.string.WhenYouGo);
        	kat = arr[1];
        	break;
        case 116:
        	title = getString(R.string.TouristAgencies);
        	kat = arr[0];
        	break;
        case 117:
        	title = getString(R.string.Fuel);
        	kat = arr[5];
        	break;
        case 118:
        	title = getString(R.string.Dogadanja);
        	kat = arr[4];
        	break;
        case 119:
        	title = getString(R.string.menu_Info);
        	kat = arr[3];
        	break;
			default:
				title = "Unknown";
				kat = "";
			break;
		}
		
		// IDs 111, 112, 113, 115 and 116 open PoiList and 114 opens NewsList, each with title,
		// coordinates and category extras; 119 opens InfoLista with no extras.
		if(id == 111 || id == 112 || id == 113 || id == 116 || id == 115){
    		i.setClassName(context, "com.quarovio.bih.PoiList");
    		i.putExtra("POI_LIST_NAME", title);
    		i.putExtra("LATITUDE", currentLatitude);
            i.putExtra("LONGITUDE", currentLongitude);
            i.putExtra("KAT", kat);
    		startActivity(i);
    	}else if(id == 114){
    		i.setClassName(context, "com.quarovio.bih.NewsList");
    		i.putExtra("POI_LIST_NAME", title);
    		i.putExtra("LATITUDE", currentLatitude);
            i.putExtra("LONGITUDE", currentLongitude);
            i.putExtra("KAT", kat);
    		startActivity(i);
    		
    	}else if(id == 119){
    		i.setClassName(context, "com.calririx.navigo.InfoLista");
    		startActivity(i);
    	}
	}
	
	/**
	 * Builds the current local time as year-month-day hour:min:sec with no zero padding. The
	 * result is stored as LAST_MODIFIED or LAST_DELETED and later sent to the server.
	 */
	private String getDateFromMs() {
		Calendar date_for_url_parse = Calendar.getInstance();
		date_for_url_parse.add(Calendar.DAY_OF_MONTH, 0);
		// The Date getters are offset: getMonth counts from 0 and getYear from 1900, hence the +1
		// and +1900.
		int day = date_for_url_parse.getTime().getDate();
		int month = date_for_url_parse.getTime().getMonth()+1; //danas
		int year = date_for_url_parse.getTime().getYear()+1900; //danas
		// Calendar.HOUR runs from 0 to 11, so adding 12 in the PM half gives a 24-hour value: 2 PM
		// gives 14, 12:30 PM gives 12, and 12:30 AM gives 0.
		int hour = date_for_url_parse.get(Calendar.HOUR);
        if(date_for_url_parse.get(Calendar.AM_PM) == Calendar.PM){
            hour = hour + 12;
        }
		int min = date_for_url_parse.get(Calendar.MINUTE);
		int sec = date_for_url_parse.get(Calendar.SECOND);
		
		Glog.i("date_for_url_parse","-->"+date_for_url_parse.getTime().toString());
		Glog.i("date_for_url_parse DAY","-->"+day);
		Glog.i("date_for_url_parse MONTH","-->"+month);
		Glog.i("date_for_url_parse YEAR","-->"+year);
		
		// For example, 2:05:09 PM yields the time part 14:5:9.
		return year+"-"+month+"-"+day+" "+hour+":"+min+":"+sec;
	}
	
}
