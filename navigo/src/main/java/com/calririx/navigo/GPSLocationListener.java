/*
 * Turns each location fix into a broadcast with action LOCATION_UPDATE that carries latitude,
 * longitude and speed as double extras. It shows a short toast when the provider is turned off or
 * on and ignores status changes. The context given to the constructor sends the broadcasts and
 * shows the toasts.
 */
package com.calririx.navigo;

import android.content.Context;
import android.content.Intent;
import android.hardware.GeomagneticField;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.widget.Toast;

public class GPSLocationListener implements LocationListener {
	private Context context;
	public GeomagneticField geoField;

	public GPSLocationListener(Context context) {
		this.context = context;
	}

	@Override
	public void onLocationChanged(Location loc) {
		Intent intent = new Intent("LOCATION_UPDATE");
		
		intent.putExtra("LATITUDE", loc.getLatitude());
		intent.putExtra("LONGITUDE", loc.getLongitude());
		// The speed is cast so all three extras are doubles, and a receiver must read SPEED with
		// the double getter.
		intent.putExtra("SPEED", (double)loc.getSpeed());
		context.sendBroadcast(intent);

	}

	@Override
	public void onProviderDisabled(String provider) {
		Toast.makeText(context, "Gps Disabled", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onProviderEnabled(String provider) {
		Toast.makeText(context, "Gps Enabled", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
}
