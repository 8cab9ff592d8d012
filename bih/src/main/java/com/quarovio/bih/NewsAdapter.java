/*
 * Binds a list of Poi objects to rows that each hold one CNewsView. getView reuses a row when one
 * is passed back, keeping its CNewsView in a ViewHolder tag. It then fills the view from the Poi
 * at that position: shortened name and address, the fax value as grad, distance, first photo and a
 * must-see flag. showCatName and screen_width come from the constructor and are set once per row.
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

public class NewsAdapter extends ArrayAdapter<Poi> {

	private static String TAG = "NewsAdapter";
	
	private List<Poi> items;
    public String picturePath;
	Context c;
	private Boolean _showCatName;
	private String lokacija = "";
	private int screen_width;
	
	public NewsAdapter(Context context, int textViewResourceId, List<Poi> items, Float latitude, Float longitude, boolean showOnlyMustSee, boolean showCatName, int screen_width) {
		super(context, textViewResourceId, items);
		_showCatName = showCatName;
		this.items = items;
		this.screen_width = screen_width;
		this.c = context;
		picturePath = c.getResources().getString(R.string.picturePath);
		vi = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	static class ViewHolder {
		CNewsView tv;
	}
	
	LayoutInflater vi;
	
	
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = vi.inflate(R.layout.news_row, null);
			holder.tv = (CNewsView) convertView.findViewById(R.id.toptext2);
			// Set only when a row is first inflated, because these values are the same for every
			// row.
			holder.tv.showCatName = _showCatName;
			holder.tv.screen_width = screen_width;
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Poi o = items.get(position);
		if (o != null) {
			
			
			// Names longer than 22 characters are cut to 22 plus "...", so a 30-character name
			// shows as 25 characters.
			if (o.getNaziv().length() > 22) {
				holder.tv.title = o.getNaziv().substring(0, 22) + "...";
			} else {
				holder.tv.title = o.getNaziv();

			}
			

			Float distance = o.getDistance();
			
	
			String grad = "";
			// grad stays an empty string when getFax returns null.
			if (o.getFax() != null) {
				grad = o.getFax();
			}
			
			// load image

			holder.tv.thumb = null;
			

			if (o.getFotografije().size() > 0) {
				// Decodes the file at picturePath plus the first photo name on every bind, on the
				// UI thread; decodeFile returns null if the file cannot be read.
				holder.tv.thumb = BitmapFactory.decodeFile(picturePath + o.getFotografije().get(0));
			}

			
			holder.tv.grad = grad;
			holder.tv.distance = distance;
			holder.tv.drawMustSee = false;
			
			lokacija = o.getAdresa();
			
			// Addresses longer than 19 characters are cut to 19 plus "...".
			if (lokacija.length() > 19) {
				lokacija = lokacija.substring(0, 19) + "...";
			}
			
			holder.tv.kat = lokacija;
			
			// drawMustSee was reset to false above, so only the value "1", in any case, sets it.
			if (o.getMustSee().equalsIgnoreCase("1"))
				holder.tv.drawMustSee = true;
			
			
			Glog.i(TAG, "pod id=" + o.getNaziv() + "   ####   " + o.getListaFotografija());

	
		}

		return convertView;

	}
}
