// Stand-in for the Google Maps v1 add-on (com.google.android.maps), which a device supplies
// as a system library; Google's map renderer is not rebuilt here.
package com.google.android.maps;

import android.app.Activity;

/** The activity that shows a MapView. */
public abstract class MapActivity extends Activity {

	/** Whether the activity shows a route (the service's terms ask it to be said). */
	protected abstract boolean isRouteDisplayed();
}
