/*
 * Custom view that draws a 270-degree gauge: a dark grey track, a green arc proportional to the
 * current value out of 100, and the value followed by "dB" in the middle. setCurrentValues clamps
 * the value and asks for a redraw.
 */
package com.zalletia.soundfile;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Arc gauge for the sound level in dB (0..100), with the value written in its middle.
 */
public class ColorArcProgressBar extends View {
	private static final int MAX_VALUES = 100;
	private static final float START_ANGLE = 135;
	/**
	 * Angles run clockwise from three o'clock, so starting at 135 and sweeping 270 leaves the
	 * bottom quarter open.
	 */
	private static final float SWEEP_ANGLE = 270;
	private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mArcRect = new RectF();
	private int mCurrentValues;

	public ColorArcProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mArcPaint.setStyle(Paint.Style.STROKE);
		mArcPaint.setStrokeCap(Paint.Cap.ROUND);
		mTextPaint.setColor(Color.BLACK);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setCurrentValues(int currentValues) {
		// Out-of-range values are clamped, so -5 shows 0 and 130 shows 100; invalidate then
		// schedules onDraw.
		mCurrentValues = Math.max(0, Math.min(MAX_VALUES, currentValues));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The gauge fits the smaller side and is centered. The stroke is a twelfth of that side,
		// and the arc rectangle is inset by one stroke so the thick line stays inside the view.
		// For example, a 240 x 300 view gives size 240, stroke 20 and a 200-pixel square arc
		// rectangle.
		float size = Math.min(getWidth(), getHeight());
		float stroke = size / 12;
		float left = (getWidth() - size) / 2 + stroke;
		float top = (getHeight() - size) / 2 + stroke;
		mArcRect.set(left, top, left + size - 2 * stroke, top + size - 2 * stroke);
		mArcPaint.setStrokeWidth(stroke);
		mArcPaint.setColor(Color.DKGRAY);
		canvas.drawArc(mArcRect, START_ANGLE, SWEEP_ANGLE, false, mArcPaint);
		mArcPaint.setColor(Color.GREEN);
		// SWEEP_ANGLE is a float, so the sweep is computed without integer truncation; a value of
		// 50 draws a 135-degree arc.
		canvas.drawArc(mArcRect, START_ANGLE, SWEEP_ANGLE * mCurrentValues / MAX_VALUES, false, mArcPaint);
		mTextPaint.setTextSize(size / 4);
		// drawText places the baseline at y, so the text is shifted down by a twelfth of the size
		// to sit near the visual center.
		canvas.drawText(mCurrentValues + "dB", getWidth() / 2f, getHeight() / 2f + size / 12, mTextPaint);
	}
}
