/*
 * Paints a dark gray full-size background, then a green bar from the left edge sized by the
 * clamped progress.
 */
package com.zalletia.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal bar filled from the left by the progress (0..100).
 */
public class ProgressBarView extends View {
	private static final int MAX = 100;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mProgress;

	public ProgressBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setProgress(int progress) {
		// Out-of-range values are clamped: 150 becomes 100 and -5 becomes 0.
		mProgress = Math.max(0, Math.min(MAX, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mPaint.setColor(Color.DKGRAY);
		canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
		mPaint.setColor(Color.GREEN);
		// Float division keeps fractions: width 300 at progress 40 gives 120 pixels.
		canvas.drawRect(0, 0, getWidth() * mProgress / (float) MAX, getHeight(), mPaint);
	}
}
