/*
 * Feeds an array of strings into a list whose rows are ETextView instances, reusing row views
 * through a ViewHolder kept in each view's tag. A new row is inflated only when the list has no
 * view to recycle, and screen_width is set on it once so the arrow can be placed.
 */
package com.calririx.navigo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

public class EventAdapter extends ArrayAdapter<String> {

	private int screen_width;

	Context c; 
	private String[] items;
	private static String TAG = "EventAdapter";
	LayoutInflater vi;

	public EventAdapter(Context context, int textViewResourceId,
			String[] items, int screen_width) {
		super(context, textViewResourceId, items);
		this.items = items;
		this.screen_width = screen_width;
		c = context;
		vi = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = vi.inflate(R.layout.event_single_row, null);
			holder.tv = (ETextView) convertView.findViewById(R.id.toptext2);
			holder.tv.screen_width = screen_width;

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A null item leaves a recycled row showing the title it had before.
		String o = items[position];

		if (o != null) {
			holder.tv.title = o;
			Glog.i(TAG, "pod id=" + o);
		}

		return convertView;
	}

	/**
	 * Caches the ETextView lookup so findViewById runs once per inflated row.
	 */
	static class ViewHolder {
		ETextView tv;
	}
}
