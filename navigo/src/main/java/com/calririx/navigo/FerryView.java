/*
 * Draws one ferry's timetable as text rows. Each row has a day label on the left, drawn only when
 * it differs from the row above and underlined by a light gray rule, and a time near the right
 * edge. The activity sets f and calls invalidate; with f null, a prompt is drawn instead.
 */
package com.calririx.navigo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

class FerryView extends View {
	/**
	 * Row pitch in pixels; it is not scaled by density.
	 */
	private int dy = 40;
	private int width = 0;
	private int textWidth = 0;
	public Ferry f = null;
	private Paint mPaint;
	private Paint lPaint;
	final float scale = getContext().getResources().getDisplayMetrics().density;

	private Context thisContext;

	public FerryView(Context context) {
		super(context);
		this.thisContext = context;
		setWillNotDraw(false);
		setDefaults();

	}

	public FerryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.thisContext = context;
		setWillNotDraw(false);
		setDefaults();
	}

	public FerryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.thisContext = context;
		setWillNotDraw(false);
		setDefaults();
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		String[] s;
		String[] s2;
		if (f == null)
			canvas.drawText("Choose starting point and destination.", 0, 50,
					mPaint);
		else {
			// getVrijeme is split into rows on "111", and each row is split on "AAA" into a label
			// and an optional time. Row i sits at baseline dy*i+dy, e.g. 40, 80 and 120 for the
			// first three rows, with the rule 5 pixels below.
			s = f.getVrijeme().split("111");
			String days = "";
			for (int i = 0; i < s.length; i++) {
				s2 = s[i].split("AAA");
				if (!days.equalsIgnoreCase(s2[0])) {
					canvas.drawText(s2[0], 0, (dy * i) + dy, mPaint);
					canvas.drawLine(0, dy * i + dy + 5, width, dy * i + dy + 5,
							lPaint);
					days = s2[0];
				}
				// The time starts three "W" widths left of the width recorded in onMeasure.
				if (s2.length > 1)
					canvas.drawText(s2[1], width - textWidth * 3, (dy * i) + dy,
							mPaint);
			}

		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMeasure = measure(widthMeasureSpec);

		int heightMeasure = measure(heightMeasureSpec);
		int d = Math.min(widthMeasure, heightMeasure);
		setMeasuredDimension(widthMeasure, heightMeasure);
		width = widthMeasure;
	}

	private int measure(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		// With no limit from the parent the view asks for 600 pixels; otherwise it takes the full
		// spec size, AT_MOST included.
		if (specMode == MeasureSpec.UNSPECIFIED)
			result = 600;
		else
			result = specSize;
		return result;
	}

	private void setDefaults() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.BLACK);
		mPaint.setTextSize(14 * scale);

		lPaint = new Paint();
		lPaint.setColor(Color.LTGRAY);

		textWidth = (int) mPaint.measureText("W");
	}

}
