/*
 * Draws a grey ring and, over it, a blue arc that starts at the top and covers the progress share
 * of the circle, with the percentage as centred text. setProgressNotInUiThread stores the value
 * and schedules a redraw, and onDraw reads it; the value is drawn as given, without clamping.
 */
package com.veldelia.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条：圆环上的弧表示进度，中间显示百分比
 */
public class CircleProgressView extends View {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	/**
	 * volatile, so a value written on a worker thread is seen by onDraw on the UI thread.
	 */
	private volatile int mProgress;

	public CircleProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStrokeWidth(12);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	/** 任意线程均可调用 */
	public void setProgressNotInUiThread(int progress) {
		mProgress = progress;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		// Insetting the radius by the full 12-pixel stroke width keeps the stroke, which is
		// centred on the circle, inside the view bounds.
		float radius = Math.min(cx, cy) - mPaint.getStrokeWidth();
		mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.LTGRAY);
		canvas.drawCircle(cx, cy, radius, mPaint);
		mPaint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
		// Example: progress 25 sweeps 360 * 25 / 100 = 90 degrees clockwise from -90, the top, to
		// the right-hand side.
		canvas.drawArc(mOval, -90, 360f * mProgress / 100, false, mPaint);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextSize(radius / 2);
		// Moving the baseline down by a sixth of the radius roughly centres text of size radius /
		// 2 vertically.
		canvas.drawText(mProgress + "%", cx, cy + radius / 6, mPaint);
	}
}
