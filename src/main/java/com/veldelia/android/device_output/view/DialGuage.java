/*
 * Draws a ring gauge made of mMaxProgress thin wedges. The first mProgress wedges are shaded along
 * a color gradient from mColor1 to mColor2, the rest in guageColor, with a text label under the
 * center. onMeasure derives the radius and center, and onDraw clips out an inner disc so the
 * wedges show as a ring. setDialGuageNotInUIThread updates progress and redraws; the plain setters
 * only store values.
 */
package com.veldelia.android.device_output.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class DialGuage extends View{
	
	protected float mRadius;
	protected float mCenterX,mCenterY;
	private Paint paintRound,paintGuage,paintText;
	private String guageText = "";
	/**
	 * Each wedge spans 1° with a 2° gap, a 3° step, so 81 wedges run from -210° to 31° on the
	 * canvas (0° is three o'clock, clockwise).
	 */
	protected int mMaxProgress = 81;
	protected int mProgress = 0;
	/**
	 * percentage is the sweep of one wedge in degrees; currPer is the running start angle, reset
	 * to startPer at every draw.
	 */
	private float percentage = 1f, currPer = -210f, startPer = currPer;
	private int textColor = Color.parseColor("#ffffff"),
			mColor1 = Color.parseColor("#ffd004"),
			mColor2 = Color.parseColor("#fe2601"),
			guageColor = Color.parseColor("#cccccc"),
			innerColor = Color.parseColor("#ffffff");
	
	public String getGuageText() {
		return guageText;
	}
	public void setGuageText(String guageText) {
		this.guageText = guageText;
	}
	public int getTextColor() {
		return textColor;
	}
	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}
	public int getmColor1() {
		return mColor1;
	}
	public void setmColor1(int mColor1) {
		this.mColor1 = mColor1;
	}
	public int getmColor2() {
		return mColor2;
	}
	public void setmColor2(int mColor2) {
		this.mColor2 = mColor2;
	}
	public int getmProgress() {
		return mProgress;
	}
	public void setmProgress(int mProgress) {
		this.mProgress = mProgress;
	}
	public int getGuageColor() {
		return guageColor;
	}
	public void setGuageColor(int guageColor) {
		this.guageColor = guageColor;
	}
	public int getInnerColor() {
		return innerColor;
	}
	public void setInnerColor(int innerColor) {
		this.innerColor = innerColor;
	}
	public int getmMaxProgress() {
		return mMaxProgress;
	}
	public void setmMaxProgress(int mMaxProgress) {
		this.mMaxProgress = mMaxProgress;
	}
	
	public DialGuage(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}
	
	public void initPaints() {
		paintRound = new Paint();
		paintRound.setAntiAlias(true);
		paintGuage= new Paint();
		paintGuage.setAntiAlias(true);
		paintGuage.setStyle(Paint.Style.FILL);
		paintGuage.setColor(mColor1);
		paintText= new Paint();
		paintRound.setAntiAlias(true);
	}
	
	@Override
	protected synchronized void onMeasure(int widthMeasureSpec,
			int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		
		this.setMeasuredDimension(widthSize, heightSize*3/4);
		// For a 400×400 spec: radius 200, center (200,200), measured height 300; the outer ends of
		// the arc reach 200·sin 30° = 100 below the center, exactly y=300.
		mRadius = ((widthSize > heightSize) ?  heightSize : widthSize)/(float)2;
		mCenterX = widthSize/(float)2;
		mCenterY = heightSize/(float)2;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.TRANSPARENT);
        final RectF oval = new RectF();
        oval.set(mCenterX-mRadius, mCenterY-mRadius, mCenterX+mRadius, mCenterY+mRadius);
        Path circle = new Path();
        // The excluded inner circle has radius 0.8R, so the wedges show as a ring 0.2R thick.
        circle.addCircle(mCenterX, mCenterY, (int)(mRadius/1.25), Path.Direction.CCW);
        canvas.clipPath(circle, Region.Op.DIFFERENCE);
        //Remove hardware acceleration
        this.setLayerType(LAYER_TYPE_SOFTWARE, null);
        
        int offset = 2;
        int previousMProgress = mProgress;
        currPer = startPer;
        for(int i=0; i<mMaxProgress; i++){
        	if(i < previousMProgress) {
        		// Divides by max-1 so wedge 0 gets mColor1 and wedge 80 mColor2; with mProgress
        		// 41, the last lit wedge, 40, is halfway.
        		float fraction = i / (float)(mMaxProgress - 1);
        		int newColor = interpolateColor(mColor1, mColor2, fraction);
        		paintGuage.setColor(newColor);
        	} else {
        		canvas.scale(1.0f, 1.0f);
        		paintGuage.setColor(guageColor);
        	}
        	canvas.drawArc(oval, currPer, percentage, true, paintGuage);
            //Next guage
            currPer += percentage + offset;
        }
        
        paintText.setColor(textColor);
        paintText.setTextSize(mRadius/2.2f);
        float textLength = paintText.measureText(guageText);
        // Centered horizontally, with the baseline at 7/6 R (233 for R=200), just below the
        // center.
        canvas.drawText(guageText, mCenterX - textLength/2, mRadius*7/6, paintText);
        
        super.onDraw(canvas);
	}
	
	private float interpolate(float a, float b, float proportion) {
        return (a + ((b - a) * proportion));
    }
	/**
	 * Blends hue, saturation and value linearly; the hue does not wrap around 360°, and HSVToColor
	 * returns an opaque color. The layout editor gets the first color.
	 */
	private int interpolateColor(int a, int b, float proportion) {
        float[] hsva = new float[3];
        Color.colorToHSV(a, hsva);
        float[] hsvb = new float[3];
        Color.colorToHSV(b, hsvb);
        for(int i=0; i<3; i++) {
            hsvb[i] = interpolate(hsva[i], hsvb[i], proportion);
        }
        if(isInEditMode()) {
           return a;
        } else {
           return Color.HSVToColor(hsvb);    
        }
    }
	
	/**
	 * postInvalidate queues the redraw on the UI thread, so this can be called from a worker
	 * thread.
	 */
	public void setDialGuageNotInUIThread(int progress) {
		mProgress = progress;
		postInvalidate();
	}
	
	/**
	 * Gives child margins; a child whose params lack margins gets new MarginLayoutParams built
	 * from its current params. Returns null for a null child.
	 */
	public ViewGroup.LayoutParams setViewMargin(View child,
			int leftMargin, int rightMargin, int topMargin, int bottomMargin) {
		if(child == null)
			return null;
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		ViewGroup.MarginLayoutParams mLp;
		if(lp instanceof ViewGroup.MarginLayoutParams) {
			mLp = (ViewGroup.MarginLayoutParams)lp;
		} else {
			//认为所有的布局都继承于ViewGroup。
			mLp = new ViewGroup.MarginLayoutParams(lp);
		}
		mLp.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
		child.setLayoutParams(mLp);
		return mLp;
	}

}
