/*
 * Keeps the POI markers of a Google Maps overlay in a list and opens a POI's detail when a marker
 * is tapped. The base class reads items only through size and createItem, so the list is the
 * single store of markers.
 */
package com.calririx.navigo;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * The POI markers on the map. Each item's snippet is its POI id; a tap on a marker opens that
 * POI's detail.
 */
public class HelloItemizedOverlay extends ItemizedOverlay<OverlayItem> {

	private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
	private Context mContext;

	public HelloItemizedOverlay(Drawable defaultMarker, Context context) {
		// boundCenterBottom sets the marker's bounds so its bottom centre sits on the map point.
		super(boundCenterBottom(defaultMarker));
		mContext = context;
	}

	public void addOverlay(OverlayItem overlay) {
		mOverlays.add(overlay);
		// populate makes the base class read size and createItem again; without it a new marker
		// would not show.
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mOverlays.get(i);
	}

	@Override
	public int size() {
		return mOverlays.size();
	}

	@Override
	protected boolean onTap(int index) {
		Intent i = new Intent();
		i.setClassName(mContext, "com.calririx.navigo.PoiDetail");
		// The item's snippet is passed on as POI_ID, and the target class is named by string.
		i.putExtra("POI_ID", mOverlays.get(index).getSnippet());
		mContext.startActivity(i);
		// Returning true marks the tap as handled.
		return true;
	}
}
