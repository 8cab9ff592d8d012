/*
 * Fills list rows from Poi items, drawing each one through a custom CNewsView rather than plain
 * text views. getView reuses a recycled row through its ViewHolder and rewrites every per-item
 * field of that view. The category flag and screen width are set only when a row is first
 * inflated.
 */
package com.calririx.navigo;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public class NewsAdapter extends ArrayAdapter<Poi> {
	
	private static String TAG = "PoiAdapter";
	private Boolean _showCatName;
	private int screen_width;
	private String lokacija = "";
	
	Context c;
	private List<Poi> items;
	LayoutInflater vi;
	
	public String picturePath;
	
	public NewsAdapter(Context context, int textViewResourceId, List<Poi> items, Float latitude, Float longitude, boolean showOnlyMustSee, boolean showCatName, int screen_width) {
		super(context, textViewResourceId, items);
		this._showCatName=showCatName;
		this.items = items;
		this.screen_width=screen_width;
		
		c=context;
		picturePath = context.getResources().getString(R.string.picturePath);
		
		
		vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;
		if (v == null) {
			holder = new ViewHolder();
			v = vi.inflate(R.layout.news_row, null);
				
			holder.tv = (CNewsView) v.findViewById(R.id.toptext2);
						
			holder.tv.showCatName=_showCatName;	
			holder.tv.screen_width=screen_width;
			v.setTag(holder);
		}else {
			holder = (ViewHolder) v.getTag();
		}
		
		Poi o = items.get(position);

		String grad = "";
		
		if (o != null) {
			
			// Names over 22 characters are cut to 22 plus "...", so a 30-character name shows as
			// 25 characters.
			if (o.getNaziv().length() > 22) {
				holder.tv.title = (o.getNaziv().substring(0,22) + "...");
			} else {
				holder.tv.title = o.getNaziv();
			}
			
			Float distance = 0.0f;
			distance = o.getDistance();
			
			if(o.getFax() != null) {
				grad = o.getFax();
			}
				// Cleared first so a recycled row does not keep the previous item's picture when
				// this item has none. Only the first photo is decoded.
				holder.tv.thumb=null;
				if (o.getFotografije().size() > 0) {
					holder.tv.thumb = BitmapFactory.decodeFile(picturePath+ o.getFotografije().get(0));
				}
					holder.tv.grad = grad;
					holder.tv.distance=distance;
					// Reset before the mustSee check for the same recycling reason.
					holder.tv.drawMustSee=false;
				
					lokacija = o.getAdresa();
				// Addresses keep up to 19 characters; those of 20 or more become the first 19 plus
				// "...".
				if(lokacija.length() > 19) {
					lokacija = lokacija.substring(0,19) + "...";
				}
					holder.tv.kat = lokacija;
				
				if(o.getMustSee().equalsIgnoreCase("1")){
					holder.tv.drawMustSee=true;
				}
				Glog.i(TAG, "pod id=" + o.getNaziv()+"   ####   "+o.getListaFotografija());	
		}
		return v;
	}
	
	static class ViewHolder {
		CNewsView tv;
	}
}
