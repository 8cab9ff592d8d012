// Stand-in for the Google Maps v1 add-on (com.google.android.maps), which a device supplies
// as a system library; Google's map renderer is not rebuilt here.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/** A layer of items, each drawn with the marker at its point; a tap on a marker picks its item. */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final Drawable marker;
	private final List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		marker = defaultMarker;
	}

	/** Bounds the marker so that its bottom centre stands on the point. */
	protected static Drawable boundCenterBottom(Drawable d) {
		int w = d.getIntrinsicWidth();
		d.setBounds(-w / 2, -d.getIntrinsicHeight(), w - w / 2, 0);
		return d;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/** Takes the items from createItem, once the subclass has them. */
	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++) {
			items.add(createItem(i));
		}
	}

	/**
	 * The shadow flag is ignored here, so every pass draws the markers; the add-on draws a
	 * flattened shadow on the shadow pass instead.
	 */
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		Point at = new Point();
		for (Item item : items) {
			mapView.getProjection().toPixels(item.getPoint(), at);
			canvas.save();
			canvas.translate(at.x, at.y);
			marker.draw(canvas);
			canvas.restore();
		}
	}

	/** Of the markers under the tap, the one whose middle is nearest to it takes it. */
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		Point tap = mapView.getProjection().toPixels(p, null);
		Point at = new Point();
		int hit = -1;
		double nearest = Double.MAX_VALUE;
		for (int i = 0; i < items.size(); i++) {
			mapView.getProjection().toPixels(items.get(i).getPoint(), at);
			int x = tap.x - at.x, y = tap.y - at.y;
			double d = Math.hypot(x - marker.getBounds().exactCenterX(), y - marker.getBounds().exactCenterY());
			if (marker.getBounds().contains(x, y) && d < nearest) {
				hit = i;
				nearest = d;
			}
		}
		return hit >= 0 && onTap(hit);
	}

	/** A tap on the item at index; true when it was handled. */
	protected boolean onTap(int index) {
		return false;
	}
}
