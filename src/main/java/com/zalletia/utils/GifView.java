package com.zalletia.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Plays a GIF from res/raw in a loop, scaled to fit the view. Draws nothing when the GIF
 * cannot be decoded.
 */
public class GifView extends View {
	private Movie mMovie;
	private long mMovieStart;

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Movie draws only on a software canvas.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	public void setMovieResource(int resId) {
		mMovie = Movie.decodeStream(getResources().openRawResource(resId));
		mMovieStart = 0;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mMovie == null || mMovie.width() <= 0 || mMovie.height() <= 0) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (mMovieStart == 0) {
			mMovieStart = now;
		}
		int duration = mMovie.duration();
		mMovie.setTime(duration > 0 ? (int) ((now - mMovieStart) % duration) : 0);
		float scale = Math.min((float) getWidth() / mMovie.width(), (float) getHeight() / mMovie.height());
		canvas.save();
		canvas.translate((getWidth() - mMovie.width() * scale) / 2, (getHeight() - mMovie.height() * scale) / 2);
		canvas.scale(scale, scale);
		mMovie.draw(canvas, 0, 0);
		canvas.restore();
		invalidate();
	}
}
