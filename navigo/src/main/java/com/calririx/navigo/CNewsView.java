/*
 * Draws its own row content instead of relying on TextView text: a bordered thumbnail on the left,
 * title, grad and kat beside it, an optional distance, and an arrow at the right. Callers fill the
 * public fields before the view is drawn, and onDraw reads them together with the currentLatitude
 * preference. Each constructor stores the context and preferences first, then calls setDefaults,
 * which needs mContext.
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

class CNewsView extends TextView{
	/**
	 * Density factor that turns dp values into pixels, e.g. at 1.5 the 60dp row height becomes 90
	 * pixels. Field initializers run before the constructor body, so setDefaults can already use
	 * it.
	 */
	final float scale = this.getContext().getResources().getDisplayMetrics().density;
		
	public Paint mPaint;
	public Paint mStroke;
	
	public String kat, title, grad;
	public Bitmap thumb, arrImg = null, mustSeeImg = null;
	public Boolean drawMustSee = false;
	/**
	 * This field has no default. onDraw unboxes it, so it must be set before the first draw.
	 */
	public Boolean showCatName;
	public int screen_width;
	public Float distance;
	private Context mContext;
	private SharedPreferences prefs;
	private String appName;
	
	public CNewsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		prefs=PreferenceManager.getDefaultSharedPreferences(context);
		this.mContext = context;
		
		setDefaults();
    
    }
	
	public CNewsView(Context context, AttributeSet attrs) {
		super(context, attrs);

		prefs=PreferenceManager.getDefaultSharedPreferences(context);
		this.mContext = context;
		
		setDefaults();
    }
	
	public CNewsView(Context context) {
		super(context);
		
		prefs=PreferenceManager.getDefaultSharedPreferences(context);
		this.mContext = context;
		
		setDefaults();
	}
	
	@Override 
    protected void onDraw(Canvas canvas) {
		int format;
		
		mPaint.setColor(Color.BLACK);
		mPaint.setTextSize(18*scale);
		mPaint.setTypeface(Typeface.DEFAULT_BOLD);

		// A null title, distance or grad is replaced by "Null", 0 or "", and the replacement stays
		// in the field. kat gets no such fallback, so callers must set it.
		if (title == null){
			title = "Null";
		}
		if (distance == null){
			distance = (float) 0;
		}
		if (grad == null){
			grad = "";
		}
		
		mPaint.setTextSize(12*scale);
		NumberFormat f = new DecimalFormat(".00");
		NumberFormat formatter = new DecimalFormat("0.0");
		
		//Prikaz udaljenosti samo uz poznatu lokaciju
		if(prefs.getFloat("currentLatitude", 0) > 0){
			if(distance < 2000){
				canvas.drawText(formatter.format(distance) + " km",210*scale,55*scale,mPaint);
			}
		}
		
		//Duzina slike
		format = (int)(screen_width / 4.5);
		mPaint.setColor(Color.rgb(100,149,237));
		canvas.drawText(grad, format + 10, 38 * scale, mPaint);
		
		mPaint.setColor(Color.BLACK);
		
		if(showCatName){
			if(drawMustSee){
				canvas.drawText(kat, 105*scale, 55*scale, mPaint);
			}else{
				canvas.drawText(kat, 80*scale, 55*scale, mPaint);
			}
		}
		
		if(thumb==null){
			thumb = android.graphics.BitmapFactory.decodeResource(getResources(), R.drawable.navigo_thumb2);
		}
		
		// The thumbnail height keeps the image's ratio and is centred in the 60dp row. For
		// example, a 200x150 image at width 106 gets h 79, and at scale 1.5 it starts at (90 - 79)
		// / 2 = 5.
		float ratio = (float)thumb.getWidth() / (float)thumb.getHeight(); 
        int h = (int)(format / ratio);
             
        int rowHeight = (int)(60 * scale);
        int startDrawPic = (rowHeight - h)/2;
        
        
        Rect dst = new Rect(0, startDrawPic, format, h + startDrawPic);
						
		mPaint.setTextSize(19*scale);
		canvas.drawText(title, format + 10, 20*scale, mPaint);
		mPaint.setTextSize(12*scale);
		canvas.drawText(kat, format + 10, 55*scale, mPaint);
		canvas.drawBitmap(thumb,null,dst,null);
		canvas.drawBitmap(arrImg, (float)screen_width-arrImg.getWidth()-(25*scale), (float)30 * scale, null); 
		// These four lines outline the thumbnail rectangle with the gray stroke paint.
		canvas.drawLine(0, startDrawPic , format, startDrawPic, mStroke);
		canvas.drawLine(format, startDrawPic , format, h + startDrawPic, mStroke);
		canvas.drawLine(format, h + startDrawPic , 0, h + startDrawPic, mStroke);
		canvas.drawLine(0, h + startDrawPic , 0, startDrawPic, mStroke);
		
    }
	
	/**
	 * The paints and default bitmaps are created once per view and reused by every onDraw. This
	 * must run after mContext is assigned, because it reads the app name through it.
	 */
	private void setDefaults(){
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setTextSize(16*scale);
	
		mStroke = new Paint();
		mStroke.setAntiAlias(true);
		mStroke.setColor(getResources().getColor(R.color.gray));
		
		thumb = android.graphics.BitmapFactory.decodeResource(getResources(), R.drawable.navigo_thumb);
		arrImg = android.graphics.BitmapFactory.decodeResource(getResources(), R.drawable.arr);
		mustSeeImg = android.graphics.BitmapFactory.decodeResource(getResources(), R.drawable.mustsee);
		
		drawMustSee = false;
		
		appName = mContext.getResources().getString(R.string.app_name);
	}
}
