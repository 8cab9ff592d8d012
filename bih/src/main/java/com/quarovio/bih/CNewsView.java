/*
 * Draws one list row directly on the canvas: a thumbnail in the left quarter, a blue title, a
 * category name, right-hand text and an arrow, an optional must-see badge and a distance label
 * over the thumbnail. Callers fill the public fields, above all screen_width and showCatName,
 * before the view draws, and onDraw reads them on every pass. Each constructor stores preferences
 * and the context, then calls setDefaults to build the paints and bitmaps.
 */
package com.quarovio.bih;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;

class CNewsView extends TextView {
	public Float distance;
	public Boolean showCatName;
	public String title;
	public String kat;
	public String grad;
	public Bitmap thumb;
	public Bitmap arrImg;
	public Bitmap mustSeeImg=null;
	public Paint mPaint;
	public Paint mStroke;
	public Paint myPaint;
	public int screen_width;
	public Boolean drawMustSee;
	private Context mContext;
	private SharedPreferences prefs;
	private String appName;
	/**
	 * This is the display density, and all sizes below are dp values multiplied by it. Field
	 * initializers run after super() returns and before the constructor body, so setDefaults can
	 * already use it.
	 */
	final float scale = getContext().getResources().getDisplayMetrics().density;
	
	public CNewsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// mContext must be assigned before setDefaults, which reads the app name through it.
		mContext=context;
		setDefaults();		
	}
	
	public CNewsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		mContext=context;
		setDefaults();
	}

	public CNewsView(Context context) {
		super(context);
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		mContext=context;
		setDefaults();
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		mPaint.setColor  (Color.BLACK);
		mPaint.setTextAlign(Paint.Align.LEFT);
		mPaint.setTextSize(18*scale);
		mPaint.setTypeface(Typeface.DEFAULT_BOLD);
		
		if(title==null) title="Null";
		if(distance==null) distance=(float) 0;
		if(grad==null) grad="";
		// The thumbnail spans a quarter of the width, so a screen_width of 480 gives pixels 0 to
		// 120. If screen_width is never set it stays 0 and the thumbnail has no width.
		int thumbWidth=(screen_width/4);
		Float dist=distance;
			
			mPaint.setTextSize(14*scale);
			canvas.drawText(grad, screen_width-mPaint.measureText(grad)-30*scale, 50*scale, mPaint);
			mPaint.setTextSize(12*scale);
			
			// showCatName is unboxed here, so it must be assigned before the first draw.
			// drawMustSee starts as false from setDefaults.
			if(showCatName==true){
				if(drawMustSee==true){
					canvas.drawText(kat, 105*scale, 55*scale, mPaint);
				} else {
					canvas.drawText(kat, 80*scale, 55*scale, mPaint);
				}
			}
			if(thumb == null)
		  		  thumb = BitmapFactory.decodeResource(getResources(), R.drawable.zadar);
			
			float aspectRatio = thumb.getWidth() / (float) thumb.getHeight();
			int height = (int)(thumbWidth /aspectRatio);
			
			int rowHeight=(int)(60*scale);
			Rect dst = new Rect(0,0,thumbWidth,rowHeight);

			mPaint.setColor(getResources().getColor(R.color.blue_bih_default));
			mPaint.setTextSize(17*scale);
			canvas.drawText(title, thumbWidth+5, scale*20 , mPaint);
			canvas.drawBitmap(thumb,null,dst,null);
			// The arrow sits 15dp from the right edge. Its top is scale*(30 - h/2), where h is the
			// pixel height halved by integer division, so h 21 gives scale*20.
			canvas.drawBitmap(arrImg, screen_width-arrImg.getWidth()-scale*15, scale*(30-arrImg.getHeight()/2), null);
			if(drawMustSee==true){
				canvas.drawBitmap(mustSeeImg, thumbWidth+10, scale*38, null);
			}
			
			// The label appears only when a stored latitude above 0 exists and dist is below 2000.
			// A missing latitude defaults to 0 and hides it.
			if(prefs.getFloat("currentLatitude", 0) > 0){
				if(dist<2000){
					Rect rt = new Rect(0,(int)(45*scale),thumbWidth,rowHeight);
					canvas.drawRect(rt, myPaint); // translucent black color
					DecimalFormat decimalFormat = new DecimalFormat(".00");
					NumberFormat formatter = new DecimalFormat("0.0");
					mPaint.setColor(Color.WHITE);
					mPaint.setTextSize(10*scale);
					mPaint.setTextAlign(Paint.Align.RIGHT);
					// The translate plus right alignment puts the label's right edge at 75dp. A
					// dist of 3.46 prints as 3.5 km.
					canvas.translate(45*scale, 0); 
					canvas.drawText(formatter.format(dist) + " km" , 30*scale, 55*scale, mPaint);
				}
			}
			
			
			
	}
	private void setDefaults(){
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setTextSize(16 * scale);
		myPaint = new Paint();
		
		myPaint.setColor(Color.BLACK);
		myPaint.setAlpha(150);
		mStroke = new Paint();
		mStroke.setAntiAlias(true);
		mStroke.setColor(Color.RED);
		thumb = BitmapFactory.decodeResource(getResources(), R.drawable.navigo_thumb);
		arrImg = BitmapFactory.decodeResource(getResources(), R.drawable.arr);
		mustSeeImg = BitmapFactory.decodeResource(getResources(), R.drawable.mustsee);
		drawMustSee=false;
		appName=mContext.getResources().getString(R.string.app_name);
	}	
}
