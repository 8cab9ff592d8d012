// Stand-in for the Google Maps v1 add-on (com.google.android.maps), which a device supplies
// as a system library; Google's map renderer is not rebuilt here.
package com.google.android.maps;

/** Moves and zooms its MapView. */
public class MapController {

	private final MapView map;

	MapController(MapView map) {
		this.map = map;
	}

	public void setCenter(GeoPoint point) {
		map.center = point;
		map.invalidate();
	}

	/** Moves to the point at once (no animation). */
	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	/** Sets the zoom level, kept within 1 and the map's maximum; returns the level set. */
	public int setZoom(int level) {
		map.zoom = Math.max(1, Math.min(level, map.getMaxZoomLevel()));
		map.invalidate();
		return map.zoom;
	}

	/** Zooms to the closest level at which the span (micro-degrees) fits the view. */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		double pixelsPerDegree = Math.min(map.getWidth() / (lonSpanE6 / 1E6), map.getHeight() / (latSpanE6 / 1E6));
		setZoom((int) Math.floor(Math.log(pixelsPerDegree / MapView.pixelsPerDegree(0)) / Math.log(2)));
	}
}
