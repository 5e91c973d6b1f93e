/*
 * A ListView that calls onLoadingMore while a drag moves up more than a quarter of its height. It
 * also keeps a footer hidden by negative top padding. The touch overrides only record the down
 * point and check the distance; scrolling and interception stay with ListView.
 */
package com.veldelia.android.device_output.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class DialogListView extends ListView {
	
	public interface OnRefreshListener {
		// 向上滑动距离超过列表高度四分之一时触发的回调接口。
		public void onLoadingMore();
	}

	private OnRefreshListener mOnRefershListener;
	
	private View footerView;

	private int footerViewHeight;
	
	/**
	 * Down position, recorded on ACTION_DOWN by both touch overrides.
	 */
	private float mFirstX,mFirstY;

	public DialogListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		
		float currX, currY;
		currX = ev.getX();currY=ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			System.out.println("i----------------ACTION_DOWN");
			mFirstX = currX; mFirstY = currY;
			break;
		case MotionEvent.ACTION_MOVE:
			System.out.println("i----------------ACTION_MOVE");
			break;
		case MotionEvent.ACTION_UP:
			System.out.println("i----------------ACTION_UP");
			break;
		case MotionEvent.ACTION_CANCEL:
			System.out.println("i----------------ACTION_CANCEL");
			break;
		default:
			break;
		}
		// The result of ListView's interception is returned unchanged.
		boolean intercept = super.onInterceptTouchEvent(ev);
		System.out.println("super.onInterceptTouchEvent(ev):"+intercept);
		return intercept;
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float currX, currY;
		currX = ev.getX();currY=ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			System.out.println("t----------------ACTION_DOWN");
			mFirstX = currX; mFirstY = currY;
			break;
		case MotionEvent.ACTION_MOVE:
			System.out.println("t----------------ACTION_MOVE");
			// Negative dY means the finger moved up; for an 800 px list the threshold is 200 px,
			// and every MOVE past it calls the listener again.
			float dY = currY-mFirstY;
			if(dY < 0 && Math.abs(dY)>(getHeight()/4)){
				if(mOnRefershListener != null) mOnRefershListener.onLoadingMore();
			}
			break;
		case MotionEvent.ACTION_UP:
			System.out.println("t----------------ACTION_UP");
			break;
		case MotionEvent.ACTION_CANCEL:
			System.out.println("t----------------ACTION_CANCEL");
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	public void setFooterView(View view) {
		footerView = view;
		initFooterView();
	}

	/**
	 * measure(0,0) uses UNSPECIFIED specs to get the footer's natural height, and a top padding of
	 * minus that height hides it. setFooterView must run before hideFooterView or
	 * displayFooterView.
	 */
	private void initFooterView() {
		footerView.measure(0, 0);
		footerViewHeight = footerView.getMeasuredHeight();
		footerView.setPadding(0, -footerViewHeight, 0, 0);
		addFooterView(footerView);
	}

	public void hideFooterView() {
		footerView.setPadding(0, -footerViewHeight, 0, 0);
	}

	public void displayFooterView() {
		footerView.setPadding(0, 0, 0, 0);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefershListener = listener;
	}
}
