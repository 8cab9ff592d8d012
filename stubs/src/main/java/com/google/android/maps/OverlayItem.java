// Stand-in for the Google Maps v1 add-on (com.google.android.maps), which a device supplies
// as a system library; Google's map renderer is not rebuilt here.
package com.google.android.maps;

/** A marked point of an ItemizedOverlay. The title is not shown: no balloons are drawn. */
public class OverlayItem {

	private final GeoPoint point;
	private final String snippet;

	/**
	 * Title dropped here; the add-on keeps it for getTitle.
	 */
	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.snippet = snippet;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public String getSnippet() {
		return snippet;
	}
}
