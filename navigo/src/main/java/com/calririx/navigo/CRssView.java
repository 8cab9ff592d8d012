/*
 * Draws a row with only a title, a bordered thumbnail and an arrow at the right. Callers set
 * screen_width, title and optionally thumb before drawing. Each constructor stores the context and
 * preferences, then setDefaults builds the paints and loads the placeholder and arrow bitmaps.
 */
package com.calririx.navigo;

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

class CRssView extends TextView{
	final float scale = this.getContext().getResources().getDisplayMetrics().density;
		
	public Paint mPaint;
	public Paint mStroke;
	
	public String kat, title;
	public Bitmap thumb, arrImg = null;
	public int screen_width;
	private Context mContext;
	private SharedPreferences prefs;
	private String appName;
	
	public CRssView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		prefs=PreferenceManager.getDefaultSharedPreferences(context);
		this.mContext = context;
		
		setDefaults();
    
    }
	
	public CRssView(Context context, AttributeSet attrs) {
		super(context, attrs);

		prefs=PreferenceManager.getDefaultSharedPreferences(context);
		this.mContext = context;
		
		setDefaults();
    }
	
	public CRssView(Context context) {
		super(context);
		
		prefs=PreferenceManager.getDefaultSharedPreferences(context);
		this.mContext = context;
		
		setDefaults();
	}
		
	protected void onDraw(Canvas canvas) {
		int format;
		
		mPaint.setColor(Color.BLACK);
		mPaint.setTextSize(18*scale);
		mPaint.setTypeface(Typeface.DEFAULT_BOLD);

		// A null title is drawn as "Null", and that value stays in the field.
		if (title == null){
			title = "Null";
		}
		
		mPaint.setTextSize(12*scale);
		NumberFormat f = new DecimalFormat(".00");
		NumberFormat formatter = new DecimalFormat("0.0");
		
		//Duzina slike
		format = (int)(screen_width / 4.5);
		mPaint.setColor(Color.BLACK);
		
		// If a caller sets thumb to null, the no_photo_table placeholder is loaded again and kept
		// in the field.
		if(thumb==null){
			thumb = android.graphics.BitmapFactory.decodeResource(getResources(), R.drawable.no_photo_table);
		}
		
		// The height keeps the thumbnail's ratio and is centred in a 60dp row. For example, at
		// scale 2 a 320x160 image with format 160 gets h 80 in a 120-pixel row, so it starts at
		// (120 - 80) / 2 = 20.
		float ratio = (float)thumb.getWidth() / (float)thumb.getHeight(); 
        int h = (int)(format / ratio);
             
        int rowHeight = (int)(60 * scale);
        int startDrawPic = (rowHeight - h)/2;
        
        
        Rect dst = new Rect(0, startDrawPic, format, h + startDrawPic);
						
		mPaint.setTextSize(19*scale);
		canvas.drawText(title, format + 10, 20*scale, mPaint);
		canvas.drawBitmap(thumb,null,dst,null);
		// The arrow's right edge sits 25dp in from screen_width, and its top is at 30dp.
		canvas.drawBitmap(arrImg, (float)screen_width-arrImg.getWidth()-(25*scale), (float)30 * scale, null); 
		canvas.drawLine(0, startDrawPic , format, startDrawPic, mStroke);
		canvas.drawLine(format, startDrawPic , format, h + startDrawPic, mStroke);
		canvas.drawLine(format, h + startDrawPic , 0, h + startDrawPic, mStroke);
		canvas.drawLine(0, h + startDrawPic , 0, startDrawPic, mStroke);
	}
	
	/**
	 * Every constructor runs this after mContext is set, because it reads the app name through
	 * mContext. The paints it builds are reused by every draw.
	 */
	private void setDefaults(){
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setTextSize(16*scale);
	
		mStroke = new Paint();
		mStroke.setAntiAlias(true);
		mStroke.setColor(Color.GRAY);
		
		thumb = android.graphics.BitmapFactory.decodeResource(getResources(), R.drawable.no_photo_table);
		arrImg = android.graphics.BitmapFactory.decodeResource(getResources(), R.drawable.arr);
		
		appName = mContext.getResources().getString(R.string.app_name);
	}

}
