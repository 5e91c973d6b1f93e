/*
 * Touch events drive the state in mPull, mRefreshing and mLoading: a downward drag at the top
 * resizes the header to half the travel, and the release decides between refreshing and
 * collapsing. Both busy flags stay set until the owner calls stopRefresh or stopLoadMore, which
 * also restore the hints and hide the progress bars. Pull refresh stays off until
 * setPullRefreshEnable(true), and the footer is only in the list after setPullLoadEnable(true).
 */
package com.veldelia.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.veldelia.android.activity.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新列表：列表在顶部时下拉超过阈值后松手，头部显示"正在刷新..."并回调onRefresh，stopRefresh收起头部；
 * setPullLoadEnable(true)时底部"加载更多"被点击回调onLoadMore，stopLoadMore复原。
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private View mHeader, mFooter;
	private TextView mHeaderHint, mHeaderTime, mFooterHint;
	private IXListViewListener mListener;
	private boolean mRefreshEnable, mRefreshing, mLoading;
	private float mDownY;
	private int mPull;
	private final int mThreshold;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 60dp in pixels; at density 2.0 the threshold is 120 px of header height, which takes 240
		// px of finger travel because the pull is halved.
		mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeader = inflater.inflate(R.layout.xlistview_header, this, false);
		mHeaderHint = (TextView) mHeader.findViewById(R.id.xlistview_header_hint_text);
		mHeaderTime = (TextView) mHeader.findViewById(R.id.xlistview_header_time);
		// The header starts at height 0 and is added as not selectable, so it stays hidden and is
		// not clickable as a list item.
		setHeaderHeight(0);
		addHeaderView(mHeader, null, false);
		mFooter = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterHint = (TextView) mFooter.findViewById(R.id.xlistview_footer_hint_text);
		mFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Footer taps are ignored while a load is running or when no listener is set.
				if (!mLoading && mListener != null) {
					mLoading = true;
					showProgress(mFooter, R.id.xlistview_footer_progressbar, true);
					mFooterHint.setText("正在加载...");
					mListener.onLoadMore();
				}
			}
		});
	}

	private void setHeaderHeight(int height) {
		// AbsListView.LayoutParams is used because the header is a child of this list, and
		// ListView expects that type for its children.
		mHeader.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
	}

	private static void showProgress(View parent, int id, boolean show) {
		parent.findViewById(id).setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void setPullRefreshEnable(boolean enable) {
		mRefreshEnable = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		if (!enable) {
			removeFooterView(mFooter);
		} else if (getFooterViewsCount() == 0) {
			addFooterView(mFooter);
		}
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Each gesture measures its pull from this point and starts from zero.
				mDownY = ev.getRawY();
				mPull = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				// The pull applies only when refresh is enabled, no refresh is running, the top
				// row is visible and the finger is below its start point; returning true keeps
				// ListView from scrolling meanwhile.
				if (mRefreshEnable && !mRefreshing && getFirstVisiblePosition() == 0 && ev.getRawY() > mDownY) {
					// Example: a 300 px drag gives a 150 px header, which is past a 120 px
					// threshold, so the hint switches to the release text.
					mPull = (int) (ev.getRawY() - mDownY) / 2;
					setHeaderHeight(mPull);
					mHeaderHint.setText(mPull > mThreshold ? "松开刷新数据" : "下拉刷新");
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// A release during a refresh, or one without any pull, falls through to normal
				// ListView handling.
				if (mRefreshing || mPull == 0) {
					break;
				}
				// Without a listener, even a long pull just collapses the header.
				if (mPull > mThreshold && mListener != null) {
					mRefreshing = true;
					// WRAP_CONTENT shows the header at its natural height for as long as the
					// refresh runs.
					setHeaderHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
					showProgress(mHeader, R.id.xlistview_header_progressbar, true);
					mHeaderHint.setText("正在刷新...");
					mListener.onRefresh();
				} else {
					setHeaderHeight(0);
				}
				mPull = 0;
				break;
		}
		// Every event except a pulling move also reaches ListView's own handling, which keeps
		// clicks and scrolling working.
		return super.onTouchEvent(ev);
	}

	/**
	 * Can be called when no refresh is running; it then only resets the header to hidden.
	 */
	public void stopRefresh() {
		mRefreshing = false;
		showProgress(mHeader, R.id.xlistview_header_progressbar, false);
		mHeaderHint.setText("下拉刷新");
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		mLoading = false;
		showProgress(mFooter, R.id.xlistview_footer_progressbar, false);
		mFooterHint.setText("加载更多");
	}

	/** 刷新头部的"最近更新"时间并返回它 */
	public String getCurrentTime() {
		// Uses the current device time in the default time zone.
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		mHeaderTime.setText("最近更新：" + time);
		return time;
	}
}
