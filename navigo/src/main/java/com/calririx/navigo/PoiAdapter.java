/*
 * Binds a list of Poi objects to list rows, each drawn by a CTextView whose public fields getView
 * fills from the Poi at that position. The constructor keeps the items, the screen width, the
 * category-name flag and the picture directory read from resources. The latitude, longitude and
 * mustSee arguments are not stored. Because the ListView recycles rows, getView sets each display
 * field again for every Poi it binds.
 */
package com.calririx.navigo;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public class PoiAdapter extends ArrayAdapter<Poi>  {
   
    private List<Poi> items;
    private Boolean _showCatName = false;
    private int screen_width;
	public String picturePath;
    Context c;
    LayoutInflater vi;
    private static String TAG = "PoiAdapter";

	public PoiAdapter(Context context, int textViewResourceId, List<Poi> items, Float curLatitude, Float curLongitude, boolean mustSee, boolean showCatName, int width) {
		super(context, textViewResourceId, items);
		_showCatName = showCatName;
		this.items = items;
		this.screen_width = width;
		this.c = context;
		this.picturePath = context.getResources().getString(R.string.picturePath);
		vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Poi o;
		ViewHolder  holder;
		
		/*
		 * Row views are reused; the ViewHolder is kept as the view's tag
		 */
	    if(convertView == null) {
			holder = new ViewHolder();
	        convertView = vi.inflate(R.layout.single_row, null);
	        convertView.setTag(holder);
	    }
		else {
			holder = (ViewHolder)convertView.getTag();
		}
	    
		
	    
        holder.tv = (CTextView) convertView.findViewById(R.id.toptext);
        holder.tv.showCatName = _showCatName; 
        holder.tv.screen_width = screen_width;
        o = items.get(position);
        if (o != null) { 
        
        	// Names longer than 22 characters are cut to 21 characters plus "...". A 30-character
        	// name therefore shows as 24 characters, and a name of exactly 22 shows in full.
        	if(o.getNaziv().length() > 22) {
        		holder.tv.title = o.getNaziv().substring(0, 21)+"...";
        	} else {
        			holder.tv.title = o.getNaziv(); 
        	}
        	Float distance = 0.0f;
        	distance = o.getDistance();  
        	
        	String grad = "";
        	if(o.getGrad() != null)
        		grad = o.getGrad(); 
        	

        	// The thumbnail is cleared first, so a recycled row does not keep the previous item's
        	// image when this Poi has no photos.
        	holder.tv.thumb = null;
        	if(o.getFotografije().size() > 0) {
        		System.out.println("Slika za prikaz je: "+this.picturePath + o.getFotografije().get(0));
        		// The first photo's bare file name is appended directly to picturePath, so that
        		// path has to end with a separator. decodeFile returns null when it cannot read
        		// the file, and the row then has no thumbnail.
        		holder.tv.thumb = BitmapFactory.decodeFile(this.picturePath + o.getFotografije().get(0));
        	}
        	holder.tv.grad = grad; 
        	holder.tv.distance = distance;
        	holder.tv.drawMustSee = false;
        	holder.tv.kat = o.getKat();
        	// getMustSee must not return null here, and only the value "1" (in any case) turns the
        	// marker on.
        	if(o.getMustSee().equalsIgnoreCase("1")) {
        		holder.tv.drawMustSee = true;
        		
        	}
        	Glog.i(TAG, "pod id="+o.getNaziv()+"   ####   " + o.getListaFotografija());
        }
	    
        return convertView;
    }
	
	/*
	 * Holder for the row view of PoiAdapter
	 */
	static class ViewHolder {
	    CTextView tv;
	}
	
}
