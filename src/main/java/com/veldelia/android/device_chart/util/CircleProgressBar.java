/*
 * Custom view that draws a grey full ring, then a colored arc covering progress/max of it starting
 * at 12 o'clock, a value text in the centre and a type label below. Only setProgressNotInUiThread
 * requests a redraw; the other setters take effect on the next draw.
 */
package com.veldelia.android.device_chart.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度：按 progress/max 画出彩色圆弧，中间是数值文字，下方是类型
 */
public class CircleProgressBar extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String type = "";
	private String textInCircle = "";
	private int maxProgress = 100;
	private int color = Color.rgb(50, 205, 153);
	private int progress;

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTextInCircle() {
		return textInCircle;
	}

	public void setTextInCircle(String textInCircle) {
		this.textInCircle = textInCircle;
	}

	public int getMaxProgress() {
		return maxProgress;
	}

	public void setMaxProgress(int maxProgress) {
		this.maxProgress = maxProgress;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getProgress() {
		return progress;
	}

	/**
	 * 非UI线程更新进度并重绘控件
	 */
	public void setProgressNotInUiThread(int progress) {
		this.progress = progress;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The stroke is one twelfth of the width and the oval is inset by that amount, e.g. width
		// 120 gives stroke 10 and an oval from 10 to 110.
		float stroke = getWidth() / 12f;
		RectF oval = new RectF(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.LTGRAY);
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(color);
		// Progress is capped at max, so progress 30 of 100 sweeps 108 degrees clockwise from -90;
		// the centre text below reuses this arc color.
		canvas.drawArc(oval, -90, 360f * Math.min(progress, maxProgress) / maxProgress, false, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(getHeight() / 5f);
		canvas.drawText(textInCircle, getWidth() / 2f, getHeight() / 2f, paint);
		// The type label is drawn in dark grey at 70% of the height, with half the centre text
		// size.
		paint.setColor(Color.DKGRAY);
		paint.setTextSize(getHeight() / 10f);
		canvas.drawText(type, getWidth() / 2f, getHeight() * 0.7f, paint);
	}
}
