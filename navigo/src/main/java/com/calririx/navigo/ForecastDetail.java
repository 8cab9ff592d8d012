/*
 * Paints one weather record from w onto a TextView: a large bold temperature, a condition icon and
 * a wind-direction icon at the right edge, then label/value rows for pressure, humidity, wind and
 * precipitation. Horizontal positions come from the width of the Display held in d, not from the
 * view's own width. Both icons are decoded on the first qualifying draw and cached in thumb and
 * thumbWind, so later changes to w's symbol or wind direction do not change them unless those
 * fields are reset to null. The day or night icon variant follows the device clock at draw time.
 */
package com.calririx.navigo;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.Display;
import android.widget.TextView;

import java.util.Date;

class ForecastDetail  extends TextView{
	public Bitmap thumb;
	public Bitmap thumbWind;
	public Paint mPaint;
	public Weather w; 
	/**
	 * Screen density multiplier applied to every size and vertical offset below; with density 2.0
	 * the 44-unit temperature text is drawn at 88 px.
	 */
	final float scale = getContext().getResources().getDisplayMetrics().density;
	public Display d;
	private SharedPreferences prefs;
	private float ratio;
	
	
	 public ForecastDetail(Context context) {
		 super(context);
		 prefs = PreferenceManager.getDefaultSharedPreferences(context);
		 setDefaults();
	}
	 
	 public ForecastDetail(Context context, AttributeSet attrs) {
		 super(context, attrs);
		 prefs = PreferenceManager.getDefaultSharedPreferences(context);
		 setDefaults();
	 }
	 
	 public ForecastDetail(Context context, AttributeSet attrs, int defStyle) {
		 super(context, attrs, defStyle);
		 prefs = PreferenceManager.getDefaultSharedPreferences(context);
		 setDefaults();
	 }
		
	@Override
	protected void onDraw(Canvas canvas){
		// setDefaults puts an empty Weather in w, so nothing custom is drawn until that record has
		// a symbol.
		if(this.w != null && this.w.getSymbol() != null){
			if(this.d != null){
				this.ratio = (float) d.getHeight() / d.getWidth();
			}
			
			mPaint.setColor(Color.WHITE);
			mPaint.setTypeface(Typeface.DEFAULT_BOLD);
			mPaint.setTextSize((float) 44 * scale);
			mPaint.setTextAlign(Align.RIGHT);
			// Right-aligned, so the temperature ends at half the display width plus 40 px; a 480
			// px wide display puts its right edge at x = 280.
			canvas.drawText(this.w.getTemperature()+" c", d.getWidth()/2+40, 60*scale , mPaint);
			Date temphour = new Date();
			int hour = temphour.getHours();
			boolean isNight;
			// Only hours 7 through 19 count as day; 6:59 is still night, and 20:00 becomes night
			// again.
			if (hour < 20 && hour > 6){
				isNight = false;
			} else {
				isNight = true;
			}
			
			
			// The null checks keep the decoded bitmaps across redraws, so decoding happens only
			// once per view.
			if(thumb == null)
				thumb = BitmapFactory.decodeResource(getResources() , Helper.getForecatResourceByName(w.getSymbol(), true, isNight));
			if(thumbWind == null)
				thumbWind = BitmapFactory.decodeResource(getResources() , Helper.getWindResourceByName(w.getWindDirection()));
			
			/** Draw the icons at 80% of their size */
		    int thumbWidth_r = (int) (0.8 * thumb.getWidth());
		    // Each icon is scaled to 80 percent, truncated; a 100 x 100 px icon is drawn at 80 x
		    // 80.
		    int thumbHeight_r = (int) (0.8 * thumb.getHeight());
		    int thumbWindWidth_r = (int) (0.8 * thumbWind.getWidth());
		    int thumbWindHeight_r = (int) (0.8 * thumbWind.getHeight());
		
			/** Creating a rect object needed to draw a bitmap */		    
		    Rect dst = new Rect(d.getWidth() - thumbWidth_r - 20, 0, d.getWidth() - thumbWidth_r + thumbWidth_r - 20, thumbHeight_r);
		    // The condition icon sits at the top, its right edge 20 px in from the display edge;
		    // width 480 with an 80 px icon gives left 380 and right 460. A null source rect scales
		    // the whole bitmap into dst.
		    canvas.drawBitmap(thumb, null, dst, null);
		    // The wind icon starts 10 px below the condition icon, and its right edge is one
		    // scaled icon width in from the display edge; width 480 with a 40 px icon gives 400 to
		    // 440.
		    Rect dstWind = new Rect(d.getWidth() - thumbWindWidth_r - thumbWindWidth_r,  thumbHeight_r + 10, d.getWidth() - thumbWindWidth_r - thumbWindWidth_r + thumbWindWidth_r, thumbHeight_r + 10 + thumbWindHeight_r);
		    canvas.drawBitmap(thumbWind, null, dstWind, null);		    
		    
		    // Each row draws its label left-aligned at 20 dp and its value right-aligned on the
		    // temperature's x. Baselines step 20 dp apart, from 90 to 150.
		    mPaint.setTextSize((float) 14 * scale);
		    mPaint.setTypeface(Typeface.DEFAULT);
		    mPaint.setTextAlign(Align.LEFT);
		    canvas.drawText(getResources().getString(R.string.forecast_Pressure)+":", 20*scale, 90*scale, mPaint);
		    mPaint.setTextAlign(Align.RIGHT);
		    canvas.drawText(this.w.getPressure()+" hPa", d.getWidth()/2+40, 90*scale , mPaint);
		    mPaint.setTextAlign(Align.LEFT);
		    canvas.drawText(getResources().getString(R.string.forecast_Humidity)+":", 20*scale, 110*scale, mPaint);
		    mPaint.setTextAlign(Align.RIGHT);
		    canvas.drawText(this.w.getHumidity()+" %", d.getWidth()/2+40, 110*scale, mPaint);
		    mPaint.setTextAlign(Align.LEFT);
		    canvas.drawText(getResources().getString(R.string.forecast_Wind)+":", 20*scale, 130*scale, mPaint);
		    mPaint.setTextAlign(Align.RIGHT);
		    canvas.drawText(this.w.getWindDirection()+", "+this.w.getWindSpeed()+" m/s", d.getWidth()/2+40, 130*scale , mPaint);
		    mPaint.setTextAlign(Align.LEFT);
		    canvas.drawText(getResources().getString(R.string.forecast_Precipitation)+":" , 20*scale, 150*scale , mPaint);
		    mPaint.setTextAlign(Align.RIGHT);
		    canvas.drawText(this.w.getPrecipitation()+" mm", d.getWidth()/2+40, 150*scale , mPaint);
		}
		
		// The base TextView draws after the custom drawing, so any text set on the view lands on
		// top of it.
		super.onDraw(canvas);
		
		
	}
	
	/**
	 * All three constructors call this. It creates the shared Paint and replaces w with an empty
	 * record.
	 */
	private void setDefaults(){
		mPaint = new Paint(); 
		mPaint.setAntiAlias(true); 
		mPaint.setTextSize((float) 16 * scale);
		this.w = new Weather();
	}
}
