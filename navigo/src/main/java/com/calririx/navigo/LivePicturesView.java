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
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;

/**
 * Draws up to four camera images stacked vertically at full display width, each with a caption
 * above.
 */
class LivePicturesView extends View {
	
	public Bitmap thumb1 = null;
	public Bitmap thumb2 = null;
	public Bitmap thumb3 = null;
	public Bitmap thumb4 = null;
	
	public Paint mPaint;
	public Display display;
	private SharedPreferences prefs;
	
	/**
	 * Field initializers run after the super constructor and before setDefaults, so scale is ready
	 * when text size is set.
	 */
	final float scale = getContext().getResources().getDisplayMetrics().density;
    
    private final String PATH=getContext().getString(R.string.picturePath);

    public LivePicturesView(Context context) {
        super(context);
        setDefaults();
    }

    public LivePicturesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDefaults();
    }

    public LivePicturesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setDefaults();
    }
    
    protected void onDraw(Canvas canvas) {
    			
    		// Decoded lazily and cached; a missing file is retried on later draws, but a loaded
    		// bitmap is never re-read.
    		if(thumb1 == null) {
    			thumb1 = BitmapFactory.decodeFile(PATH+"hak_1");
    		}
    		if(thumb2 == null) {
    			thumb2 = BitmapFactory.decodeFile(PATH+"hak_2");
    		}
    		if(thumb3 == null) {
    			thumb3 = BitmapFactory.decodeFile(PATH+"hak_3");
    		}
    		if(thumb4 == null) {
    			thumb4 = BitmapFactory.decodeFile(PATH+"hak_4");
    		}
    		
    		int ratio = 0;
    		int dy = 30;
    		int a = 0;
    		int b = 0;
    		
    		// ratio, a and b come from the first image that loaded, so the later rows keep their
    		// places when image 1 is missing.
    		Bitmap first = thumb1 != null ? thumb1 : thumb2 != null ? thumb2 : thumb3 != null ? thumb3 : thumb4;
    		if (first != null) {
    			if (ratio == 0) {
	    			// Integer division: 640×480 gives 1 (drawn square), 1280×480 gives 2 (height
	    			// half the width).
	    			ratio = first.getWidth() / first.getHeight();
				}

    			// a and b are the top and bottom of image 2. For width 480 and ratio 1: image 1 at
    			// 30–510, 2 at 550–1080, 3 at 1120–1650, 4 at 1690–2220.
    			a =  display.getWidth() / ratio + 60 + 10;
    			
    			b = (display.getWidth() / ratio + dy) + display.getWidth() / ratio + 60 + dy;
    		}
    		if (thumb1 != null) {
				
				canvas.drawText(getResources().getString(R.string.kamera1), 0, 25, mPaint);
			
				Rect dst = new Rect(0, 30, display.getWidth(),display.getWidth() / ratio + dy);
				canvas.drawBitmap(thumb1, null, dst, null);
				
    		}
    		if (thumb2 != null) {
    			
    			canvas.drawText(getResources().getString(R.string.kamera2), 0, display.getWidth() / ratio + 60 + 5, mPaint);
				
				Rect dst2 = new Rect(0, display.getWidth() / ratio + 60 + 10, display.getWidth(), display.getWidth() / ratio + dy + display.getWidth() / ratio + 60 + dy);
				
				canvas.drawBitmap(thumb2, null, dst2, null);
				
    		}
    		if (thumb3 != null) {
    			
    			canvas.drawText(getResources().getString(R.string.kamera3), 0, display.getWidth() / ratio + 90 + 10 + (b - a), mPaint);
				
				Rect dst3 = new Rect(0, b -  a + a + dy + 10, display.getWidth(), b - a + b + dy + 10);
				
				canvas.drawBitmap(thumb3, null, dst3, null);
				
    		}
    		if (thumb4 != null) {
    			
    			canvas.drawText(getResources().getString(R.string.kamera4), 0, display.getWidth() / ratio + 120 + 15 + (b - a) * 2, mPaint);
				
				Rect dst4 = new Rect(0, (b - a) * 2  + a + 60 + 20, display.getWidth(), (b - a) * 2 + b + 60 + 20);
				
				canvas.drawBitmap(thumb4, null, dst4, null);
				
    		}
    		super.onDraw(canvas);
    	}

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = measure(widthMeasureSpec);
        // Inside a ScrollView the height is UNSPECIFIED; the four rows then take what they need at
        // the display width: 4 × width + 300 (2220 px at 480), the most a landscape picture takes.
        int measuredHeight = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? 4 * display.getWidth() + 300 : measure(heightMeasureSpec);

        int d = Math.min(measuredWidth, measuredHeight);

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    private int measure(int measureSpec) {
        int result = 0;

        // Decode the measurement specifications.
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        // An UNSPECIFIED size yields 1150 px (onMeasure sizes an UNSPECIFIED height itself);
        // otherwise the offered size is used whole.
        if (specMode == MeasureSpec.UNSPECIFIED) {
            // Return a default size of 1150 if no bounds are specified.
            result = 1150;
        } else {
            // As you want to fill the available space
            // always return the full available bounds.
            result = specSize;
        }
        return result;
    }

    private void setDefaults() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.BLACK);
        mPaint.setTypeface(Typeface.DEFAULT_BOLD);
        // 16 scaled by density, e.g. 24 px at density 1.5.
        mPaint.setTextSize(16 * scale);
    }
}
