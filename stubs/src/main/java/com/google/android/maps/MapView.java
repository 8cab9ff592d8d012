// Stand-in for the Google Maps v1 add-on (com.google.android.maps), which a device supplies
// as a system library; Google's map renderer is not rebuilt here.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * The map, without tiles: a plain ground (light for the map, dark for satellite) with the overlays
 * drawn over it in list order. Points lie linearly around the centre, the world being 256 pixels
 * wide at zoom level 0. A tap goes to the overlays, the last added first.
 */
public class MapView extends View {

	private static final int MAP_GROUND = 0xFFF2EFE9;
	private static final int SATELLITE_GROUND = 0xFF3A4A36;

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 1;
	private boolean satellite;
	private float downX, downY;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** No zoom buttons are drawn. */
	public void setBuiltInZoomControls(boolean on) {
	}

	/**
	 * Fixed here; the add-on's maximum varies with the map mode and the place at the centre.
	 */
	public int getMaxZoomLevel() {
		return 21;
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	/** Street View coverage is not drawn. */
	public void setStreetView(boolean on) {
	}

	public void setSatellite(boolean on) {
		satellite = on;
		invalidate();
	}

	static double pixelsPerDegree(int zoom) {
		return 256 * Math.pow(2, zoom) / 360;
	}

	public Projection getProjection() {
		final double scale = pixelsPerDegree(zoom);
		final GeoPoint c = center;
		return new Projection() {
			public Point toPixels(GeoPoint in, Point out) {
				Point p = out == null ? new Point() : out;
				p.set((int) Math.round(getWidth() / 2.0 + (in.getLongitudeE6() - c.getLongitudeE6()) / 1E6 * scale),
						(int) Math.round(getHeight() / 2.0 - (in.getLatitudeE6() - c.getLatitudeE6()) / 1E6 * scale));
				return p;
			}
		};
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(satellite ? SATELLITE_GROUND : MAP_GROUND);
		for (Overlay o : new ArrayList<Overlay>(overlays)) {
			// Only a pass with shadow false is made here; the add-on draws every overlay in a
			// shadow pass first.
			o.draw(canvas, this, false, getDrawingTime());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// A drag never pans the map here, unlike the add-on; only a press that stays within the
		// touch slop becomes a tap.
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			downX = e.getX();
			downY = e.getY();
		} else if (e.getAction() == MotionEvent.ACTION_UP
				&& Math.hypot(e.getX() - downX, e.getY() - downY) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
			double scale = pixelsPerDegree(zoom);
			GeoPoint p = new GeoPoint((int) Math.round(center.getLatitudeE6() - (e.getY() - getHeight() / 2.0) / scale * 1E6),
					(int) Math.round(center.getLongitudeE6() + (e.getX() - getWidth() / 2.0) / scale * 1E6));
			for (int i = overlays.size() - 1; i >= 0; i--) {
				if (overlays.get(i).onTap(p, this)) {
					break;
				}
			}
		}
		return true;
	}
}
