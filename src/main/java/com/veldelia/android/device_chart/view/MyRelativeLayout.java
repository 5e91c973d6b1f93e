package com.veldelia.android.device_chart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Children get touches until a horizontal move passes a quarter of the width. The layout then
 * takes the gesture and reports a direction on ACTION_UP.
 */
public class MyRelativeLayout extends RelativeLayout {

	private float mFirstX, mFirstY;// Coordinates of the down event
	private float distanceX;// X direction movement distance
	private float distanceY;// Y axis movement distance
	double widthTemp;// Scroll threshold: view width / 4
	int viewWidth;// View display width
	private onHorizontalScrollListener scrolllistener;

	public interface onHorizontalScrollListener {
		/**
		 * Called when a touch ends: right if the X movement exceeded the
		 * threshold, otherwise left
		 */
		void onViewHorizontalRightScroll();// Right along the X axis

		void onViewHorizontalLeftScroll();// Left along the X axis
	}

	public MyRelativeLayout(Context context, AttributeSet atts, int defStyle) {
		super(context, atts, defStyle);
	}

	public MyRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyRelativeLayout(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		float x = ev.getX();// Get the x axis to press the point
		float y = ev.getY();
		viewWidth = getWidth();
		// The threshold is recomputed on every event from the current width. A 1080 px wide view
		// gives a 270 px threshold.
		widthTemp = viewWidth / 4.0;
		// getAction() keeps the pointer index bits. Secondary-pointer events therefore match no
		// case and go straight to super.
		int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mFirstX = x;
			mFirstY = y;
			System.out.println("----ACTION_DOWN-------");
			break;
		case MotionEvent.ACTION_MOVE:
			distanceX = x - mFirstX;// x axis movement distance
			distanceY = y - mFirstY;
			System.out.println("------------distanceX----------" + distanceX);
			System.out.println("----widthTemp-------" + widthTemp);
			// Once the X movement exceeds 1/4 of the width, intercept the
			// event so the children no longer receive it
			if (distanceX > widthTemp || distanceX < -widthTemp)
				return true;
			System.out.println("----ACTION_MOVE-------");
			break;
		case MotionEvent.ACTION_UP:
			System.out.println("----ACTION_UP-------");
			break;
		case MotionEvent.ACTION_CANCEL:
			System.out.println("----ACTION_CANCEL-------");
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			System.out.println("----onTouchEvent ACTION_DOWN-------");
			break;
		case MotionEvent.ACTION_MOVE:
			System.out.println("----onTouchEvent ACTION_MOVE-------");
			break;
		case MotionEvent.ACTION_UP:
			System.out.println("----onTouchEvent ACTION_UP-------");
			// This runs only for gestures this layout receives itself, such as after
			// onInterceptTouchEvent returned true.
			if (scrolllistener != null) {
				// Only rightward movement is tested. A long left swipe and a tiny move both report
				// left.
				if (distanceX > widthTemp) {
					// Slide to the right out of view
					scrolllistener.onViewHorizontalRightScroll();
				} else {
					// To the left into the view
					scrolllistener.onViewHorizontalLeftScroll();
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			System.out.println("----onTouchEvent ACTION_CANCEL-------");
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Set the horizontal scroll listener
	 * 
	 * @param scrolllistener
	 *            Listener instance
	 */
	public void setOnHorizontalScrollListener(
			onHorizontalScrollListener scrolllistener) {
		this.scrolllistener = scrolllistener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
}
