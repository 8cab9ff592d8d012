/*
 * Main screen of a points-of-interest guide: it applies the saved language, binds twelve category
 * buttons and labels, and syncs a local POI database with a web service. A sync runs getPois,
 * checkForUpdate and BackgroundThread, which asks the server how many items are new. updatePois
 * then either runs getPoisInsertPois on a worker thread and posts updateGUI back to start picture
 * downloads in DownloadImageTask, or only runs the deletion check. The dialog pd, pois_all, the
 * download counters and can_show_options_menu are shared along that path. Receivers registered in
 * onResume and removed in onPause track location, hide the overlay, warn about connectivity and
 * trigger manual syncs.
 */
package com.calririx.navigo;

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
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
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
 * Acts as the click listener for all twelve category buttons; onClick tells them apart by the ids
 * assigned in onCreate, not by the layout ids.
 */
public class Main extends Activity implements View.OnClickListener {
	
	private static String		TAG = "MAIN";
	
	/**
	 * onCreate gives each icoN the id 123 - N, so ico1 gets 122 and ico12 gets 111.
	 */
	private ImageButton 		ico1, ico2, ico3, ico4, ico5, ico6, ico7, ico8, ico9, ico10, ico11, ico12;
	/**
	 * tvNN shows entry NN-1 of the current language's menu array, set in onResume; these stay null
	 * when onCreate skips binding.
	 */
	private TextView 			tv01, tv02, tv03, tv04, tv05, tv06, tv07, tv08, tv09, tv10, tv11, tv12;
	/**
	 * Download overlay: shown when more than two pictures are fetched, hidden by a finished
	 * DownloadImageTask, by progress above 97% or by a REMOVE_PROGRESS_BAR broadcast.
	 */
	private RelativeLayout 		rlProgress;
	private ProgressBar 		pb;
	private SharedPreferences 	prefs;
	private LocationManager 	lm;
	private Db 					db;
	
	
	private Location 			location 				= null;
	private LocationListener 	gpsLocationListener 	= null;
	/**
	 * Latest coordinates, 0 until the last-known GPS fix or a LOCATION_UPDATE broadcast sets them;
	 * sent to PoiList on each category click.
	 */
	private Float 				currentLatitude 		= 0F;
	private Float 				currentLongitude 		= 0F;
	public int 				start 					= 0;
	private int 				percenatge 				= 0;
	private int 				percenatge_dx 			= 0;
	/**
	 * count_total_pics is the sum of picture counts over pois_all; count is how many
	 * publishProgress calls all download tasks have made so far. Both are reset at the start of
	 * getAllImagesThreaded.
	 */
	private int 				count_total_pics        = 0;
	private int 				count                   = 0;
	/**
	 * Gates the refresh menu item and MANUAL_UPDATE broadcasts; cleared while download progress is
	 * at or below 97% and set again once it passes that.
	 */
	private boolean 			can_show_options_menu   = true;
	/**
	 * Guide id from resources, sent as the vodic query parameter on every web service request.
	 */
	private String 				vodicID;
	/**
	 * Created in updatePois, which runs on the UI thread, so runnables the worker thread posts to
	 * it run on the UI thread.
	 */
	private Handler 			handler;
	/**
	 * Filled by the worker thread with the en, de and hr feeds concatenated; getAllImagesThreaded
	 * later reads it on the UI thread.
	 */
	public ArrayList<Poi> 	pois_all;
	public ArrayList<Poi> 	pois_all2;
	public ArrayList<Poi> 	pois_all3;
	public ArrayList<Poi> 	pois_all4;
	private Sax 				sax;
	private Sax 				sax1;
	private Sax 				sax2;
	private Sax 				sax4;
	public Context 				context;
	private GeoReceiver 		r;
	private RemoveProgressBarReceiver 		pbr;
	private NoInternetConnectionReceiver 	cr;
	private ManualUpdateReceiver 			mur;
	public boolean 				network_enabled = false;
	private ScrollView 			sv;
	private Bundle 				extras;
	public ArrayList<Poi> 	temps;
	/**
	 * Loading dialog opened by getPois; closed by checkForUpdate without internet, by
	 * BackgroundThread on failure, by updatePois when nothing is new, and by updateGUI after new
	 * items are stored.
	 */
	ProgressDialog 				pd;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		
		setTitle(R.string.activity_Main);
		
		// Application context, used for Db, the Helper network checks, the Sax parsers and as the
		// package source for the explicit intents.
		context = getApplicationContext();
		Glog.i(TAG, "Tu sam!");
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		vodicID = getString(R.string.vodicID);
		
		sv   = (ScrollView) findViewById (R.id.mainScrollView);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		
		// SET LANGUAGE
		String language_code = prefs.getString("lang", "en");
		// Sets the locale of the application Resources from the "lang" preference, default "en",
		// lowercased.
		Resources res = getApplicationContext().getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		conf.locale = new Locale(language_code.toLowerCase());
		res.updateConfiguration(conf, dm);
		
		// Both branches bind the same views and start the same sync; on 3G the check3G preference,
		// default true, must also allow it, otherwise only a toast is shown and the views stay
		// unbound.
		if (Helper.network3G(getApplicationContext())){
			if(prefs.getBoolean("check3G", true)){
				ico1  = (ImageButton) findViewById(R.id.ImageButton01);
				ico2  = (ImageButton) findViewById(R.id.ImageButton02);
				ico3  = (ImageButton) findViewById(R.id.ImageButton03);
				ico4  = (ImageButton) findViewById(R.id.ImageButton04);
				ico5  = (ImageButton) findViewById(R.id.ImageButton05);
				ico6  = (ImageButton) findViewById(R.id.ImageButton06);
				ico7  = (ImageButton) findViewById(R.id.ImageButton07);
				ico8  = (ImageButton) findViewById(R.id.ImageButton08);
				ico9  = (ImageButton) findViewById(R.id.ImageButton09);
				ico10 = (ImageButton) findViewById(R.id.ImageButton10);
				ico11 = (ImageButton) findViewById(R.id.ImageButton11);
				ico12 = (ImageButton) findViewById(R.id.ImageButton12);
				
				// Ids run opposite to the layout order. onClick maps each id to a category and to
				// the label index that onResume used for the matching text.
				ico12.setId(111);
				ico11.setId(112);
				ico10.setId(113);
				ico9.setId(114);
				ico8.setId(115);
				ico7.setId(116);
				ico6.setId(117);
				ico5.setId(118);
				ico4.setId(119);
				ico3.setId(120);
				ico2.setId(121);
				ico1.setId(122);
				
				tv01 = (TextView) findViewById(R.id.tv01);
				tv02 = (TextView) findViewById(R.id.tv02);
				tv03 = (TextView) findViewById(R.id.tv03);
				tv04 = (TextView) findViewById(R.id.tv04);
				tv05 = (TextView) findViewById(R.id.tv05);
				tv06 = (TextView) findViewById(R.id.tv06);
				tv07 = (TextView) findViewById(R.id.tv07);
				tv08 = (TextView) findViewById(R.id.tv08);
				tv09 = (TextView) findViewById(R.id.tv09);
				tv10 = (TextView) findViewById(R.id.tv10);
				tv11 = (TextView) findViewById(R.id.tv11);
				tv12 = (TextView) findViewById(R.id.tv12);
				
				pb = (ProgressBar) findViewById(R.id.ProgressBar01);
				
				rlProgress = (RelativeLayout) findViewById(R.id.rlProgress);
				
				// Stays hidden until getAllImagesThreaded has more than two pictures to fetch.
				rlProgress.setVisibility(View.INVISIBLE);
				
				ico1.setOnClickListener(this);
				ico2.setOnClickListener(this);
				ico3.setOnClickListener(this);
				ico4.setOnClickListener(this);
				ico5.setOnClickListener(this);
				ico6.setOnClickListener(this);
				ico7.setOnClickListener(this);
				ico8.setOnClickListener(this);
				ico9.setOnClickListener(this);
				ico10.setOnClickListener(this);
				ico11.setOnClickListener(this);
				ico12.setOnClickListener(this);
				
				SharedPreferences.Editor editor = prefs.edit();
				
				//brisanje podataka prije donosenja podataka
				if (!(prefs.getString("LAST_MODIFIED", "") != "")){
					// On a 3G link the warning dialog asks before the full download, and
					// dialogClickListener starts it on Yes.
					if (Helper.network3G(context)){
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setMessage(getResources().getString(R.string.warning)).setPositiveButton("Yes", dialogClickListener)
						.setNegativeButton("No", dialogClickListener).show();
					}else{
						getPois(false);
					}
					
				}else{
					// Already synced once: fetch only changes since LAST_MODIFIED, without wiping.
					getPois(true);
				}
				
			}
			else
				Toast.makeText(
					getApplicationContext(),
					getString(R.string.CHECK_YOUR_3G),
					Toast.LENGTH_SHORT).show();
		}else{
			// Same binding as the 3G branch above, without the check3G gate.
			ico1  = (ImageButton) findViewById(R.id.ImageButton01);
			ico2  = (ImageButton) findViewById(R.id.ImageButton02);
			ico3  = (ImageButton) findViewById(R.id.ImageButton03);
			ico4  = (ImageButton) findViewById(R.id.ImageButton04);
			ico5  = (ImageButton) findViewById(R.id.ImageButton05);
			ico6  = (ImageButton) findViewById(R.id.ImageButton06);
			ico7  = (ImageButton) findViewById(R.id.ImageButton07);
			ico8  = (ImageButton) findViewById(R.id.ImageButton08);
			ico9  = (ImageButton) findViewById(R.id.ImageButton09);
			ico10 = (ImageButton) findViewById(R.id.ImageButton10);
			ico11 = (ImageButton) findViewById(R.id.ImageButton11);
			ico12 = (ImageButton) findViewById(R.id.ImageButton12);
			
			ico12.setId(111);
			ico11.setId(112);
			ico10.setId(113);
			ico9.setId(114);
			ico8.setId(115);
			ico7.setId(116);
			ico6.setId(117);
			ico5.setId(118);
			ico4.setId(119);
			ico3.setId(120);
			ico2.setId(121);
			ico1.setId(122);
			
			tv01 = (TextView) findViewById(R.id.tv01);
			tv02 = (TextView) findViewById(R.id.tv02);
			tv03 = (TextView) findViewById(R.id.tv03);
			tv04 = (TextView) findViewById(R.id.tv04);
			tv05 = (TextView) findViewById(R.id.tv05);
			tv06 = (TextView) findViewById(R.id.tv06);
			tv07 = (TextView) findViewById(R.id.tv07);
			tv08 = (TextView) findViewById(R.id.tv08);
			tv09 = (TextView) findViewById(R.id.tv09);
			tv10 = (TextView) findViewById(R.id.tv10);
			tv11 = (TextView) findViewById(R.id.tv11);
			tv12 = (TextView) findViewById(R.id.tv12);
			
			pb = (ProgressBar) findViewById(R.id.ProgressBar01);
			
			rlProgress = (RelativeLayout) findViewById(R.id.rlProgress);
			
			rlProgress.setVisibility(View.INVISIBLE);
			
			ico1.setOnClickListener(this);
			ico2.setOnClickListener(this);
			ico3.setOnClickListener(this);
			ico4.setOnClickListener(this);
			ico5.setOnClickListener(this);
			ico6.setOnClickListener(this);
			ico7.setOnClickListener(this);
			ico8.setOnClickListener(this);
			ico9.setOnClickListener(this);
			ico10.setOnClickListener(this);
			ico11.setOnClickListener(this);
			ico12.setOnClickListener(this);
			
			SharedPreferences.Editor editor = prefs.edit();
			
			//brisanje podataka prije donosenja podataka
			if (prefs.getString("LAST_MODIFIED", "") == ""){
				if (Helper.network3G(context)){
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
	 * Brisanje POI-a u zasebnom Threadu
	 */
	private void deletePois(){
		// Without internet nothing happens and LAST_DELETED stays as it was. The work runs on its
		// own thread because it makes a network request and writes the database.
		if (Helper.internetAvailable(context)){
			try{
				Thread t = new Thread(null, deletingPois, "deletingPois");
				t.start();
			}catch (Exception e) {
				Glog.i(TAG, "Greska: " + e.getMessage());
			}
		}
	}
	
	/** 
	 * Dohvacanje i brisanje POI-a iz Navigo webservicea
	 */
	private Runnable deletingPois = new Runnable() {
		
		public void run() {
			
			// Asks for deletions since the last recorded deletion check, using the fixed default
			// before the first one. Spaces become %20 so the timestamp fits in the query string.
			String last_deleted = prefs.getString("LAST_DELETED", "2008-01-01 09:30:52").replace(" ", "%20");
			SaxDeletePoi sd = new SaxDeletePoi(context);
			
			final String delete_url = "http://www.poi-service.example:8181/source/webservice/guide/deletefeed.php?datum=" + last_deleted + "&vodic=" + vodicID;
			
			// Each returned string is passed to Db.deletePoi with an empty second argument.
			ArrayList<String> pois_to_delete = (ArrayList<String>) sd.saxParseDeleted(delete_url);
			
			if (pois_to_delete != null)
				for (String i: pois_to_delete){
				}
			
			// A null result or an empty list leaves LAST_DELETED unchanged, so the next run asks
			// again from the same point.
			if (pois_to_delete != null){
				if (pois_to_delete.size() > 0){
					Glog.i(TAG, "Dohvatio sam " + pois_to_delete.size() + " preko navigo XML-a!");
					Db new_db = new Db(context);
					new_db.open();
					for (String i: pois_to_delete){
						new_db.deletePoi(i, "");
					}
					SharedPreferences.Editor editor = prefs.edit();
					// Advanced only after all deletions ran, to the current device time from
					// getDateFromMs.
					editor.putString("LAST_DELETED", getDateFromMs());
					editor.commit();
					new_db.close();
				}else{
					Glog.i(TAG, "Nisam dohvatio nista preko navigo XML-a!");
				}
			}else{
				Glog.i(TAG, "pois_all je null!");
			}
		}
	};
	
	/**
	 * Answers the first-sync warning: Yes starts the wiping fetch; No fetches nothing, and since
	 * LAST_MODIFIED stays unset the question returns on the next onCreate.
	 */
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which){
			case DialogInterface.BUTTON_POSITIVE:
				getPois(false);
				break;
				
			case DialogInterface.BUTTON_NEGATIVE:
				//No button clicked
				break;
			}
		}
	};
	
	/** 
	 * Provjera promjene na serveru
	 */
	private void getPois(boolean force_update){
		// Fixed default used until a sync has stored a date.
		String last_update = prefs.getString("LAST_MODIFIED", "2008-01-01 09:30:52");
		
		// Without internet this returns silently: no dialog, no check, no wipe.
		if (Helper.internetAvailable(context)){
			pd = ProgressDialog.show(this, "", getResources().getString(R.string.loading_pois2), true);
			// checkForUpdate only starts an AsyncTask and returns, so the wipe below runs first on
			// the UI thread; onPostExecute, and with it any insert, cannot run before this method
			// returns.
			checkForUpdate(last_update);
			
			// Each caller passing false does so while LAST_MODIFIED is unset, so the wipe happens
			// on a first sync and the server is asked from the default date.
			if (!force_update){
				
				db = new Db(getApplicationContext());
				
				db.open();
				
				db.deletePois();
				
				db.close();
				
				Glog.i(TAG, "Obrisana baza na zahtjev korisnika!");
				
			}
		}
	}
	
	/** 
	 * HTTP REQUEST DO SERVERA
	 * Prvo se provjerava da li postoji novi sadrzaja na serveru
	 */
	private void checkForUpdate(String _last_modified){
		// The URL goes in a one-element array because BackgroundThread reads params[0].
		final String last_modified = _last_modified.replace(" ", "%20");
		final String[] u = {"http://poi-service.example:8181/GuideSystem/webservice/iPhone/osvjezeni.aspx?datum=" + last_modified + "&vodic=" + vodicID};
		if (Helper.internetAvailable(context)){
			new BackgroundThread().execute(u);
		}else{
			// Closes the dialog getPois opened, since no task will run to close it.
			pd.dismiss();
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.CHECK_YOUR_3G), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Asks the server how many items changed since the given date and hands that count to
	 * updatePois; every failure yields 0.
	 */
	private class BackgroundThread extends AsyncTask<String, Void, Integer>{
		
		@Override
		protected Integer doInBackground(String... params) {
			String result;
			int koliko_novih = 0;
			// create HttpClient
			HttpClient httpclient = new DefaultHttpClient();
			
			try {
				// make GET request to the given URL
				HttpResponse httpResponse = httpclient.execute(new HttpGet(params[0]));
				
				StatusLine statusLine = httpResponse.getStatusLine();
				// Example: a body of "5" gives 5 and starts the fetch; "5\n" or "abc" throws
				// NumberFormatException and gives 0.
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					httpResponse.getEntity().writeTo(out);
					out.close();
					result = out.toString();
					// The response body must be a bare integer. Any other body, like every caught
					// failure, leaves 0, and updatePois then only runs the deletion check.
					koliko_novih = Integer.parseInt(result);
					
				} else {
					// The IOException thrown below lands in the catch further down, which
					// dismisses again and leaves the count at 0.
					pd.dismiss();
					//Closes the connection.
					httpResponse.getEntity().getContent().close();
					throw new IOException(statusLine.getReasonPhrase());
				}
				
			} catch (MalformedURLException e1) {
				
				e1.printStackTrace();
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
		
		@Override
		protected void onPostExecute(Integer result) {
			// Runs on the UI thread, which updatePois needs so its Handler binds to the main
			// looper.
			super.onPostExecute(result);
			System.out.println("Novih tocaka je " + result);
			//Ukoliko je result = 0, nema update-a
			updatePois(result);
		}
	}
	

	/** 
	 * Update tocaka ukoliko na serveru postoji novi sadrzaj
	 */
	
	public void updatePois(int i){
		
		// Only a positive count starts a download; 0, which also covers every failed check, and
		// negative values go to the deletion check only.
		if (i > 0){//ukoliko postoji novi sadrzaja na serveru
			try{
				// Built here on the UI thread so the worker's post(updateGUI) runs back on the UI
				// thread.
				handler = new Handler();
				Thread t = new Thread(null, getPoisInsertPois, "getPoisInsertPois");
				t.start();
			}catch (Exception e) {
				Glog.i(TAG, "Greskaaaa: " + e.getMessage());
				pd.dismiss();
			}
		}else{
			// Nothing new: check deletions in the background and close the dialog now.
			deletePois();
			pd.dismiss();
		}
	}
	/**
	 * Dohvacanje novih POI-a putem XML-a (en, de, hr) i snimanje u bazu.
	 */
	private Runnable getPoisInsertPois = new Runnable() {
		
		public void run() {
			
			// Opened further down only when the feeds return items.
			Db tmp_db = new Db(getApplicationContext()); 
			
			SharedPreferences.Editor editor = prefs.edit();
			Glog.i(TAG, "U bazi nema podataka!");
			
			// One parser serves all three feeds; its language argument is the "lang" preference
			// uppercased.
			sax = new Sax(context, prefs.getString("lang", getString(R.string.DEFAULT_LANG)).toUpperCase());
			
			String last_update = prefs.getString("LAST_MODIFIED", "2008-01-01 09:30:52").replace(" ", "%20");
			
			pois_all = new ArrayList<Poi>();
			pois_all2 = new ArrayList<Poi>();
			pois_all3 = new ArrayList<Poi>();
			
			// The logged URL shows the user's language, but the three requests below ask for en,
			// de and hr.
			Glog.i(TAG, "URL: http://www.poi-service.example:8181/GuideSystem/webservice/iPhone/rssGuide.aspx?vodic=" + vodicID + "&datum=" + last_update + "&lang=" + prefs.getString("lang", getString(R.string.DEFAULT_LANG)));
			
			// Each feed is fetched with the same date and guide id; only the language differs.
			pois_all = (ArrayList<Poi>) sax.saxParsePois("http://www.poi-service.example:8181/GuideSystem/webservice/iPhone/rssGuide.aspx?vodic=" + vodicID + "&datum=" + last_update + "&lang=en", "en");//args:vodicID, LAST_MODIFIED, jezik
			pois_all2 = (ArrayList<Poi>) sax.saxParsePois("http://www.poi-service.example:8181/GuideSystem/webservice/iPhone/rssGuide.aspx?vodic=" + vodicID + "&datum=" + last_update + "&lang=de", "de");//args:vodicID, LAST_MODIFIED, jezik
			pois_all3 = (ArrayList<Poi>) sax.saxParsePois("http://www.poi-service.example:8181/GuideSystem/webservice/iPhone/rssGuide.aspx?vodic=" + vodicID + "&datum=" + last_update + "&lang=hr", "hr");//args:vodicID, LAST_MODIFIED, jezik
			
			// Results are appended in order en, de, hr; with 4 items per feed, 12 rows are
			// inserted and pictures are requested for all 12.
			pois_all.addAll(pois_all2);
			
			pois_all.addAll(pois_all3);
			
			if (pois_all != null){
				
				// Nothing new: LAST_MODIFIED is not advanced, yet updateGUI is still posted to
				// close the dialog, and getAllImagesThreaded then finds an empty list.
				if (pois_all.size() == 0){
					
					Glog.i(TAG, "Nisam dohvatio nista preko navigo XML-a!");
					
				}else{
					Glog.i(TAG, "Dohvatio sam " + pois_all.size() + " preko navigo XML-a!");
					// !!! BITNO -> POVEZIVANJE U BAZU
					
					tmp_db.open();
					tmp_db.insertPois(pois_all);
					Glog.i(TAG, "Dodano " + pois_all.size() + " POI-a u bazu!");
					tmp_db.insertLastUpdate();
					Glog.i(TAG, "Dodan dateCreated u last_update");
					// Set to the device's current time after the insert, so the next check asks
					// only for changes after this sync.
					editor.putString("LAST_MODIFIED", getDateFromMs());
					editor.commit();
				}
				
				// Posted to the UI-thread handler because updateGUI dismisses the dialog and
				// animates views, which Android allows only on the thread that created them.
				handler.post(updateGUI);
			}else{
				Glog.i(TAG, "pois_all je null!");
				pd.dismiss();
			}
			
			tmp_db.close();
			
			// Runs after the inserts finished, so items the deletion feed reports are removed even
			// if they were just added.
			deletePois();
			
		}
	};
	
	//## THREAD TO UPDATE GUI
	private Runnable updateGUI = new Runnable() {
		
		public void run() {
			
			// The dialog closes here; picture download progress is shown by the overlay instead.
			pd.dismiss();
			
			getAllImagesThreaded();
		}
	};
	
	/** 
	 * Javljanje dohvata slika asinkrono 
	 * (u vise Thread-ova)
	 */
	
	private void getAllImagesThreaded(){
		// Reset so progress from an earlier sync does not carry over into this one's percentage.
		count_total_pics = 0;
		count = 0;
		
		if (pois_all.size() > 0){
			
			for (int i = 0; i < pois_all.size(); i++){
				count_total_pics += pois_all.get(i).getFotografije().size(); 
			}
			
			// Duzina polja ovisit ce o broju slika a dohvacat cemo slike sa servera asinkrono 
			String[] myTaskParams = new String[count_total_pics];   
			
			if (count_total_pics > 0){
				
				int nCount = 0;
				for (int i = 0; i < pois_all.size(); i++){
					Glog.i("SLIKA", "string: " + pois_all.get(i).getListaFotografija());
					// Flattens picture paths in POI order; each POI's getFotografijeWithPath list
					// must have at least as many entries as its getFotografije list, since the
					// loop bound comes from the latter.
					for (int n = 0; n < pois_all.get(i).getFotografije().size(); n++){
						myTaskParams[nCount] = pois_all.get(i).getFotografijeWithPath().get(n);
						Glog.i("SLIKA", "dodana u array " + pois_all.get(i).getFotografijeWithPath().get(n));
						Glog.i("SLIKA", "Size: " + pois_all.get(i).getFotografijeWithPath().size());
						nCount++;
					}
				}
			}
			
			// Three tasks for more than two pictures; otherwise one task per picture and the
			// overlay stays hidden. With zero pictures neither branch starts a task.
			if (count_total_pics > 2){//vise od dvije slike: ProgressBar i dohvat u tri taska
				
				rlProgress.setVisibility(View.VISIBLE);
				
				Animation myFadeInAnimation;
				myFadeInAnimation        = AnimationUtils.loadAnimation(this, R.anim.left_to_right);
				rlProgress.startAnimation(myFadeInAnimation);
				
				// Example: 10 pictures give array_size 3; the tasks get indexes 0-2, 3-5 and 6-9,
				// the last one holding the remainder 10 % 3 = 1 extra.
				int array_size = count_total_pics / 3;
				String[] 		myTaskParams_1 = new String[array_size];
				String[] 		myTaskParams_2 = new String[array_size];
				String[] 		myTaskParams_3 = new String[array_size + count_total_pics % 3];
				
				for (int i = 0; i < array_size; i++){
					myTaskParams_1[i] = myTaskParams[i];
				}
				
				for (int n = array_size; n < array_size*2; n++){
					myTaskParams_2[n - array_size] = myTaskParams[n];
				}
				
				for (int l = array_size*2; l < myTaskParams.length; l++){
					myTaskParams_3[l - array_size*2] = myTaskParams[l];
				}
				
				// Whether these three run at the same time depends on the executor
				// AsyncTask.execute uses on the platform.
				new DownloadImageTask().execute( 	myTaskParams_1);
				new DownloadImageTask().execute( 	myTaskParams_2);
				new DownloadImageTask().execute(	myTaskParams_3);
				
			}else{
				
				for (int i = 0; i < count_total_pics; i++)
				{
					String myTaskParams_Custom = myTaskParams[i];
					new DownloadImageTask().execute( 	myTaskParams_Custom);
				}
			}
			
		}
	}
	
	/**
	 * DOWNLOAD SLIKE SA SERVERA (prefix + url)
	 */  
	private Bitmap downloadImage(String url, String prefix){
		// Returns null when the URL is malformed or the connection fails, both IOExceptions, or
		// when BitmapFactory cannot decode the response.
		Bitmap bm = null;
		try {
			String path = prefix + url;
			
			URL aURL = new URL(path);
			URLConnection conn = aURL.openConnection();
			HttpURLConnection httpConn = (HttpURLConnection) conn;
			
			httpConn.setDoInput(true);
			httpConn.connect();
			
			Log.i("DownloadImageTask", "AsyncTest: downloaded " + path);
			
			InputStream is = httpConn.getInputStream();
			bm = BitmapFactory.decodeStream(is, null, null);
			
		} catch (IOException e) {
			
			Log.e("downloadImage", "AsyncTest: err: " + e.getMessage());
		}
		
		return bm;
	}
	
	/**
	 * Klasa za snimanje i dohvat slika
	 * u vise Thread-ova.
	 * Prvo se snima .jpg pa potom _BIG.jpg
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Boolean> 
	{  
		/**
		 * Directory prefix for saved pictures, read from resources when the task is created.
		 */
		private final String PATH = getString(R.string.picturePath);
		
		@Override
		protected Boolean doInBackground(String... urls) {
			
			for (int i=0; i<urls.length; i++)
			{
				if (urls[i] != null)
				{
					
					// Example: "a/b/x.jpg" gives x.jpg and x_BIG.jpg; every ".jpg" in the name is
					// replaced, and a name without it keeps the same name for both files.
					String[] arr = urls[i].split("/");
					String imeSlike = arr[arr.length-1];
					String imeSlike_Big  = imeSlike.replaceAll("\\.jpg", "_BIG.jpg");
					
					// Only the small file is checked: if it exists, both downloads are skipped.
					if (!fileExists(PATH + imeSlike)){
						
						// The small image uses the URL_IMAGE_PROXY prefix and the large one
						// URL_IMAGE_PROXY_BIG, each joined to the same picture path.
						Bitmap bmp = downloadImage(urls[i], getApplicationContext().getString(R.string.URL_IMAGE_PROXY));
						
						if(bmp != null){
							
							try {
								
								FileOutputStream out = new FileOutputStream(PATH + imeSlike);
								// The bitmap is re-encoded as JPEG at quality 90 rather than saved
								// as the downloaded bytes.
								bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
								Log.i("DownloadImageTask", "AsyncTest: Fajl " + PATH + imeSlike + " snimljen!");
								
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							}
							
						}
						
						bmp = downloadImage(urls[i], getApplicationContext().getString(R.string.URL_IMAGE_PROXY_BIG));
						
						if(bmp != null){
							
							try {
								
								FileOutputStream out = new FileOutputStream(PATH + imeSlike_Big);
								bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
								Log.i("DownloadImageTask", "AsyncTest: Fajl " + PATH + imeSlike_Big + " snimljen!");
								
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							}
							
						}
					}
					
					// Published once per non-null path, whether the picture was saved, skipped or
					// failed, so count can reach count_total_pics.
					publishProgress();
					
				}
			}
			
			return true;
		}  
		
		public boolean fileExists(String f) {  
			File myFile = new File(f);  
			return myFile.exists();
		}
		
		@Override  
		protected void onProgressUpdate(Void... progress) {
			// Runs on the UI thread, so increments from the three tasks do not interleave.
			count++;
			// Example: 7 of 12 done gives 58; 49 of 50 gives 98, which hides the overlay and
			// re-enables refresh.
			percenatge = (int) ((float) count / (float) count_total_pics * 100.0);
			pb.setProgress(Math.min(percenatge, 100));
			if (percenatge > 97){
				rlProgress.setVisibility(View.INVISIBLE);
				can_show_options_menu = true;
			}else{
				can_show_options_menu = false;
			}
			super.onProgressUpdate(progress);
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// Hides the overlay when this task ends, whichever task that is; can_show_options_menu
			// is left to onProgressUpdate.
			rlProgress.setVisibility(View.INVISIBLE);
		}
		
		
	}
	
	
	@Override
	protected void onResume() {
		
		// Each resume registers fresh receivers for four broadcast actions; onPause unregisters
		// all four, so they are active only while this screen is resumed.
		IntentFilter filter0 = new IntentFilter("REMOVE_PROGRESS_BAR");
		pbr = new RemoveProgressBarReceiver();
		registerReceiver(pbr, filter0);
		
		IntentFilter filter1 = new IntentFilter("NO_INTERNET_CONNECTION");
		cr = new NoInternetConnectionReceiver();
		registerReceiver(cr, filter1);
		
		IntentFilter filter = new IntentFilter("LOCATION_UPDATE");
		r = new GeoReceiver();
		registerReceiver(r, filter);
		
		IntentFilter filter2 = new IntentFilter("MANUAL_UPDATE");
		mur = new ManualUpdateReceiver();
		registerReceiver(mur, filter2);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		
		//Aktivacija GPS listenera
		if (prefs.getBoolean("checkGPS", true)){
			activateGPS();
			// The last known GPS fix, if any, is used at once and stored in prefs under the same
			// keys GeoReceiver writes.
			location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if(location != null){
				Glog.i(TAG,"LATITUDE: " + location.getLatitude());
				Glog.i(TAG,"LONGITUDE: " + location.getLongitude());
				currentLatitude  = (float) location.getLatitude();
				currentLongitude = (float) location.getLongitude();	
				
				SharedPreferences.Editor editor = prefs.edit();
				editor.putFloat("currentLatitude", currentLatitude);
				editor.putFloat("currentLongitude", currentLongitude);
				editor.commit();
			}
		}
		
		String[] mListNaslov = null;
		
		// equalsIgnoreCase lets a stored "HR" match as well; onCreate lowercases the same value
		// for the Locale.
		if(prefs.getString("lang", getString(R.string.DEFAULT_LANG)).equalsIgnoreCase("hr")){
			mListNaslov = this.getResources().getStringArray(R.array.main_menu_items_hr);			
		}
		if(prefs.getString("lang", getString(R.string.DEFAULT_LANG)).equalsIgnoreCase("de")){
			mListNaslov = this.getResources().getStringArray(R.array.main_menu_items_de);			
		}
		if(prefs.getString("lang", getString(R.string.DEFAULT_LANG)).equalsIgnoreCase("en")){
			mListNaslov = this.getResources().getStringArray(R.array.main_menu_items_en);			
		}
		if(prefs.getString("lang", getString(R.string.DEFAULT_LANG)).equalsIgnoreCase("it")){
			mListNaslov = this.getResources().getStringArray(R.array.main_menu_items_it);			
		}
		
		// Each menu array must have at least 12 entries. Only the codes hr, de, en and it select
		// an array here. The labels are unbound when onCreate only showed the 3G toast.
		if (tv01 != null) {
		// Label N-1 goes to tvNN, the same index onClick sends as the category for button N.
		tv12.setText(mListNaslov[11]);
		tv11.setText(mListNaslov[10]);
		tv10.setText(mListNaslov[9]);
		tv09.setText(mListNaslov[8]);
		tv08.setText(mListNaslov[7]);
		tv07.setText(mListNaslov[6]);
		tv06.setText(mListNaslov[5]);
		tv05.setText(mListNaslov[4]);
		tv04.setText(mListNaslov[3]);
		tv03.setText(mListNaslov[2]);
		tv02.setText(mListNaslov[1]);
		tv01.setText(mListNaslov[0]);
		}
		
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		// Mirrors the four registrations in onResume; unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		unregisterReceiver(r);
		unregisterReceiver(pbr);
		unregisterReceiver(cr);
		unregisterReceiver(mur);
		
		//ukloni GPS listener
		if (lm != null) lm.removeUpdates(gpsLocationListener);
		
		Glog.i(TAG, "onPause()");
		
		super.onPause();
	}
	
	/** 
	 * MENU OMOGUCAVANJE
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
		return true;
	}
	
	/***
	 * ODABIR STAVKE MENUA
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean result= true;  
		
		// Home restarts this activity with CLEAR_TOP so activities above it in the task are
		// closed.
		if (item.getItemId() == android.R.id.home) {
			Intent i = new Intent(this, Main.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		} else if(item.getItemId() == R.id.refresh) {
			// Refresh syncs incrementally and is refused while a picture download is at or below
			// 97%.
			if (can_show_options_menu){
				
				getPois(true);
				
			}else{
				
				Toast.makeText(
					getApplicationContext(),
					getResources().getString(R.string.disabled),
					Toast.LENGTH_SHORT).show();
				
			}
		} else if(item.getItemId() == R.id.favorites){
			Intent i = new Intent();
			// The remaining items open screens by class name; context only supplies the package.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setClassName(context, "com.calririx.navigo.Favorites");
			startActivity(i);
		} else if(item.getItemId() == R.id.info){
			Intent i = new Intent();
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setClassName(context, "com.calririx.navigo.Info");
			startActivity(i);
		} else if(item.getItemId() == R.id.search){
			Intent i = new Intent();
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setClassName(context, "com.calririx.navigo.Search");
			startActivity(i);
		} else if(item.getItemId() == R.id.settings){
			Intent i = new Intent();
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setClassName(context, "com.calririx.navigo.Settings");
			startActivity(i);
		}else{
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	@Override
	public void onClick(View v) {
		
		Glog.i(TAG,"Clicked " + v.getId() );
		
		String[] mListNaslov = null;
		String title = "";
		String kat = "";
		
		// Example: ico3 has id 120, so the title is Health and kat is mListNaslov[2], the text
		// onResume put in tv03.
		int id = v.getId();
		
		 Intent i = new Intent();
		 
		String l = prefs.getString("lang", getString(R.string.DEFAULT_LANG));
			
		if(l.equalsIgnoreCase("hr")){
			mListNaslov = this.getResources().getStringArray(R.array.main_menu_items_hr);			
		}
		if(l.equalsIgnoreCase("de")){
			mListNaslov = this.getResources().getStringArray(R.array.main_menu_items_de);			
		}
		if(l.equalsIgnoreCase("en")){
			mListNaslov = this.getResources().getStringArray(R.array.main_menu_items_en);			
		}
		if(l.equalsIgnoreCase("it")){
			mListNaslov = this.getResources().getStringArray(R.array.main_menu_items_it);			
		}
			
		switch(id){//select clicked button
	      case 111:
	    	  title = getString(R.string.Sightseeing);
	    	  kat = mListNaslov[11];
	    	  break;
	      case 112:
	    	  title = getString(R.string.Food);
	    	  kat = mListNaslov[10];
	    	  break;
	      case 113:
	    	  title = getString(R.string.Lodging);
	    	  kat = mListNaslov[9];
	    	  break;
	      case 114:
	    	  title = getString(R.string.Entertainment);
	    	  kat = mListNaslov[8];
	    	  break;
	      case 115:
	    	  title = getString(R.string.Community);
	    	  kat = mListNaslov[7];
	    	  break;
	      case 116:
	    	  title = getString(R.string.Sport);
	    	  kat = mListNaslov[6];
	    	  break;  
	      case 117:
	    	  title = getString(R.string.Shopping);
	    	  kat = mListNaslov[5];
	    	  break;
	      case 118:
	    	  title = getString(R.string.Bank);
	    	  kat = mListNaslov[4];
	    	  break;
	      case 119:
	    	  title = getString(R.string.Services);
	    	  kat = mListNaslov[3];
	    	  break;
	      case 120:
	    	  title = getString(R.string.Health);
	    	  kat = mListNaslov[2];
	    	  break; 		
	      case 121:
	    	  title = getString(R.string.Transit);
	    	  kat = mListNaslov[1];
	    	  break;
	      case 122:
	    	  title = getString(R.string.Fuel);
	    	  kat = mListNaslov[0];
	    	  break;
	      // Any other id still opens PoiList, titled "Unknown" with no category text.
	      default:
	    	  title = "Unknown";
	    	  kat = "";
	    	  break;
	    }
		
		// Coordinates are the latest stored values and are 0 until a fix arrives.
		i.setClassName(context, "com.calririx.navigo.PoiList");
		i.putExtra("POI_LIST_NAME", title);
		i.putExtra("LATITUDE", currentLatitude);
		i.putExtra("LONGITUDE", currentLongitude);
		i.putExtra("KAT", kat);
		startActivity(i);
		
	}
	
	
	//Ucitavanje lokacije - AKTIVACIJA
	private void activateGPS(){
		
		// One listener is attached to GPS and, when enabled, to the network provider, with minimum
		// time 0 and distance 0, so it is asked for every update.
		lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		gpsLocationListener = new GPSLocationListener(getApplicationContext());
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsLocationListener);
		
		// If the query throws, network_enabled keeps its previous value, false at first.
		try {
			network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception ex) {}
		
		if (network_enabled) {
		    lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, gpsLocationListener);
			Glog.i("MainActivity", "Network omogu\u00caen na ure\uf8ffaju");
		}
		
		Glog.i(TAG, "GPS i Network listener aktivirani.");
	}
	
	public class GeoReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Stores the broadcast's coordinates, narrowed to float, in the fields and in prefs;
			// missing keys read as 0.
			extras = intent.getExtras();
			if(extras !=null){
				
				currentLatitude = (float) extras.getDouble("LATITUDE");
				currentLongitude = (float) extras.getDouble("LONGITUDE");
				
				SharedPreferences.Editor editor = prefs.edit();
				editor.putFloat("currentLatitude", currentLatitude);
				editor.putFloat("currentLongitude", currentLongitude);
				editor.commit();
				
				System.out.println("Koord je " + String.valueOf(currentLatitude) + " ### " + String.valueOf(currentLongitude));
				
				Glog.i(TAG, "LATITUDE: " + String.valueOf(currentLatitude));
				Glog.i(TAG, "LONGITUDE: " + String.valueOf(currentLongitude));
			}
			
			// Detaches the listener after any LOCATION_UPDATE, even one without extras, so fresh
			// fixes need another onResume to call activateGPS.
			if (lm != null)
				lm.removeUpdates(gpsLocationListener);
			
		}   
	}
	
	public class ManualUpdateReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			Glog.i("ManualUpdateReceiver", "true");
			// Same gate as the refresh menu item.
			if (can_show_options_menu)
				getPois(true);
			else
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.disabled), Toast.LENGTH_SHORT).show();
		}   
	}
	
	public class NoInternetConnectionReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.CHECK_YOUR_3G), Toast.LENGTH_LONG).show();
		}   
	}
	
	public class RemoveProgressBarReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			rlProgress.setVisibility(View.INVISIBLE);
		}   
	}
	
	/**
	 * Formats the current device time as year-month-day hour:minute:second without zero padding;
	 * the result becomes LAST_MODIFIED or LAST_DELETED and is later sent in queries.
	 */
	private String getDateFromMs(){
		Calendar date_for_url_parse = Calendar.getInstance();
		date_for_url_parse.add(Calendar.DAY_OF_MONTH, 0);
		String date = "";
		
		// Date.getMonth is zero-based and getYear counts from 1900, hence the corrections.
		int day   = date_for_url_parse.getTime().getDate();
		int month = date_for_url_parse.getTime().getMonth() + 1;
		int year  = date_for_url_parse.getTime().getYear() + 1900;
		
		// HOUR runs 0-11; adding 12 in PM gives 24-hour time: 2 PM gives 14, noon gives 12,
		// midnight stays 0.
		int hour  = date_for_url_parse.get(Calendar.HOUR);
		
		// PM: sat u 24-satnom obliku
		if (date_for_url_parse.get(Calendar.AM_PM) == Calendar.PM)
			hour += 12;
		
		int min   = date_for_url_parse.get(Calendar.MINUTE);
		int sec   = date_for_url_parse.get(Calendar.SECOND);
		
		Glog.i("date_for_url_parse", "-->" + date_for_url_parse.getTime().toString());
		
		Glog.i("date_for_url_parse DAY", "-->" + day);
		Glog.i("date_for_url_parse MONTH", "-->" + month);
		Glog.i("date_for_url_parse YEAR", "-->" + year);
		
		// Example: 9:05:03 in the morning yields 9:5:3 in the time part.
		date = year + "-" + month + "-" + day + " " + hour + ":" + min + ":" + sec;
		
		return date;
	}
	
}
