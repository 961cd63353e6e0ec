/*
 * View that fills its measured area with black at alpha 125 of 255, a roughly half-transparent
 * shade, and then calls dispatchDraw on the canvas.
 */
package com.norlera.android.lafontaine.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class TransparentPanel extends View {
	private Paint innerPaint;

	public TransparentPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		innerPaint = new Paint();
		innerPaint.setARGB(125, 0, 0, 0); // Semi-transparent inner area
		innerPaint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The rectangle is rebuilt on every draw from the measured size, so it follows any size
		// change.
		RectF mInnerRectangle = new RectF();
		mInnerRectangle.set(0, 0, getMeasuredWidth(), getMeasuredHeight());

		canvas.drawRect(mInnerRectangle, innerPaint);
	
		super.dispatchDraw(canvas);
	}
}
