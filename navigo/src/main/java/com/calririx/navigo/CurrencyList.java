/*
 * Shows exchange rates in a list. When online, onCreate first deletes the stored rates, then,
 * unless the device is on 3G with the check3G preference off, shows a progress dialog and runs
 * loadCurrency on a background thread. loadCurrency uses stored rates if present and younger than
 * an hour, otherwise parses the feed with SaxCurrency, stores the rows and records the time.
 * updateGUI, posted back to the main thread, dismisses the dialog, prepends a "-1" header entry
 * and installs a CurrencyAdapter. Refresh repeats the delete-and-load sequence, and a receiver
 * shows a toast for NO_INTERNET_CONNECTION broadcasts while resumed.
 */
package com.calririx.navigo;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;

public class CurrencyList extends ListActivity  
{
	private static String TAG = "CurrencyList";
	private ArrayList<Currency> currencies;
	private Display display;
	private ListActivity la = this;
	private NoInternetConnectionReceiver cr;
	private ProgressDialog pd;
	/**
	 * Created on the main thread, so runnables posted to it run where views may be changed.
	 */
	private Handler handler = new Handler();
	private SharedPreferences prefs;
	private Db db;
	private Bundle extras;
	private SaxCurrency sax;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.currency_list);
		display = getWindowManager().getDefaultDisplay(); 

		this.extras = getIntent().getExtras();

		// everytime in onCreate clear currency list
		if(Helper.internetAvailable(getApplicationContext()))
		{
			db = new Db(getApplicationContext());
			db.open();
			db.deleteCurrency();
			Glog.i(TAG, "tecajna obrisana na zahtjev!");
			db.close();	
		}
		else
		{
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.CHECK_YOUR_3G), Toast.LENGTH_LONG).show();
		}



		this.prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		// On 3G with check3G turned off, nothing is loaded; in every other case loading starts,
		// even offline.
		if (Helper.network3G(getApplicationContext()) && (prefs.getBoolean("check3G", true) == false))
		{
			Toast.makeText(getApplicationContext(), getString(R.string.CHECK_YOUR_3G), Toast.LENGTH_SHORT).show();
		}
		else
		{
			// START INITIALIZATION
			la = this;
			pd = ProgressDialog.show(this, "", getResources().getString(R.string.please_wait), true);
			handler = new Handler();
			Thread thread = new Thread(null, doBackgroundStuff, "Background");
			thread.start(); 
		}

	}

	@Override
	protected void onResume()
	{
		this.setTitle(getString(R.string.activity_CurrencyList));
		// Register for the NO_INTERNET_CONNECTION intent broadcast
		IntentFilter filterNoInternetConnection = new IntentFilter("NO_INTERNET_CONNECTION");
		cr = new NoInternetConnectionReceiver();
		registerReceiver(cr, filterNoInternetConnection);

		super.onResume();
	}

	@Override
	protected void onPause()
	{
		unregisterReceiver(cr);

		super.onPause();
	}

	// OPTIONS
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add(0, 100, 0, getString(R.string.Refresh)).setIcon(R.drawable.ic_menu_refresh);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Intent i = new Intent();
		switch (item.getItemId())
		{
			case 100:
				if(Helper.internetAvailable(getApplicationContext()))
				{
					db = new Db(getApplicationContext());
					db.open();
					db.deleteCurrency();
					Glog.i(TAG, "tecajna obrisana na zahtjev!");
					db.close();	

					pd = ProgressDialog.show(this, "", getResources().getString(R.string.please_wait), true);

					Thread thread = new Thread(null, doBackgroundStuff, "Background");
					thread.start();
				}
				else
				{
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.CHECK_YOUR_3G), Toast.LENGTH_LONG).show();
				}

				return true;	
		}
		return false;
	}


	// RUNNABLES
	private Runnable doBackgroundStuff = new Runnable()
	{
		public void run()
		{
			loadCurrency();
			// Posted only after loading finishes, so updateGUI sees the completed list.
			handler.post(updateGUI);
		}
	};

	// UI Updater
	private Runnable updateGUI = new Runnable()
	{
		public void run()
		{
			// The dialog is dismissed even when no rates were found; the list is then left
			// unchanged.
			pd.dismiss();
			if(currencies.size() > 0)
			{
				// dodati prvi element i onda ga u rendereru malo prilagoditi

				Currency headerInfo = new Currency();
				headerInfo.setBuying((float)0);
				headerInfo.setSelling((float)0);     
				headerInfo.setUnit("-1");
				headerInfo.setMiddle((float)0);    
				headerInfo.setCurrencyName("-1");     
				headerInfo.setDate(currencies.get(0).getDate()); 
				// Inserted at index 0 with the first row's date; loadCurrency replaces the list on
				// each run, so a refresh does not add a second header.
				currencies.add(0, headerInfo);

				CurrencyAdapter adapter = new CurrencyAdapter(la, R.layout.single_row_currency, currencies, display);
				la.setListAdapter(adapter);
			}
		}
	};

	// Currency
	private void loadCurrency()
	{
		db = new Db(getApplicationContext());
		db.open();
		currencies = new ArrayList<Currency>();

		currencies = db.getCurrency();

		// After the deletion in onCreate or Refresh the list is empty, so the feed is fetched
		// regardless of age; the one-hour rule matters only when deletion was skipped.
		if ((currencies.size() == 0) || mustUpdate()) 
		{
			// Uses the lang preference, falling back to DEFAULT_LANG, in upper case.
			sax = new SaxCurrency(getApplicationContext(), prefs.getString("lang", getString(R.string.DEFAULT_LANG)).toUpperCase());
			currencies = (ArrayList<Currency>) sax.saxParseCurrency(getResources().getString(R.string.URL_CURRENCY_RBA), currencies);
			// Insert into DB new stuff
			db.insertCurrency(currencies);
			Glog.i(TAG, "zavrsio insert tecajne u bazu!");

			// The update time is stored only after the rows are inserted.
			Date dt = new Date();
			long dtNow = dt.getTime();
			SharedPreferences.Editor editor = this.prefs.edit();
			editor.putLong("CURRENCY_LAST_UPDATE", dtNow);
			editor.commit();
		}
		else
		{
			Glog.i(TAG,"vec imam podatke u bazi za tecajnu listu.");
		}
		// Goodbye DB ;)
		db.close();
	}

	/**
	 * Returns true when no update time is stored or when it lies an hour or more away; stored
	 * 1,800,000 ms ago gives a difference of 1,800,000, below 3,600,000, so false.
	 */
	private boolean mustUpdate() 
	{
		boolean mustUpdate	= true;
		long diff			= 0;

		if(this.prefs.getLong("CURRENCY_LAST_UPDATE", 0) == 0)
		{
			mustUpdate = true;
		}
		else
		{
			diff = this.prefs.getLong("CURRENCY_LAST_UPDATE", 0) - (new Date()).getTime();
			// The absolute value also treats a stored time in the future as recent.
			if(diff < 0) diff = diff * -1;

			// ako je manje od 1 sata
			if(diff < 1000 * 60 * 60)
			{
				mustUpdate = false;
			}
		}  

		return mustUpdate;
	}

	public class NoInternetConnectionReceiver  extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context arg0, Intent arg1)
		{
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.CHECK_YOUR_3G), Toast.LENGTH_SHORT).show();
		}
	}
}
