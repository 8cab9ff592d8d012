/*
 * Fills list rows for Route items. Each row is inflated from single_row_route only when Android
 * has no view to reuse, with a ViewHolder kept in the view's tag to hold its RouteTextView.
 * getView copies the route's instructions, duration and distance into that view's public fields,
 * which its onDraw paints.
 */
package com.calririx.navigo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public class RouteAdapter extends ArrayAdapter<Route> {
	private List<Route> items;
	private static String TAG = "RouteAdapter";
	Context c;
	LayoutInflater vi;

	static class ViewHolder {
		RouteTextView tv;

	}

	public RouteAdapter(Context context, int textViewResourceId, List<Route> items) {
		super(context, textViewResourceId, items);
		this.items = items;
		c = context;
		vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;
		if (v == null) {
			v = vi.inflate(R.layout.single_row_route, null);
			holder = new ViewHolder();
			holder.tv = (RouteTextView) v.findViewById(R.id.routeInstructions);
			// Keeping the holder in the tag spares the findViewById lookup when this row comes
			// back as convertView.
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		final Route o = items.get(position);
		if (o != null) {

			holder.tv.instructions = o.getInstructions();
			holder.tv.duration = o.getDuration();
			holder.tv.distance = o.getDistance();

		}
		return v;

	}
}
