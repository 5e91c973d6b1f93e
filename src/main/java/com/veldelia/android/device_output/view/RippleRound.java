/*
 * Draws a centered circle with a text label and, while rippling, up to three rings that grow and
 * fade. The Handler is the animation clock: each START_RIPPLE message advances three counters and
 * posts itself again after 30 ms while isRippling holds. stopRipple clears the flag, so the loop
 * ends and the counters reset. Setters only store values and need a later redraw to show.
 */
package com.veldelia.android.device_output.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

public class RippleRound extends View {
	/**
	 * STOP_RIPPLE only causes a redraw; the counters reset when the next START_RIPPLE arrives with
	 * the flag cleared.
	 */
	private static final int START_RIPPLE = 0;
	private static final int STOP_RIPPLE = 1;
	
	private int roundColor;
	private int textColor;
	private int rippleColor;
	private int roundCenterX, roundCenterY, roundRadius;
	private Paint roundPaint, ripplePaint, textPaint;
	private String textString;
	private int viewHeight, viewWidth;
	private boolean isRippling = false;
	/**
	 * Counters run 0..100, started 33 apart so the rings are evenly spaced; a negative counter
	 * means that ring is not drawn yet.
	 */
	private int ripple_1 = 0, ripple_2 = -33, ripple_3 = -66;
	
	
	public RippleRound(Context context) {
		super(context);
		init();
	}

	public RippleRound(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public RippleRound(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		init();
	}
	
	
	
	/**
	 * 为各个变量赋值，除了必须的参数需要设置外，其余的都有默认值
	 */
	public int getRoundColor() {
		return roundColor;
	}
	public void setRoundColor(int roundColor) {
		this.roundColor = roundColor;
	}
	public int getTextColor() {
		return textColor;
	}
	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}
	public String getTextString() {
		return textString;
	}
	public void setTextString(String textString) {
		this.textString = textString;
	}
	public boolean isRippling() {
		return isRippling;
	}
	public void setRippling(boolean isRippling) {
		this.isRippling = isRippling;
	}
	public int getRippleColor() {
		return rippleColor;
	}
	public void setRippleColor(int rippleColor) {
		this.rippleColor = rippleColor;
	}
	
	public void init(){
		textString = "检测";
		
		roundPaint = new Paint();
		roundPaint.setAntiAlias(true);
		roundPaint.setStyle(Paint.Style.FILL);
		
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setStyle(Paint.Style.FILL);
		
		ripplePaint = new Paint();
		ripplePaint.setAntiAlias(true);
		ripplePaint.setStyle(Paint.Style.FILL);
		
	}
    @Override 
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        this.viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(viewWidth, viewHeight);
    	
        //设置半径
        if(viewWidth>viewHeight){
        	// A quarter of the shorter side, so the largest ripple (1.8R) still fits inside the
        	// view.
        	roundRadius = viewHeight/4;
        } else{
        	roundRadius = viewWidth/4;
        }
        
        roundCenterX = viewWidth/2;
        roundCenterY = viewHeight/2;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
    	canvas.drawColor(Color.TRANSPARENT);
    	roundPaint.setColor(roundColor);
    	// Alpha 0 after setColor makes the base circle fully transparent; only the ripples and the
    	// text are seen.
    	roundPaint.setAlpha(0);
    	canvas.drawCircle(roundCenterX, roundCenterY, roundRadius, roundPaint);
    	
    	int alpha;
    	float rR;
    	ripplePaint.setColor(rippleColor);
    	if(isRippling){
    		// A counter c gives radius R + 0.8R·c/100 and alpha 150-c; for R=100 and c=50 that is
    		// radius 140 and alpha 100, and c=100 gives 180 and 50.
    		float rippleBase = roundRadius/10f*8f;
    		alpha = 150 - ripple_1*1; ripplePaint.setAlpha(alpha);
    		rR = roundRadius + ripple_1*rippleBase/100f;
    		canvas.drawCircle(roundCenterX, roundCenterY, rR, ripplePaint);
            if(ripple_2>=0){
            	alpha = 150 - ripple_2*1; ripplePaint.setAlpha(alpha);
        		rR = roundRadius + ripple_2*rippleBase/100f;
        		canvas.drawCircle(roundCenterX, roundCenterY, rR, ripplePaint);
            }
            if(ripple_3>=0){
            	alpha = 150 - ripple_3*1; ripplePaint.setAlpha(alpha);
        		rR = roundRadius + ripple_3*rippleBase/100f;
        		canvas.drawCircle(roundCenterX, roundCenterY, rR, ripplePaint);
            }
    	}
    	
    	//设置文字大小
    	textPaint.setTextSize(roundRadius/2);
    	float textLength = textPaint.measureText(textString);
    	textPaint.setColor(textColor);

    	// Text size is R/2, and the baseline is R/8 below the center so the label sits roughly
    	// centered.
    	canvas.drawText(textString, roundCenterX - textLength/2, roundCenterY + roundRadius/8, textPaint);
    	
    }
    
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            invalidate();//刷新界面
            if(msg.what == START_RIPPLE){
            	if(isRippling){
            		ripple_1++; 
            		// Each counter wraps after 100 steps, about 3 s per ring at 30 ms a step.
            		if(ripple_1>100) ripple_1 = 0;
            		ripple_2++;
            		if(ripple_2>100) ripple_2 = 0;
            		ripple_3++;
            		if(ripple_3>100) ripple_3 = 0;
            		sendEmptyMessageDelayed(START_RIPPLE, 30);
            	}else{
            		// Restores the staggered start so the next startRipple begins with one ring.
            		ripple_1 = 0; ripple_2 = -33; ripple_3 = -66;
            	}
            }
        }
    };
    
    /**
     * Each call starts its own message chain that posts itself again, so call it only while not
     * already rippling.
     */
    public void startRipple(){
        isRippling = true;
        handler.sendEmptyMessage(START_RIPPLE);
    }
    public void stopRipple(){
        isRippling = false;
        handler.sendEmptyMessage(STOP_RIPPLE);
    }
}
