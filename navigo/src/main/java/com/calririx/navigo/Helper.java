/*
 * Static helpers for the app. They check network state through ConnectivityManager, read the
 * screen size with a fallback for older platforms, and turn lowercase weather, wind or currency
 * codes into drawable IDs. They also compute distance and bearing from coordinates in degrees, and
 * decode encoded-polyline strings into GeoPoints. The methods keep no state and do not call one
 * another; the only shared state is the public isFirstStart flag.
 */
package com.calririx.navigo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.FloatMath;
import android.view.Display;

import com.google.android.maps.GeoPoint;

import java.util.List;

public class Helper {
    
    /**
     * Returns true only when the active network is of TYPE_MOBILE, whatever its generation. Wi-Fi,
     * any other type, no active network or a null ConnectivityManager all give false. It checks
     * the network's type, not whether it is connected.
     */
    public static boolean network3G(Context context) {
    	ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	boolean is3g = false;
    	if( connectivityManager != null ) {
    		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
    		if( activeNetInfo != null ) {
    			// network type is wifi
    			if( activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI )
    				is3g = false;
    			// network type is mobile (3G, 4G, EDGE, GPRS, UMTS..)
    			else if( activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE )
    				is3g = true;
    			}         
    	}        
    	return is3g;
    }
    
/**
 * Checks three sources in order and stops at the first whose isConnected() is true: the Wi-Fi
 * info, the mobile info, then the active network. getNetworkInfo gives null for a type the device
 * lacks, hence the null checks. The result is false only when none of the three is connected.
 */
public static boolean internetAvailable(Context context) {
        
        boolean result = false;
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService (Context.CONNECTIVITY_SERVICE);
        
        NetworkInfo networkInfoWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if(networkInfoWifi != null) {
            if(networkInfoWifi.isConnected()) {
                result = true;
            }
        }
        
        if(!result) {
            NetworkInfo networkInfoMobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if(networkInfoMobile != null) {
                if(networkInfoMobile.isConnected()) {
                    result = true;
                }
            }
        }
        
        if(!result) {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null) { // connected to the internet
                if (activeNetwork.isConnected()) {
                    result = true;
                }
                else {
                    result = false;
                }
            }
            else {
                result = false;
            }
        }
        
        return result;
    }
    
    /**
     * Process-wide flag that any class can read or clear. It starts true in each new process and
     * is not saved.
     */
    public static boolean isFirstStart = true;
    
    /**
     * Display.getSize is missing on older platforms, where calling it throws NoSuchMethodError, so
     * the catch fills the Point from getWidth and getHeight. The annotations silence the lint
     * warnings for the newer and the deprecated calls.
     */
    @SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
    public static Point getDisplaySize(Display display) {
        Point p = new Point();
        try {
            display.getSize(p);
        } catch (NoSuchMethodError e) {
            // compatibility: get screen dimensions
            p.x = display.getWidth();
            p.y = display.getHeight();
        }
        return p;
    }
    
    /**
     * isNight picks the night drawables, which draw a moon where the day ones draw a sun, so "sun"
     * maps to a moon image. isBigPic picks the b-prefixed large variants. Names match whole and
     * case-insensitively, so at most one test per table succeeds; for example ("SnowSun", true,
     * false) gives R.drawable.bsnowsun. A null name throws NullPointerException at the first
     * equalsIgnoreCase.
     */
    public static int getForecatResourceByName(String imeResursa, boolean isBigPic, boolean isNight) {
    	int resourceID = 0;
    	if(isNight == true) {
    		if(isBigPic == false) {
    			if(imeResursa.equalsIgnoreCase("lightcloud")) {resourceID = R.drawable.lightcloud_night;}
    			if(imeResursa.equalsIgnoreCase("lightrain")) {resourceID = R.drawable.lightrain_night;}
    			if(imeResursa.equalsIgnoreCase("lightrainsun")) {resourceID = R.drawable.lightrainmoon_night;}
    			if(imeResursa.equalsIgnoreCase("lightrainthundersun")) {resourceID = R.drawable.lightrainthundermoon_night;}
    			if(imeResursa.equalsIgnoreCase("partlycloud")) {resourceID = R.drawable.partlycloud_night;}
    			if(imeResursa.equalsIgnoreCase("rain")) {resourceID = R.drawable.rain_night;}
    			if(imeResursa.equalsIgnoreCase("rainthunder")) {resourceID = R.drawable.rainthunder_night;}
    			if(imeResursa.equalsIgnoreCase("sleet")) {resourceID = R.drawable.sleet_night;}
    			if(imeResursa.equalsIgnoreCase("sleetsun")) {resourceID = R.drawable.sleetmoon_night;}
    			if(imeResursa.equalsIgnoreCase("snow")) {resourceID = R.drawable.snow_night;}
    			if(imeResursa.equalsIgnoreCase("snowsun")) {resourceID = R.drawable.snowmoon_night;}
    			if(imeResursa.equalsIgnoreCase("snowthunder")) {resourceID = R.drawable.snowthunder_night;}
    			if(imeResursa.equalsIgnoreCase("sun")) {resourceID = R.drawable.moon_night;}
    			if(imeResursa.equalsIgnoreCase("cloud")) {resourceID = R.drawable.cloud_night;}
    			    			
    		}
    		else {
    			if(imeResursa.equalsIgnoreCase("lightcloud")) {resourceID = R.drawable.blightcloudmoon_night;}
    			if(imeResursa.equalsIgnoreCase("lightrain")) {resourceID = R.drawable.blightrain_night;}
    			if(imeResursa.equalsIgnoreCase("lightrainsun")) {resourceID = R.drawable.blightrainmoon_night;}
    			if(imeResursa.equalsIgnoreCase("lightrainthundersun")) {resourceID = R.drawable.blightrainthundermoon_night;}
    			if(imeResursa.equalsIgnoreCase("partlycloud")) {resourceID = R.drawable.bpartlycloudmoon_night;}
    			if(imeResursa.equalsIgnoreCase("rain")) {resourceID = R.drawable.brain_night;}
    			if(imeResursa.equalsIgnoreCase("rainthunder")) {resourceID = R.drawable.brainthunder_night;}
    			if(imeResursa.equalsIgnoreCase("sleet")) {resourceID = R.drawable.bsleet_night;}
    			if(imeResursa.equalsIgnoreCase("sleetsun")) {resourceID = R.drawable.bsleetmoon_night;}
    			if(imeResursa.equalsIgnoreCase("snow")) {resourceID = R.drawable.bsnow_night;}
    			if(imeResursa.equalsIgnoreCase("snowsun")) {resourceID = R.drawable.bsnowmoon_night;}
    			if(imeResursa.equalsIgnoreCase("snowthunder")) {resourceID = R.drawable.bsnowthunder_night;}
    			if(imeResursa.equalsIgnoreCase("sun")) {resourceID = R.drawable.bmoon_night;}
    			if(imeResursa.equalsIgnoreCase("cloud")) {resourceID = R.drawable.bcloud_night;}
    			    			
    		}
    	}
    	else {
    		if(isBigPic == false) {
    			if(imeResursa.equalsIgnoreCase("lightcloud")) {resourceID = R.drawable.lightcloud;}
    			if(imeResursa.equalsIgnoreCase("lightrain")) {resourceID = R.drawable.lightrain;}
    			if(imeResursa.equalsIgnoreCase("lightrainsun")) {resourceID = R.drawable.lightrainsun;}
    			if(imeResursa.equalsIgnoreCase("lightrainthundersun")) {resourceID = R.drawable.lightrainthundersun;}
    			if(imeResursa.equalsIgnoreCase("partlycloud")) {resourceID = R.drawable.partlycloud;}
    			if(imeResursa.equalsIgnoreCase("rain")) {resourceID = R.drawable.rain;}
    			if(imeResursa.equalsIgnoreCase("rainthunder")) {resourceID = R.drawable.rainthunder;}
    			if(imeResursa.equalsIgnoreCase("sleet")) {resourceID = R.drawable.sleet;}
    			if(imeResursa.equalsIgnoreCase("sleetsun")) {resourceID = R.drawable.sleetsun;}
    			if(imeResursa.equalsIgnoreCase("snow")) {resourceID = R.drawable.snow;}
    			if(imeResursa.equalsIgnoreCase("snowsun")) {resourceID = R.drawable.snowsun;}
    			if(imeResursa.equalsIgnoreCase("snowthunder")) {resourceID = R.drawable.snowthunder;}
    			if(imeResursa.equalsIgnoreCase("sun")) {resourceID = R.drawable.sun;}
    			if(imeResursa.equalsIgnoreCase("cloud")) {resourceID = R.drawable.cloud;}
    			    			
    		}
    		else {
    			if(imeResursa.equalsIgnoreCase("lightcloud")) {resourceID = R.drawable.blightcloud;}
    			if(imeResursa.equalsIgnoreCase("lightrain")) {resourceID = R.drawable.blightrain;}
    			if(imeResursa.equalsIgnoreCase("lightrainsun")) {resourceID = R.drawable.blightrainsun;}
    			if(imeResursa.equalsIgnoreCase("lightrainthundersun")) {resourceID = R.drawable.blightrainthundersun;}
    			if(imeResursa.equalsIgnoreCase("partlycloud")) {resourceID = R.drawable.bpartlycloud;}
    			if(imeResursa.equalsIgnoreCase("rain")) {resourceID = R.drawable.brain;}
    			if(imeResursa.equalsIgnoreCase("rainthunder")) {resourceID = R.drawable.brainthunder;}
    			if(imeResursa.equalsIgnoreCase("sleet")) {resourceID = R.drawable.bsleet;}
    			if(imeResursa.equalsIgnoreCase("sleetsun")) {resourceID = R.drawable.bsleetsun;}
    			if(imeResursa.equalsIgnoreCase("snow")) {resourceID = R.drawable.bsnow;}
    			if(imeResursa.equalsIgnoreCase("snowsun")) {resourceID = R.drawable.bsnowsun;}
    			if(imeResursa.equalsIgnoreCase("snowthunder")) {resourceID = R.drawable.bsnowthunder;}
    			if(imeResursa.equalsIgnoreCase("sun")) {resourceID = R.drawable.bsun;}
    			if(imeResursa.equalsIgnoreCase("cloud")) {resourceID = R.drawable.bcloud;}
    			    			
    		}
    	}
    	
        // Zero stands for "no match", since resource IDs are never zero. An unknown name such as
        // "fog" gets the generic icon and is logged.
        if(resourceID == 0) {
            resourceID = R.drawable.weather_unknown;
            Glog.i("Forecast - Helper", "Vrijeme je: "+imeResursa);
        }
        
        return resourceID;
    }
    
    /**
     * Matches only the eight compass codes, case-insensitively, so "NE" gives R.drawable.wind_ne.
     * "nne" or an empty string falls back to weather_unknown without logging.
     */
    public static int getWindResourceByName(String imeResursa) {
        int resourceID = 0;
        if(imeResursa.equalsIgnoreCase("nw")) {resourceID = R.drawable.wind_nw;}
        if(imeResursa.equalsIgnoreCase("n")) {resourceID = R.drawable.wind_n;}
        if(imeResursa.equalsIgnoreCase("ne")) {resourceID = R.drawable.wind_ne;}
        if(imeResursa.equalsIgnoreCase("e")) {resourceID = R.drawable.wind_e;}
        if(imeResursa.equalsIgnoreCase("se")) {resourceID = R.drawable.wind_se;}
        if(imeResursa.equalsIgnoreCase("s")) {resourceID = R.drawable.wind_s;}
        if(imeResursa.equalsIgnoreCase("sw")) {resourceID = R.drawable.wind_sw;}
        if(imeResursa.equalsIgnoreCase("w")) {resourceID = R.drawable.wind_w;}
        
        if(resourceID == 0) {resourceID = R.drawable.weather_unknown;}
        
        return resourceID;
    }
    
    /**
     * "bam" is the one code whose drawable has a different name (R.drawable.bih). Unknown codes
     * reuse the weather_unknown icon.
     */
    public static int getCurrencyFlagResourceByName(String imeResursa) {
        int resourceID = 0;
        if(imeResursa.equalsIgnoreCase("pln")) {resourceID = R.drawable.pln;}
        if(imeResursa.equalsIgnoreCase("gbp")) {resourceID = R.drawable.gbp;}
        if(imeResursa.equalsIgnoreCase("chf")) {resourceID = R.drawable.chf;}
        if(imeResursa.equalsIgnoreCase("usd")) {resourceID = R.drawable.usd;}
        if(imeResursa.equalsIgnoreCase("sek")) {resourceID = R.drawable.sek;}
        if(imeResursa.equalsIgnoreCase("huf")) {resourceID = R.drawable.huf;}
        if(imeResursa.equalsIgnoreCase("dkk")) {resourceID = R.drawable.dkk;}
        if(imeResursa.equalsIgnoreCase("czk")) {resourceID = R.drawable.czk;}
        if(imeResursa.equalsIgnoreCase("nok")) {resourceID = R.drawable.nok;}
        if(imeResursa.equalsIgnoreCase("jpy")) {resourceID = R.drawable.jpy;}
        if(imeResursa.equalsIgnoreCase("aud")) {resourceID = R.drawable.aud;}
        if(imeResursa.equalsIgnoreCase("cad")) {resourceID = R.drawable.cad;}
        if(imeResursa.equalsIgnoreCase("eur")) {resourceID = R.drawable.eur;}
        if(imeResursa.equalsIgnoreCase("bam")) {resourceID = R.drawable.bih;}
        
        if(resourceID == 0) {resourceID = R.drawable.weather_unknown;}
        
        return resourceID;
    }
    
    /**
     * Distance by the spherical law of cosines. Each point becomes the unit vector (cos lat·cos
     * lng, cos lat·sin lng, sin lat), and t1 + t2 + t3 is the dot product of the two vectors,
     * which is the cosine of the central angle.
     */
    public static Float gps2KmOLD(float lat_a, float lng_a, float lat_b, float lng_b) {
        float pk = (float) (180/3.14159);
        
        float a1 = lat_a / pk;
        float a2 = lng_a / pk;
        float b1 = lat_b / pk;
        float b2 = lng_b / pk;
        
        float t1 = FloatMath.cos(a1)*FloatMath.cos(a2)*FloatMath.cos(b1)*FloatMath.cos(b2);
        float t2 = FloatMath.cos(a1)*FloatMath.sin(a2)*FloatMath.cos(b1)*FloatMath.sin(b2);
        float t3 = FloatMath.sin(a1)*FloatMath.sin(b1);
        // Float rounding can push the sum just above 1, where Math.acos returns NaN. Clamping
        // keeps identical points at 0.
        double tt = Math.acos(Math.min(1, t1 + t2 + t3));
        return (float) (6366000*tt/1000);
        
    }
    
    /**
     * Haversine distance on a sphere of 6371 km, computed in double. Example: from (45, 16) to
     * (46, 16), dLat = 0.017453 rad, a = sin²(0.0087266) ≈ 0.0000762 and c ≈ 0.017453, so d ≈
     * 111.2 km.
     */
    public static float gps2Km(float lat_a, float lng_a, float lat_b, float lng_b) {
        final double R = 6371; // Radius of the earth in km
        
        double dLat = Math.toRadians(lat_b-lat_a);  // deg2rad below
        double dLon = Math.toRadians(lng_b-lng_a); 
        double a = 
          Math.sin(dLat/2) * Math.sin(dLat/2) +
          Math.cos(Math.toRadians(lat_a)) * Math.cos(Math.toRadians(lat_b)) * 
          Math.sin(dLon/2) * Math.sin(dLon/2); 
        // Equals 2·asin(√a) but stays accurate as a nears 0 or 1.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a)); 
        double d = R * c; // Distance in km
        return (float) d;
    }
    
   
    
    /**
     * Result is in −180 to 180 as atan2 returns it. For example, (0, 0) to (0, 10) gives x = sin
     * 10°, y = 0, so the bearing is 90.
     */
    public static float gpsBearingOLD2(float lat_a, float lng_a, float lat_b, float lng_b) {
         double dLat = Math.toRadians(lat_b - lat_a);
         double dLon = Math.toRadians(lng_b - lng_a);
         
         double x = Math.sin(dLon)*Math.cos(Math.toRadians(lat_b));
         double y = Math.cos(Math.toRadians(lat_a))*Math.sin(Math.toRadians(lat_b)) - Math.sin(Math.toRadians(lat_a))*Math.cos(Math.toRadians(lat_b))*Math.cos(dLon);
         
         // x is the east component and y the north one, so the angle is clockwise from north
         double bearing = Math.atan2(x, y);

         bearing = Math.toDegrees(bearing);
         

         return (float) bearing;
    }
    
    public static float gpsBearingOLD(float lat_a, float lng_a, float lat_b, float lng_b) {
        float longDiff= lng_b-lng_a;
        double y= Math.sin(longDiff)*Math.cos(lat_b);
        double x= Math.cos(lat_a)*Math.sin(lat_b)-Math.sin(lat_a)*Math.cos(lat_b)*Math.cos(longDiff);

        // % and * have equal precedence and group left to right, so the degrees are taken modulo 2
        // and then multiplied by Math.PI.
        return (float) (Math.toDegrees(Math.atan2(y, x))%2*Math.PI);
    }
    
    /**
     * Angle of the vector from (x1, y1) to (x2, y2), counterclockwise from the positive x axis, in
     * [0, 360). atan covers only −90 to 90, so a negative x adds 180 and a still-negative angle
     * adds 360. For example, toward (−1, 1) the angle is −45 + 180 = 135, and toward (1, −1) it is
     * −45 + 360 = 315.
     */
    public static float gpsBearing(float x1, float y1, float x2, float y2) {
    float x = x2 - x1;
    float yComponent = y2 - y1;
    float result;
    // A vertical vector would divide by zero, so it is handled apart: upward gives 90, and
    // downward or zero length gives 270.
    if (x == 0) {
        if (yComponent > 0){
            result = 90;
        } else {
            result = 270;
        }
    } else {
        result = (float) (Math.atan(yComponent/x)*180/Math.PI);
    }
    
    if (x < 0){
        result += 180;
    }
    if ( result < 0){
        result += 360;
    }
    return result;
}
    
    /**
     * Appends decoded points to poly without clearing it first. Each coordinate is a delta from
     * the previous one, stored as 5-bit groups, low bits first. Each group is offset by 63 into a
     * printable character, and 0x20 is set on every group but the last. lat and lng therefore
     * accumulate in units of 1e-5 degree.
     */
    public static void decodePoly(String encoded, List<GeoPoint> poly) {
        int len = encoded.length();
        int index = 0;
        int lat = 0;
        int lng = 0;

        // Runs while two or more characters remain. A string cut off inside a value makes charAt
        // throw StringIndexOutOfBoundsException.
        while (index < len-1) {
            int b;
            int shift = 0;
            int result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            
            // The low bit marks a negative value stored inverted. For example, 'A' (65) gives b =
            // 2, which is even, so the delta is +1. '@' (64) gives 1, which is odd, so ~0 = −1.
            int dlat = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
            lat += dlat;

            shift = 0;
            result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dlng = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
            lng += dlng;

            // Converts from 1e-5 degree to the microdegrees GeoPoint takes, so lat 4550000 (45.5°)
            // becomes 45500000.
            GeoPoint p = new GeoPoint((int) ((((double) lat / 1E5)) * 1E6),
                    (int) ((((double) lng / 1E5)) * 1E6));
            poly.add(p);
        }
    }
}
