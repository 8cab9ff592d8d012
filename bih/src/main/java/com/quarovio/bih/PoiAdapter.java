/*
 * Binds each Poi to a single_row layout whose CTextView receives title, city, distance, category,
 * thumbnail and must-see flag as fields. Rows are recycled through a ViewHolder kept in the view
 * tag. For that reason every per-row field is overwritten for each non-null item, including the
 * ones that may end up empty.
 */
package com.quarovio.bih;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.calririx.navigo.Glog;
import com.calririx.navigo.Poi;

import java.util.List;

public class PoiAdapter extends ArrayAdapter<Poi> {

		private static String TAG = "PoiAdapter";
		private Boolean _showCatName;
        private List<Poi> items;
        Context c;
        public String picturePath;
        private int screen_width;
        LayoutInflater vi; //don't recreate and don't require parent
        
        /**
         * The inflater and the picture path are looked up once here instead of for every row.
         */
        public PoiAdapter(Context context, int textViewResourceId, List<Poi> items, Float latitude, Float longitude, boolean showOnlyMustSee, boolean showCatName, int screen_width) {
            super(context, textViewResourceId, items);
            _showCatName = showCatName;
            this.items = items;
            this.screen_width = screen_width;
        	
            //setup context object
            this.c = context;
            
            //setup picture path string
            picturePath = context.getResources().getString(R.string.picturePath); 
            
            vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE );
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
      
        	ViewHolder holder;
        	// A row is inflated only when none is recycled; showCatName and screen_width are set
        	// only then, since they are the same for every row.
        	if (convertView == null) {        
                
                holder = new ViewHolder(); 

                convertView = vi.inflate(R.layout.single_row, null);
                
                holder.tv = (CTextView) convertView.findViewById(R.id.toptext2);
                holder.tv.showCatName = _showCatName;
                
                holder.tv.screen_width = screen_width;
                
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
        	      	
        	
              Poi o = items.get(position);
                   
              String title = "";
              
              // A null item leaves a recycled row showing its previous values. Names over 22
              // characters are cut to 21 plus "...", e.g. a 30-character name becomes 24
              // characters; exactly 22 stays whole.
              if(o != null)
              {
            	  if(o.getNaziv().length() > 22) // nema smisla dodavati toliko tekst u title -a ako tekst poslije citavog "kvadrata" (row width) ne bude uklopljen 
	                  title = o.getNaziv().substring(0, 21) + "...";				  
	              else
	            	  title = o.getNaziv();
	             
	    		  Float distance = 0.0f;
	              distance = o.getDistance();
	              
	              String grad = "";
	              // A null city shows as empty text.
	              if ( o.getGrad() != null ){
	            	grad = o.getGrad();
	              }
	              
	              // Cleared first so a recycled row never keeps the previous item's thumbnail when
	              // this item has no photos.
	              holder.tv.thumb = null;
	              
	              if ( o.getFotografije().size() > 0 ){
	            	  holder.tv.thumb = BitmapFactory.decodeFile(picturePath + o.getFotografije().get(0));
				  }
	              
	              holder.tv.title = title;
	              holder.tv.grad = grad;
	              holder.tv.distance = distance;
	              
	              // Reset for the same reason; only a must-see value of "1", ignoring case, turns
	              // the badge on.
	              holder.tv.drawMustSee = false;
	              holder.tv.kat = o.getKat();
	              
	              if (o.getMustSee().equalsIgnoreCase("1")){
	            	  holder.tv.drawMustSee = true;
	              }
	              
	              Glog.i(TAG, "pod id=" +o.getNaziv() + "   ####   " + o.getListaFotografija());
              }
              return convertView;
        }

        /**
         * Holds the row's CTextView so recycled rows skip findViewById.
         */
        static class ViewHolder {
              CTextView tv;
        }

}
