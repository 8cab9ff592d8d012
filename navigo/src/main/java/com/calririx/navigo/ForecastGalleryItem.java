/*
 * Draws one forecast record, held in forecasts, as a fixed-size gallery cell. It shows a yellow
 * short date at the top, the condition icon centred under it, the temperature, and pressure,
 * humidity, wind and precipitation right-aligned at 85 percent of the cell width. The cell size is
 * set once in the constructor from the display dimensions. Day or night is taken from the
 * forecast's own hour, not the clock. The icon is decoded once and cached in thumb, and forecasts
 * must be set before the first draw.
 */
package com.calririx.navigo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.Display;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

class ForecastGalleryItem extends TextView {
	public Bitmap thumb;
	public Paint mPaint;	
	final float scale = getContext().getResources().getDisplayMetrics().density;	
	public Weather forecasts;
	public Display d;
	public int position;
	private float ratio;
	
	public ForecastGalleryItem(Context context, Display display) {
		super(context);		
		this.d  = display;		
		// Height-to-width ratio of the display; 800 x 480 gives about 1.667.
		this.ratio = (float) display.getHeight() / (float) display.getWidth();
		Glog.i("HEIGHT", display.getHeight()+"");
		Glog.i("WIDTH", display.getWidth()+"");
		Glog.i("RATIO", this.ratio+"");
		this.setWidth((int) (display.getWidth() / 3.45));
		// For 800 x 480 the width is 480 / 3.45, or 139 px. The height uses integer division
		// first: 800 / 3 = 266, and 266 x 1.667 truncates to 443 px.
		this.setHeight( (int) ((display.getHeight() / 3) * this.ratio  ));		
		mPaint = new Paint(); 
		mPaint.setAntiAlias(true); 
	}
	
	@Override
	protected void onDraw(Canvas canvas){		
		mPaint.setTextSize((float) 12 * scale);
		mPaint.setColor(Color.YELLOW);
		mPaint.setTypeface(Typeface.DEFAULT);
		mPaint.setTextAlign(Align.CENTER);
		Glog.i("SCALE", scale+"");
		Glog.i("TEXT-SIZE", mPaint.getTextSize()+"");
		// The date is centred horizontally, with its baseline at 24 dp.
		canvas.drawText(getShortDate(this.forecasts.getDt()) , getWidth()/2, (int) (24 * scale), mPaint);
		mPaint.setTypeface(Typeface.DEFAULT_BOLD);
		
		Date temphour = this.forecasts.getDt();
		int hour = temphour.getHours();
		boolean isNight;
		// Hours 7 through 19 of the forecast time pick the day icon, and all other hours pick
		// night.
		if (hour < 20 && hour > 6){
			isNight = false;
		} else {
			isNight = true;
		}
		
		if(thumb == null)
			thumb = BitmapFactory.decodeResource(getResources() , Helper.getForecatResourceByName(forecasts.getSymbol(),false, isNight));
		    /** Draw the icon at 80% of its size */
		    int thumbWidth_r = (int) (0.8 * thumb.getWidth());
		    int thumbHeight_r = (int) (0.8 * thumb.getHeight());
		
		    mPaint.setTextSize((float) 14 * scale);
		    // The row unit is the 14-unit text size truncated to whole pixels, at 21 px for
		    // density 1.5. It keeps that value even after the text shrinks to 12 units.
		    int line_height = (int) mPaint.getTextSize();
		    
			/** Creating a rect object needed to draw a bitmap */
		    Rect dst = new Rect(getWidth()/2 - thumbWidth_r/2 , (int) (24 * scale) + line_height, getWidth()/2 - thumbWidth_r/2 + thumbWidth_r, (int) (24 * scale) + thumbHeight_r + line_height);


    		// The icon is centred, and its top is one row unit below the date baseline.
    		canvas.drawBitmap(thumb, null, dst, null);
    		mPaint.setColor(Color.WHITE);
    		mPaint.setTextSize((float) 16 * scale);
		    // The temperature baseline sits four row units plus the scaled icon height from the
		    // top.
		    canvas.drawText(this.forecasts.getTemperature()+" c", getWidth()/2, line_height*4 + thumbHeight_r , mPaint);
		    mPaint.setTypeface(Typeface.DEFAULT);
		    mPaint.setTextSize((float) 12 * scale);
		    mPaint.setTextAlign(Align.LEFT);
		    // dy is five row units, so the next four rows land at 10, 11, 12 and 13 units; with a
		    // 21 px unit that is 210, 231, 252 and 273 px.
		    int dy = line_height*4+line_height;
		    mPaint.setTextAlign(Align.RIGHT);
		    // The values end at 85 percent of the cell width, about 118 px in a 139 px cell.
		    canvas.drawText(this.forecasts.getPressure()+" hPa", (float) ( ((float) getWidth())*0.85), line_height*5 + dy , mPaint);
		    canvas.drawText(this.forecasts.getHumidity()+" %", (float) ( ((float) getWidth())*0.85), line_height*6 + dy , mPaint);
		    canvas.drawText(this.forecasts.getWindDirection()+", "+this.forecasts.getWindSpeed()+" m/s", (float) ( ((float) getWidth())*0.85), line_height*7 + dy, mPaint);
		    canvas.drawText(this.forecasts.getPrecipitation()+" mm", (float) ( ((float) getWidth())*0.85), line_height*8 + dy , mPaint);
		    mPaint.setTextAlign(Align.LEFT);
	}
	
	/**
	 * Formats the date as day.month. hour h, adding 1 because Calendar months start at 0; 5 March
	 * at 14:00 becomes "5.3. 14h".
	 */
	private String getShortDate(Date dt){
		String res ="";
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dt);
		if(dt != null){
			res = calendar.get(Calendar.DATE)+"."+(calendar.get(Calendar.MONTH)+1) + ". " + dt.getHours()+"h";
		}		
		return res;
	}
}
