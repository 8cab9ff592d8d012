/*
 * Custom row view for a route step that paints its own two lines of text: the instructions in bold
 * black, and below them distance and duration in light grey. RouteAdapter sets the three public
 * string fields before the view is drawn; every constructor sets up both paints through
 * setDefaults.
 */
package com.calririx.navigo;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Row view of a Route: instructions, distance and duration
 *
 */
class RouteTextView extends TextView {
	public String instructions, duration, distance;
	public int screen_width;
	public Paint mPaint, mPaint2;
	public Boolean showCatName;
	/**
	 * Pixels per dp, used for text size and drawing positions.
	 */
	final float scale = getContext().getResources().getDisplayMetrics().density;
	private SharedPreferences prefs;

	public RouteTextView(Context context) {
		super(context);
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		setDefaults();
	}

	public RouteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		setDefaults();
	}

	public RouteTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		setDefaults();
	}

	/**
	 * Does not call the superclass, so text set through TextView itself is not shown; both lines
	 * start 15 dp from the left, with baselines at 15 dp and 40 dp, which at density 2 are 30 px
	 * and 80 px.
	 */
	protected void onDraw(Canvas canvas) {

		canvas.drawText(instructions, scale * 15, scale * 15, mPaint);
		// String concatenation writes "null" for a distance or duration that was never set.
		canvas.drawText(distance + ", " + duration, scale * 15, scale * 40, mPaint2);

	}

	private void setDefaults() {
		mPaint = new Paint();
		mPaint2 = new Paint();

		mPaint.setColor(Color.BLACK);
		// 15 dp text: at density 1.5 the size is 22.5 px.
		mPaint.setTextSize(15 * scale);
		mPaint.setTypeface(Typeface.DEFAULT_BOLD);

		mPaint2.setColor(Color.LTGRAY);
		mPaint2.setTextSize(15 * scale);
		mPaint2.setTypeface(Typeface.DEFAULT);
	}
}
