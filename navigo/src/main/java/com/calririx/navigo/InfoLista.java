/*
 * Shows a list of info entries and opens a screen for the tapped row. The labels come from a
 * string array chosen by the saved language. onResume reloads that array and rebuilds the adapter,
 * so a language change shows when the screen returns to the front. onListItemClick relies on the
 * same array and on row positions matching its order. Rows 4 to 9 open one shared list screen,
 * passing the row's label as both name and category, together with the last saved coordinates.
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

import java.util.Set;

public class InfoLista extends ListActivity {
	private String[] INFO;
	
	private Context context;
	private SharedPreferences prefs;
	
	private ListActivity la;
	
	Set<String> pois;
	Handler handler;
	ProgressDialog pd;
	Db db;
	private Display display;
	private int width;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.info_list);
		
		context = getApplicationContext();
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		// Kept so onResume can pass the activity to the adapter. The display width is read once
		// here and handed to every adapter built later.
		la = this;
		display = getWindowManager().getDefaultDisplay();
		width = display.getWidth(); 
		
		ListView lv = getListView();
		
		// No divider is drawn between rows, and typed keys filter the list.
		lv.setDivider(null);
		lv.setTextFilterEnabled(true);
		
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		
		Glog.i("PoiList", "list clicked " + position);
		
		Intent i = new Intent();
		
		// Positions follow the order of the info_items arrays. Reordering an array without
		// changing these cases opens the wrong screen, and a position past 10 opens nothing.
		switch (position) {
			case 0: //Info
				i.setClassName(context, "com.calririx.navigo.About");
				startActivity(i);
				break;
			case 1: //Vrijeme
				i.setClassName(context, "com.calririx.navigo.Forecast");
				startActivity(i);
				break;
			case 2: //Tecajna lista
				i.setClassName(context,"com.calririx.navigo.CurrencyList");
				startActivity(i);
				break;
			case 3: //Promet
				i.setClassName(context, "com.calririx.navigo.TrafficInfo");
				startActivity(i);
				break;
			case 4: //Parkirališta
				// The label is in the current language, so PoiList receives, for example, the
				// German name as KAT. The coordinates fall back to 0 when no position has been
				// saved.
				String parking = INFO[4];
				i.setClassName(context, "com.calririx.navigo.PoiList");
				i.putExtra("POI_LIST_NAME",parking);
				i.putExtra("LATITUDE",prefs.getFloat("currentLatitude",0));
				i.putExtra("LONGITUDE",prefs.getFloat("currentLongitude",0));
				i.putExtra("KAT",parking);
				startActivity(i);
				break;
			case 5: //Taxi
				String taxi = INFO[5];
				i.setClassName(context, "com.calririx.navigo.PoiList");
				i.putExtra("POI_LIST_NAME",taxi);
				i.putExtra("LATITUDE",prefs.getFloat("currentLatitude",0));
				i.putExtra("LONGITUDE",prefs.getFloat("currentLongitude",0));
				i.putExtra("KAT",taxi);
				startActivity(i);
				break;
			case 6: //Konzulati
				String konzulati = INFO[6];
				i.setClassName(context, "com.calririx.navigo.PoiList");
				i.putExtra("POI_LIST_NAME",konzulati);
				i.putExtra("LATITUDE",prefs.getFloat("currentLatitude",0));
				i.putExtra("LONGITUDE",prefs.getFloat("currentLongitude",0));
				i.putExtra("KAT",konzulati);
				startActivity(i);
				break;
			case 7://Poste
				String poste = INFO[7];
				i.setClassName(context, "com.calririx.navigo.PoiList");
				i.putExtra("POI_LIST_NAME",poste);
				i.putExtra("LATITUDE",prefs.getFloat("currentLatitude",0));
				i.putExtra("LONGITUDE",prefs.getFloat("currentLongitude",0));
				i.putExtra("KAT",poste);
				startActivity(i);
				break;
			case 8://TIC
				String tic = INFO[8];
				i.setClassName(context, "com.calririx.navigo.PoiList");
				i.putExtra("POI_LIST_NAME",tic);
				i.putExtra("LATITUDE",prefs.getFloat("currentLatitude",0));
				i.putExtra("LONGITUDE",prefs.getFloat("currentLongitude",0));
				i.putExtra("KAT",tic);
				startActivity(i);
				break;
			case 9://Servisi
				String servisi = INFO[9];
				i.setClassName(context, "com.calririx.navigo.PoiList");
				i.putExtra("POI_LIST_NAME",servisi);
				i.putExtra("LATITUDE",prefs.getFloat("currentLatitude",0));
				i.putExtra("LONGITUDE",prefs.getFloat("currentLongitude",0));
				i.putExtra("KAT",servisi);
				startActivity(i);
				break;
			case 10://Važni brojevi
				i.setClassName(context, "com.calririx.navigo.ImportantNumbers");
				startActivity(i);
				break;
		}
		
		super.onListItemClick(l, v, position, id);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Without a saved lang, the DEFAULT_LANG resource decides. Matching ignores case, so "DE"
		// picks German, and an unknown code such as "fr" falls back to English.
		String lang = prefs.getString("lang", getString(R.string.DEFAULT_LANG));
		
		if(lang.equalsIgnoreCase("hr")){
			INFO = getResources().getStringArray(R.array.info_items_hr);
		}else if(lang.equalsIgnoreCase("de")) {
			INFO = getResources().getStringArray(R.array.info_items_de);
		}else if(lang.equalsIgnoreCase("it")) {
			INFO = getResources().getStringArray(R.array.info_items_it);
		}else { //default: English
			INFO = getResources().getStringArray(R.array.info_items_en);
		}
		
		// A new adapter is set on every resume, replacing the previous one.
		EventAdapter events = new EventAdapter(la,R.layout.event_single_row, INFO,width);
		la.setListAdapter(events);
	}
}
