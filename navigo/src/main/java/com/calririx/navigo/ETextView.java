/*
 * Draws a list row by hand instead of through TextView: the title in white bold text at a fixed
 * offset, and an arrow bitmap placed from the right edge at screen_width. Every offset and size is
 * multiplied by the display density held in scale, so the numbers are in dp. Callers assign title
 * and screen_width directly before the view is drawn.
 */
package com.calririx.navigo;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.widget.TextView;

class ETextView extends TextView {

	public Paint mPaint;
	public Paint mStroke;
	public Bitmap arrImg;
	public int screen_width;
	/**
	 * Field initializers run after the superclass constructor and before each constructor body, so
	 * scale is already set when setDefaults uses it.
	 */
	final float scale = getContext().getResources().getDisplayMetrics().density;
	public String title;
	private String appName;
	private SharedPreferences prefs;
	private Context mContext;

	public ETextView(Context context) {
		super(context);
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		mContext = context;
		setDefaults();
	}

	public ETextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		mContext = context;

		setDefaults();
	}

	public ETextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		mContext = context;

		setDefaults();
	}


	@Override
	protected void onDraw(Canvas canvas) {
		// super.onDraw is never called, so the text that TextView itself holds is not painted.
		mPaint.setColor(Color.WHITE);
		mPaint.setTypeface(Typeface.DEFAULT_BOLD);

		// A null title is drawn as the literal text "Null" instead of failing.
		if (title == null) {
			title = "Null";
		}
		int boxSize = (int) (screen_width / 4.5);

		// naziv
		mPaint.setTextSize(14 * scale);
		// At density 2 the text is 28 px, drawn at x 10 with its baseline at y 76. The arrow is
		// then placed at screen_width minus its width minus 25 dp: for a 720 px width and a 48 px
		// image, 720 - 48 - 50 = 622 px.
		canvas.drawText(title, 5 * scale, 38 * scale, mPaint);

		// strelica
		canvas.drawBitmap(arrImg, screen_width - arrImg.getWidth() - 25 * scale, 20 * scale, null);

	}

	private void setDefaults() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);

		// onDraw resets this to 14 dp before drawing any text.
		mPaint.setTextSize(16 * scale);

		mStroke = new Paint();
		mStroke.setAntiAlias(true);

		arrImg = BitmapFactory.decodeResource(getResources(), R.drawable.arr);

		appName = mContext.getResources().getString(R.string.app_name);

	}

}
