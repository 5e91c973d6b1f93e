/*
 * Horizontal scroll view that passes its horizontal scroll changes and its touch events to one
 * optional listener each; without listeners it acts as a plain HorizontalScrollView.
 */
package com.veldelia.android.device_output.chart.chart.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class MyHorizontalScrollView extends HorizontalScrollView {
	private static final String TAG = MyHorizontalScrollView.class.getName();
	private OnMyScrollListener mScrollListener;
	private onMyTouchListener mTouchListener;

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Calls super first, then reports the new and old horizontal offsets; the vertical offsets are
	 * dropped.
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mScrollListener != null) {
			mScrollListener.onScroll(l,oldl);
		}
	}
	
	/**
	 * The listener sees each event first but cannot consume it; super decides the returned result.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mTouchListener != null) {
			mTouchListener.onCusTouch(ev);
		}
		return super.onTouchEvent(ev);
	}
	
	/**
	 * Replaces any earlier listener; passing null stops the callbacks.
	 */
	public void setOnScrollListener(OnMyScrollListener onScrollListener) {
		mScrollListener = onScrollListener;
	}
	
	public void setOnCusTouchListener(onMyTouchListener onTouchListener) {
		mTouchListener = onTouchListener;
	}
	
	public interface OnMyScrollListener {
		void onScroll(int currentX, int oldX);
	}
	
	public interface onMyTouchListener {
		void onCusTouch(MotionEvent ev);
	}
}
