// Stand-in for the Google Maps v1 add-on (com.google.android.maps), which a device supplies
// as a system library; Google's map renderer is not rebuilt here.
package com.google.android.maps;

import android.graphics.Canvas;

/** A layer drawn over the map, which may take taps. */
public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** Draws through the three-argument form; false: no further frame is asked for. */
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		draw(canvas, mapView, shadow);
		return false;
	}

	/** A tap at p; true when this layer took it. */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
