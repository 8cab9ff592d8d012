package com.calririx.navigo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

import java.util.List;

/**
 * Using map overlay, we can draw different layers on top of the Google map
 */
public class RouteOverlay2 extends Overlay {
	private List<GeoPoint> gps;

	/**
	 * Only mode 2 draws anything. A defaultColor of 999 means no colour was given and draws blue.
	 */
	private int mRadius = 6, defaultColor, mode = 0;
	private String text = "";
	private Bitmap img = null;

	/**
	 * Different color can be set. Otherwise, default is BLUE
	 */
	public RouteOverlay2(List<GeoPoint> gp, int m, int dc) {
		gps = gp;
		mode = m;
		defaultColor = dc;
	}

	/**
	 * Default color is BLUE
	 */
	public RouteOverlay2(List<GeoPoint> gp, int m) {
		gps = gp;
		mode = m;
		// 999 is the value draw checks to fall back to blue. A caller passing 999 as a real colour
		// also gets blue.
		defaultColor = 999;// default

	}

	public void setText(String t) {
		text = t;
	}

	public void setBitmap(Bitmap b) {
		img = b;
	}

	public int getMode() {
		return mode;
	}

	@Override
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		Projection projection = mapView.getProjection();
		// Lines are drawn only in the non-shadow pass, so each segment appears once per frame.
		if (shadow == false) {
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			if (mode == 2) {
				if (defaultColor == 999) {
					paint.setColor(Color.BLUE);
				} else {
					paint.setColor(defaultColor);
				}
				paint.setStrokeWidth(5);

				// Draws size-1 segments between neighbours. For example, 4 points give 3 lines,
				// and 0 or 1 point draws nothing.
				for (int i = 0; i < gps.size(); i++) {
					// connect each point with the next one
					if (i < (gps.size() - 1)) {
						Point point = new Point();
						// Points are projected on every draw, so the lines follow panning and
						// zooming.
						projection.toPixels(gps.get(i), point);
						Point point2 = new Point();
						projection.toPixels(gps.get(i + 1), point2);

						canvas.drawLine(point.x, point.y, point2.x, point2.y, paint);
					}
				}
			}

		}

		return super.draw(canvas, mapView, shadow, when);
	}

}
