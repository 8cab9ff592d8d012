/*
 * Shows a Poi's photos full screen in a horizontally scrolling Gallery. onCreate either warns with
 * a toast and stops, or looks up p through db.getPoi with the POI_ID extra and attaches
 * ImageAdapter. The adapter decodes each photo's large file on demand. It reads the activity's
 * path and p fields, so both must be set before the gallery asks for views.
 */
package com.calririx.navigo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Toast;

public class BigImage extends Activity {
	
	private Bundle extras;
	private Db db;
	private Poi p;
	private String path;
	private Gallery g;
	private SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		extras = getIntent().getExtras();
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.big_image);		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
								WindowManager.LayoutParams.FLAG_FULLSCREEN);
	
		path = getResources().getString(R.string.picturePath);
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		// The gallery is skipped, leaving only the toast, when Helper.network3G returns true and
		// the check3G preference is false. That preference defaults to true, so with no stored
		// value this branch never warns.
		if((Helper.network3G(getApplicationContext())) && (prefs.getBoolean("check3G", true) == false)){
			Toast.makeText(getApplicationContext(), getString(R.string.CHECK_YOUR_3G), Toast.LENGTH_SHORT).show();
		}else{
		
			p = new Poi();
			g = (Gallery) findViewById(R.id.gallery_big);
			g.setSpacing(25);
	    	
	    	// Without extras the gallery gets no adapter. With extras, both POI_ID and POSITION
	    	// are needed, because a missing POSITION is cast to Integer and then unboxed. POSITION
	    	// picks the first photo shown, e.g. 2 opens on the third.
	    	if(extras!=null)
	    	{   		
	    		db = new Db(getApplicationContext());
	    		db.open();
	    		p = db.getPoi((String) extras.get("POI_ID"));
	    		db.close();
	    		
	    		g.setAdapter(new ImageAdapter(this));
	    		int x = (Integer) extras.get("POSITION");
				g.setSelection(x, true);
				setTitle(p.getNaziv());
	    	}
		}
	}
	
	//prilagođeni image adapter
	public class ImageAdapter extends BaseAdapter 
	{
		private Context myContext;
		/**
		 * The screen size is read once, when the adapter is created, and getView then uses these
		 * stored values.
		 */
		Display display = getWindowManager().getDefaultDisplay();
		
		int screen_width = display.getWidth();
		int screen_height = display.getHeight();
		
		//referenca na context
		public ImageAdapter(Context c) 
		{
			myContext = c;
		}

		public int getCount() 
		{
			return p.getFotografije().size();
		}

		public Object getItem(int position) 
		{
			return position;
		}

		public long getItemId(int position) 
		{
			return position;
		}

		//kreiranje views za svaki element galerije
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			//kreiramo novi pogled za svaki slajd
			ImageView i = new ImageView(myContext);
			// The large file name is made from the listed name by replacing ".jpg" with
			// "_BIG.jpg", e.g. "a.jpg" becomes path + "a_BIG.jpg". A name without ".jpg" is used
			// as it is. If decoding gives null, an empty ImageView with no layout params is
			// returned.
			Bitmap bm = BitmapFactory.decodeFile(path + p.getFotografije().get(position).replace(".jpg", "_BIG.jpg"));
			
			//u slučaju priblike prepreke u iniciranju galerije (rijetko)
			if (bm==null){
			} else{
				//image view
				i.setImageBitmap(bm);
				
				//širina slajda ovisno o orijentaciji ekrana
				int w = 0;
				// On a 90-degree rotation the slide is 38 pixels narrower than the screen; every
				// other rotation uses the full screen width.
				if (display.getOrientation() == Surface.ROTATION_90){
					w = screen_width - 38;
				}else if(display.getOrientation() == Surface.ROTATION_180){
					w = screen_width;	
				}else{
					w = screen_width;
				}
				// the height follows each image's own proportions, e.g. 1600x1200 gives 3/4 of the width
				int h = screen_width * bm.getHeight() / bm.getWidth();
				
				i.setLayoutParams(new Gallery.LayoutParams(w, h));
				
			}
			
			return i;
		}

		/**
		 * The scale halves for each step away from the centre: offset 0 gives 1, and offset -2 or
		 * 2 gives 0.25.
		 */
		public float getScale(boolean focused, int offset) 
		{
			/* Formula: 1 / (2 ^ offset) */
			return Math.max(0, 1.0f / (float) Math.pow(2, Math.abs(offset)));
		}
	}

}
