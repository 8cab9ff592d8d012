/*
 * Draws one row of a currency table, or the table's header when valuta is "-1". The header shows
 * three column labels and the datum text. A data row shows a flag chosen by
 * Helper.getCurrencyFlagResourceByName, then valuta, jedinica and three Float values, each
 * right-aligned in columns counted back from width. Callers set width, height, cell_width and the
 * text and number fields before drawing.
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
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;

class CTextViewCurrency extends TextView{
	final float scale = this.getContext().getResources().getDisplayMetrics().density;
		
	public Paint mPaint;
	public String valuta, jedinica, datum;
	private Bitmap thumb;
	public Float kupovni, prodajni, srednji;
	public int width, height, cell_width;
	private SharedPreferences prefs;
	
	public CTextViewCurrency(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		prefs=PreferenceManager.getDefaultSharedPreferences(context);
		
		setDefaults();
    
    }
	
	public CTextViewCurrency(Context context, AttributeSet attrs) {
		super(context, attrs);

		prefs=PreferenceManager.getDefaultSharedPreferences(context);
		
		setDefaults();
    }
	
	public CTextViewCurrency(Context context) {
		super(context);
		
		prefs=PreferenceManager.getDefaultSharedPreferences(context);
		
		setDefaults();
	}
	
	@Override 
    protected void onDraw(Canvas canvas) {
		NumberFormat f = new DecimalFormat("0.0000");
		NumberFormat formatter = new DecimalFormat("0.0000");

		// The paint is kept between draws, so its alignment is reset to right at the start. The
		// header branch also puts back right alignment and the 12dp size after drawing datum.
		mPaint.setTextAlign(Align.RIGHT);
		
		//provjera da li se prikazuje zaglavlje za tabelu
		if(valuta.equalsIgnoreCase("-1")){
			System.out.println("Valuta je -1");
			mPaint.setColor(Color.BLACK);
			mPaint.setTypeface(Typeface.DEFAULT_BOLD);
			canvas.drawText(getResources().getString(R.string.currency_Buying), (float)width - (float)cell_width*2 - 20, ((float)20)*scale + (height/6), mPaint);
			canvas.drawText(getResources().getString(R.string.currency_Middle), (float)width - (float)cell_width*1 - 20, ((float)20)*scale + (height/6), mPaint);
			canvas.drawText(getResources().getString(R.string.currency_Selling), (float)width - 20, ((float)20)*scale + (height/6), mPaint);
			

			mPaint.setTextAlign(Align.LEFT);
			mPaint.setTextSize(18*scale);
			// datum is left-aligned at x 0 on the labels' baseline, 20dp plus a sixth of height
			// using integer division. For example, height 60 at scale 1.5 gives 30 + 10 = 40.
			canvas.drawText(datum, 0, ((float)20)*scale + (height/6), mPaint);
			mPaint.setTextSize(12*scale);
			mPaint.setTextAlign(Align.RIGHT);
			
		}else{
			
			thumb = android.graphics.BitmapFactory.decodeResource(getResources(), Helper.getCurrencyFlagResourceByName(valuta));
			float ratio = (float)thumb.getWidth() / (float)thumb.getHeight();
			// The flag is width / 7.8 wide, e.g. 480 gives 61 pixels, and its height follows the
			// image ratio. setHeight then makes the row as tall as the flag.
			int w = (int)(width / 7.8);
			Rect dst = new Rect(0, 0, w, (int)(w / ratio));
	        canvas.drawBitmap(thumb,null,dst,null);
			setHeight((int)(w / ratio));
	
			//valuta
			mPaint.setColor(Color.BLACK);
			mPaint.setTextSize(18*scale);
			mPaint.setTypeface(Typeface.DEFAULT_BOLD);
			// valuta's right edge is 3.4 cells in from the columns: 480 - 272 - 20 = 188 for
			// cell_width 80, just left of jedinica at 220.
			canvas.drawText(valuta, (float)width - (int)(3.4*cell_width) - 20, ((float)20)*scale, mPaint);
			
			mPaint.setTextSize(12*scale);
			//jedinica
			canvas.drawText(jedinica, (float)width - (float)cell_width*3 - 20, ((float)20)*scale , mPaint);
			//cijene
			canvas.drawText(formatter.format(kupovni), (float)width - (float)cell_width*2 - 20, ((float)20)*scale , mPaint);
			canvas.drawText(formatter.format(srednji), (float)width - (float)cell_width*1 - 20, ((float)20)*scale , mPaint);
			canvas.drawText(formatter.format(prodajni), (float)width - 20, ((float)20)*scale , mPaint);
		}
    }
	
	private void setDefaults(){
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setTextAlign(Paint.Align.RIGHT);
		mPaint.setTextSize(14*scale);
	}
}
