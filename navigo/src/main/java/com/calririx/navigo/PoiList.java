/*
 * Lists the points of interest for the category, subcategory or nearby set passed in the extras,
 * with distances from the given coordinates. onCreate shows a progress dialog and starts a thread
 * that runs loadFeed. loadFeed reads and sorts the records and downloads missing pictures, then
 * posts updateGUI to the UI thread, which binds a PoiAdapter and sizes the buttons. The sort
 * buttons re-sort the shared pois list with poiC, and the must-see button filters it into
 * itemsOnlyMustSee, which onListItemClick checks to know which list the rows came from.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PoiList extends ListActivity implements View.OnClickListener
{
	private Context context;
	private Bundle extras;
	private List<Poi> pois;
	private ListActivity la;
	private Display display;
	private Button btnNearest,btnMustSee,btnAZ; //Here, the button objects
	private int width;
	private Db db;
	private PoiComparator poiC;
	private ProgressDialog pd;
	private Handler handler;
	/**
	 * These start at 0; onCreate sets them from the extras and onResume from stored preferences.
	 */
	private Float currentLatitude=(float) 0, currentLongitude=(float) 0;
	private SharedPreferences prefs;
	/**
	 * The worker thread sets this in loadFeed when any record is must-see, and updateGUI reads it
	 * to decide whether the third button shows.
	 */
	private boolean enableMustSeeButton = false;
	
	/**
	 * Non-null only while the must-see filter is active; the A–Z and nearest buttons reset it to
	 * null.
	 */
	List<Poi> itemsOnlyMustSee = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		extras=getIntent().getExtras();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.poilist);
		context = getApplicationContext();
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		// As in PoiDetail, this case only shows a toast, and no loading starts.
		if(Helper.network3G(getApplicationContext()) && prefs.getBoolean("check3G", true) == false)
		{
			Toast.makeText(getApplicationContext(), getString(R.string.CHECK_YOUR_3G), Toast.LENGTH_SHORT).show();
		}
		else
		{
			la=this;
			btnNearest=(Button)findViewById(R.id.btnNearest);
			btnMustSee=(Button)findViewById(R.id.btnMustSee);
			btnAZ=(Button)findViewById(R.id.btnAZ);

			// Fixed ids for the switch in onClick: 901 for A–Z, 902 for nearest and 903 for
			// must-see.
			btnAZ.setId(901);
			btnNearest.setId(902);
			btnMustSee.setId(903);

			btnNearest.setOnClickListener(this);
			btnMustSee.setOnClickListener(this);
			btnAZ.setOnClickListener(this);

			display = getWindowManager().getDefaultDisplay(); 
			width = display.getWidth();
			poiC=new PoiComparator();

			// Two half-width buttons until updateGUI learns whether must-see applies.
			btnNearest.setWidth(width/2);
			btnAZ.setWidth(width/2);

			if (extras != null) 
			{
				setTitle((CharSequence)extras.get("POI_LIST_NAME"));
				// The extras must hold Float values here, or the cast throws ClassCastException.
				currentLatitude = (Float)extras.get("LATITUDE");
				currentLongitude = (Float)extras.get("LONGITUDE");

				pd = ProgressDialog.show(this, "", getResources().getString(R.string.please_wait), true);
				// The handler is created on the UI thread so that updateGUI, posted from the
				// worker, runs there; the dialog stays up until updateGUI dismisses it.
				handler = new Handler();
				Thread thread =  new Thread(null, doBackgroundStuff, "Background");
				thread.start(); 

			} 
		}
	}

	//long running background task
	private Runnable doBackgroundStuff = new Runnable()
	{
		public void run() 
		{
			loadFeed();
			//pokreni loadFeed()
			handler.post(updateGUI);
		}
	};

	//Runs on the UI thread after loadFeed()
	private Runnable updateGUI = new Runnable()
	{
		public void run()
		{
			pd.dismiss(); // hide progress dialog

			// Binds the full, distance-sorted list once loading is done.
			PoiAdapter adapter = new PoiAdapter(la, R.layout.single_row,pois,currentLatitude,currentLongitude,false,false,width);
			la.setListAdapter(adapter);

	    	if(enableMustSeeButton)
	    	{
				// With the must-see button visible, each of the three buttons takes a third of the
				// width; for example, 160 px on a 480 px screen.
				btnNearest.setWidth(width/3);
				btnMustSee.setWidth(width/3);
				btnAZ.setWidth(width/3);
		    	btnMustSee.setVisibility(View.VISIBLE);
	    	}else
	    	{
				btnNearest.setWidth(width/2);
				btnMustSee.setWidth(width/2);
				btnAZ.setWidth(width/2);
		    	btnMustSee.setVisibility(View.GONE);
	    	}
		}
	};

	//load elements into List
	//poziva se u thread-u
	private void loadFeed()
	{
		pois = new ArrayList<Poi>(); // pocetno punjenje
		db=new Db(getApplicationContext());
		boolean isZero = false;
		
		db.open();

		Glog.i("KATEGORIJA", (String)extras.get("KAT"));
		String podKategorija = (String)extras.get("PODKAT");
		
		// With a PODKAT extra, records are read by category and subcategory, and an empty
		// subcategory leaves the list empty. Without it, a fixed title loads every record,
		// otherwise the category alone is used.
		if(podKategorija != null)
		{
			if(!podKategorija.equals(""))
				pois = db.getPoisByPodKat((String)extras.get("KAT"), podKategorija);
		}else 
		{
			if (getTitle().equals("U blizini")) 
			{
				pois = db.getPoisAll();
				isZero = true;
			}
			else 
				pois=db.getPoisByKat((String)extras.get("KAT"));
		}
		
		for(int n = 0; n < pois.size(); n++)
		{
			// GpsY is passed as the latitude and GpsX as the longitude; each Poi keeps its
			// distance for the sort below.
			pois.get(n).setDistance(Helper.gps2Km(currentLatitude, currentLongitude, 
					Float.valueOf(pois.get(n).getGpsY()), Float.valueOf(pois.get(n).getGpsX())));

			System.out.println("Distance je: " + 
					Helper.gps2Km(currentLatitude.floatValue(), currentLongitude.floatValue(), 
							Float.valueOf(pois.get(n).getGpsY()).floatValue(), Float.valueOf(pois.get(n).getGpsX()).floatValue()));

			if(pois.get(n).getMustSee().equalsIgnoreCase("1"))
			{
				enableMustSeeButton = true;
			}
		}
		poiC.ByDistance = true;
		java.util.Collections.sort(pois, poiC);
		
		db.close();
		// Only the load-all case is cut, to the first 50 in sorted order; for example, 120 records
		// become 50.
		if(isZero && pois.size() > 50)
		{
			pois = pois.subList(0, 50);
		}
		
		ImageManager im;
		// Pictures are fetched only when internet is available, and a record is skipped when its
		// first photo file already exists. Otherwise each photo gets a copy at width 100 and a
		// "_BIG" copy at width 320, which PoiDetail reads.
		if(Helper.internetAvailable(context))
		{
			im = new ImageManager(getString(R.string.picturePath));
			Glog.i("pois.size()", pois.size()+"");

			for (int i=0;i<pois.size();i++)
			{
				if (pois.get(i).getFotografije().size() > 0) 
				{
					File f = new File(getString(R.string.picturePath) + pois.get(i).getFotografije().get(0));
					
					if(!f.exists())
					{
						String imeSlike="";
						
						Glog.i("pois.get(i).getFotografije().size()", pois.get(i).getFotografije().size()+"");
						for (int n = 0; n < pois.get(i).getFotografijeWithPath().size(); n++)
						{
							// Only the part after the last "/" is used as the file name.
							String [] arr = pois.get(i).getFotografije().get(n).split("/");
							imeSlike.toLowerCase();
							imeSlike = arr[arr.length-1];
							String imeSlike_Big = imeSlike.replace(".jpg", "_BIG.jpg");
							im.DownloadFromUrl("/NavigoSystem/webservice/iPhone/getImage.aspx?width=100&file=",imeSlike);
							im.DownloadFromUrl("/NavigoSystem/webservice/iPhone/getImage.aspx?width=320&file=",imeSlike_Big);
							Glog.i("PIC","slika:"+imeSlike);
						}
					}
				}
			}
		}
		
	}

	/**
	 * Runs after onCreate as well, replacing the coordinates with the stored preference values (0
	 * when absent); later re-sorts and adapters use these.
	 */
	protected void onResume()
	{
		super.onResume();

		if(Helper.network3G(getApplicationContext()) && prefs.getBoolean("check3G", true) == false)
		{
			Toast.makeText(getApplicationContext(), getString(R.string.CHECK_YOUR_3G), Toast.LENGTH_SHORT).show();
		}
		else
		{
			la=this;
			display = getWindowManager().getDefaultDisplay(); 
			width = display.getWidth();
			currentLatitude=prefs.getFloat("currentLatitude", 0);
			currentLongitude=prefs.getFloat("currentLongitude", 0);
		}
	}

	public void onClick(View v) 
	{
		switch (v.getId())
		{
			case 901:
				// Re-sorts in name mode and rebinds; the distances stored earlier stay on each
				// Poi.
				itemsOnlyMustSee = null;
				poiC.ByName=true;
				poiC.ByDistance=false;
				poiC.ByCategory=false;
				Collections.sort(pois, poiC);
				db.close();
				PoiAdapter adapter21;
				adapter21=new PoiAdapter(la,R.layout.single_row,pois,currentLatitude,currentLongitude,false,false,width);
				la.setListAdapter(adapter21);
				break;

			case 902:
				itemsOnlyMustSee = null;
				poiC.ByDistance=true;
				poiC.ByName=false;
				poiC.ByCategory=false;
				Collections.sort(pois, poiC);
				db.close();
				PoiAdapter adapter22;
				adapter22=new PoiAdapter(la,R.layout.single_row,pois,currentLatitude,currentLongitude,false,false,width);
				la.setListAdapter(adapter22);
				break;

			case 903:
				// The filter keeps the current sort order, and the filtered list becomes the
				// adapter's data.
				itemsOnlyMustSee = new ArrayList<Poi>();
				for(int n = 0; n < pois.size(); n++) 
				{
					if (pois.get(n).getMustSee().equalsIgnoreCase("1")) 
					{
						itemsOnlyMustSee.add(pois.get(n));
					}
				}

				PoiAdapter adapter23;
				adapter23=new PoiAdapter(la,R.layout.single_row,itemsOnlyMustSee,currentLatitude,currentLongitude,false,false,width);
				la.setListAdapter(adapter23);
				break;
		}
	}

	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		Glog.i("PoiList","list clicked "+pois.get(position).getNaziv());
		Intent i=new Intent();
		i.setClassName(context, "com.calririx.navigo.PoiDetail");
		// position indexes the same list the adapter was given: the must-see list while filtering,
		// otherwise pois.
		if(itemsOnlyMustSee != null)
			i.putExtra("POI_ID", itemsOnlyMustSee.get(position).getIdPoi());
		else 
			i.putExtra("POI_ID", pois.get(position).getIdPoi());
		startActivity(i);
	    super.onListItemClick(l, v, position, id);
	}
}
