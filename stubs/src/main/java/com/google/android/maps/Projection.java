// Stand-in for the Google Maps v1 add-on (com.google.android.maps), which a device supplies
// as a system library; Google's map renderer is not rebuilt here.
package com.google.android.maps;

import android.graphics.Point;

/** Turns map points into the view's pixels. */
public interface Projection {

	/** The pixel of the point, in out (or a new Point when out is null). */
	Point toPixels(GeoPoint in, Point out);
}
