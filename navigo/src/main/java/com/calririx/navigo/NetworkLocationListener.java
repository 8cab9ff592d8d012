/*
 * Turns each location fix into a LOCATION_UPDATE broadcast, sent through the context given at
 * construction. Latitude, longitude and speed go out as double extras, with speed widened from a
 * float. Enabling or disabling the provider shows a short toast, and status changes are ignored.
 */
package com.calririx.navigo;

import android.content.Context;
import android.content.Intent;
import android.hardware.GeomagneticField;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.widget.Toast;

public class NetworkLocationListener implements LocationListener {
	private Context c;
	public GeomagneticField geoField;
	
			
	public NetworkLocationListener(Context c) {
		this.c=c;
	}
	
	@Override
	public void onLocationChanged(Location loc) {
		Intent i = new Intent("LOCATION_UPDATE");
	    i.putExtra("LATITUDE", loc.getLatitude());
	    i.putExtra("LONGITUDE", loc.getLongitude());
	    i.putExtra("SPEED",(double)loc.getSpeed());
	    c.sendBroadcast(i);
	}

	@Override
	public void onProviderDisabled(String provider) {
		
		Toast.makeText(c, "Network Disabled", Toast.LENGTH_SHORT).show();
		
	}
	
	@Override
	public void onProviderEnabled(String provider) {
		
		Toast.makeText(c, "Network Enabled", Toast.LENGTH_SHORT).show();
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
	
}
