/*
 * Shows the photos of one point of interest in a Gallery. onCreate takes POI_ID from the intent
 * extras, loads the matching Poi from Db, and hands the gallery an ImageAdapter that reads that
 * Poi's photo list. On a 3G connection with the check3G preference explicitly false, it only shows
 * a toast and loads nothing. When there are no extras, no adapter is set.
 */
package com.calririx.navigo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Toast;

public class GalleryViewer extends Activity {
	private Bundle extras; 
	private Poi poi;
	private Db db;
	private SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		extras = getIntent().getExtras();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_viewer);
		this.prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// check3G defaults to true, so the toast path needs the preference stored as false.
		if(Helper.network3G(getApplicationContext()) && !this.prefs.getBoolean("check3G", true)){
			Toast.makeText(getApplicationContext(), getString(R.string.CHECK_YOUR_3G), Toast.LENGTH_SHORT).show();
		}else{
			this.poi = new Poi();
			if(extras != null){
				this.db = new Db(getApplicationContext());
				this.db.open();
				// The database is opened for this single lookup and closed straight away; the
				// adapter later reads only the poi field.
				this.poi = this.db.getPoi((String)extras.get("POI_ID"));
				this.db.close();
				Gallery gallery = (Gallery) findViewById(R.id.gallery);
				gallery.setAdapter(new ImageAdapter(this));
			}
		}
	}
	
	public class ImageAdapter extends BaseAdapter {
        private Context myContext;        

        public ImageAdapter(Context c) {
            myContext = c;
        }

        @Override
        public int getCount() {
            // There is one gallery item per photo name in the loaded Poi.
            return poi.getFotografije().size();
        }

        @Override
        public Object getItem(int position) {
            // Items are identified only by their position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            
        	ImageView imageView = new ImageView(myContext);            
            // Each call decodes the name_BIG.jpg file that the downloads write and builds a new
            // ImageView; convertView is not reused. Height is fixed at 180 px and width comes from
            // the bitmap; a missing file leaves the view empty.
            Bitmap bitmap = BitmapFactory.decodeFile(getString(R.string.picturePath)+poi.getFotografije().get(position).replace(".jpg", "_BIG.jpg"));
            imageView.setImageBitmap(bitmap);
            if (bitmap != null) imageView.setLayoutParams(new Gallery.LayoutParams(bitmap.getWidth(), 180));
            return imageView;
        }

        public float getScale(boolean focused, int offset) {
            // The scale halves for each step away from the centre: offset 0 gives 1, 1 gives 0.5,
            // 2 gives 0.25. The focused flag is not read.
            return Math.max(0, 1.0f / (float) Math.pow(2, Math.abs(offset)));
        }
	}
}
