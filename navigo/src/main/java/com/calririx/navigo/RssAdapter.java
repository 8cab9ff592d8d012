/*
 * Fills list rows for Rss items, reusing inflated rss_row views through a ViewHolder kept in the
 * view's tag. getView hands each row's CRssView the item's name, cut to 22 characters, and a
 * thumbnail decoded from the picture folder named by R.string.picturePath plus the item's file
 * name. The screen width given to the constructor is copied to each new row view.
 */
package com.calririx.navigo;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Adapter for list of Rss items 
 *
 */
public class RssAdapter extends ArrayAdapter<Rss> {
	private List<Rss> items;
	private int screen_width;
	static class ViewHolder {
		CRssView tv;
	}

	private static String TAG = "RssAdapter";
	Context c;
	LayoutInflater vi;
	private String lokacija = "";
	public String picturePath;

	public RssAdapter(Context context, int textViewResourceId, List<Rss> items, int i) {
		super(context, textViewResourceId, items);
		this.items = items;
		screen_width = i;
		c = context;
		picturePath = context.getResources().getString(R.string.picturePath);
		vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;
		if (v == null) {
			holder = new ViewHolder();
			v = vi.inflate(R.layout.rss_row, null);
			holder.tv = (CRssView) v.findViewById(R.id.toptext2);
			// Set only when a row is first inflated, since the width is the same for every row.
			holder.tv.screen_width = screen_width;
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		final Rss o = items.get(position);
		if (o != null) {
			// A name over 22 characters keeps its first 22 plus "...": a 30-character name is
			// shown as 25 characters.
			if (o.getNaziv().length() > 22) {
				holder.tv.title = o.getNaziv().substring(0, 22) + "...";
			} else {
				holder.tv.title = o.getNaziv();
			}

			// Cleared first so a reused row without a picture does not keep the previous item's
			// thumbnail.
			holder.tv.thumb = null;
			if (!"".equals(o.getImeFotografije())) {
				// The file is decoded again on every getView call; BitmapFactory returns null when
				// the file is missing or unreadable.
				holder.tv.thumb = BitmapFactory.decodeFile(picturePath + o.getImeFotografije());
			}
			Glog.i(TAG, "pod id=" + o.getNaziv() + "   ####   " + o.getFotografija());
		}
		return v;

	}
}
