/*
 * Renders a list row by hand with the same layout as CNewsView: thumbnail, title, category,
 * right-hand text, arrow, must-see badge and a distance strip. The one difference is that its
 * stroke paint takes a color resource. Callers set the public fields before drawing, and onDraw
 * substitutes defaults for null ones.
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

class CTextView extends TextView {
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
	 * This is the density factor, so a 60dp row is 90 pixels at density 1.5. It is initialized
	 * before any constructor body runs.
	 */
	final float scale = getContext().getResources().getDisplayMetrics().density;
	
	public CTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// setDefaults must come after this assignment because it reads the app name through
		// mContext.
		mContext=context;
		setDefaults();		
	}
	
	public CTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		mContext=context;
		setDefaults();
	}

	public CTextView(Context context) {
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
		
		// Defaults are written back to the fields, so later draws see them too.
		if(title==null) title="Null";
		if(distance==null) distance=(float) 0;
		if(grad==null) grad="";
		int thumbWidth=(screen_width/4);
		Float dist=distance;
			
			mPaint.setTextSize(14*scale);
			// The grad text is measured at size 14 and ends 30dp before the right edge. The size
			// then drops to 12 for the category.
			canvas.drawText(grad, screen_width-mPaint.measureText(grad)-30*scale, 50*scale, mPaint);
			mPaint.setTextSize(12*scale);
			
			if(showCatName==true){
				if(drawMustSee==true){
					canvas.drawText(kat, 105*scale, 55*scale, mPaint);
				} else {
					canvas.drawText(kat, 80*scale, 55*scale, mPaint);
				}
			}
			// A null thumb falls back to a bundled drawable, which is then kept in the field.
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
			canvas.drawBitmap(arrImg, screen_width-arrImg.getWidth()-scale*15, scale*(30-arrImg.getHeight()/2), null);
			// The badge is drawn 10 pixels right of the thumbnail and 38dp down.
			if(drawMustSee==true){
				canvas.drawBitmap(mustSeeImg, thumbWidth+10, scale*38, null);
			}
			
			if(prefs.getFloat("currentLatitude", 0) > 0){
				if(dist<2000){
					// The strip covers the lower 15dp of the thumbnail, from 45dp to the 60dp row
					// height.
					Rect rt = new Rect(0,(int)(45*scale),thumbWidth,rowHeight);
					canvas.drawRect(rt, myPaint); // translucent black color
					DecimalFormat decimalFormat = new DecimalFormat(".00");
					NumberFormat formatter = new DecimalFormat("0.0");
					mPaint.setColor(Color.WHITE);
					mPaint.setTextSize(10*scale);
					mPaint.setTextAlign(Paint.Align.RIGHT);
					canvas.translate(45*scale, 0); 
					// After the 45dp shift, the right-aligned text ends 75dp from the left edge,
					// so 12.34 prints as 12.3 km.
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
		// The stroke color comes from a color resource, not a fixed constant.
		mStroke.setColor(getResources().getColor(R.color.rba_yellow));
		thumb = BitmapFactory.decodeResource(getResources(), R.drawable.navigo_thumb);
		arrImg = BitmapFactory.decodeResource(getResources(), R.drawable.arr);
		mustSeeImg = BitmapFactory.decodeResource(getResources(), R.drawable.mustsee);
		drawMustSee=false;
		appName=mContext.getResources().getString(R.string.app_name);
	}	
}
