/*
 * Draws a scrollable time-series line chart inside a MyHorizontalScrollView, with a fixed value
 * marker that reads the curve under it. setDataList derives the Y scale from the configured
 * maximum, minimum and grid count, maps each TimeEntity to a Dot (x from minutes since the first
 * entry, y from its value), and posts an animator that scrolls to the chosen dot and steps the
 * dots until they rest. On each draw, calculateTop finds the dot or pair of dots under the marker,
 * interpolates its height, picks the background colour from the two thresholds and notifies
 * OnDotChangeListener. Scroll and touch callbacks from the scroll view track the scroll offset,
 * snap the marker to the nearer dot once scrolling pauses, and fire OnRefreshEvent when the user
 * drags past either end. setHorizontalScrollView and the scale setters must be called before
 * setDataList, which reads both.
 */
package com.veldelia.android.device_output.chart.chart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.veldelia.android.device_output.chart.bean.Dot;
import com.veldelia.android.device_output.chart.bean.TimeEntity;

import java.util.ArrayList;

/**
 * Registers itself as both the scroll listener and the touch listener of the
 * MyHorizontalScrollView passed to setHorizontalScrollView, so mScrollLeft and the refresh drag
 * offsets follow the user's gestures.
 */
public class LineView extends View implements MyHorizontalScrollView.OnMyScrollListener,
        MyHorizontalScrollView.onMyTouchListener {
    private static final String TAG = LineView.class.getName();
    /**
     * Six labels 4 hours apart, matching the 240 minutes that one mBottomTimeTextWidth spans in
     * calcCoordinateX and drawBottomText, so the index cycles 0..5 along the time axis.
     */
    private static final String[] BOTTOM_TIME_CONTENT = new String[]{
            "00:00",
            "04:00",
            "08:00",
            "12:00",
            "16:00",
            "20:00",
    };

    private int bottomTextDescent;//底部文字下降的基线
    /**
     * Index into mDotList of the dot that the animator keeps scrolled under the marker; it must be
     * below the dot count whenever data is present.
     */
    private int curDisplayPoint;

    private int mBaoJinStateBgColor;

    private int mBiggestValue;
    private int mChartMaxValue;

    private Dot mCurrentDot;

    //当前值线所在的X座标
    private int mCurrentValueLineX;

    private ArrayList<TimeEntity> mDataList;

    private OnDotChangeListener mDotChangeListener;

    private int mJinGaoStateBgColor;

    private OnRefreshEvent mRefreshEvent;

    /**
     * Horizontal scroll offset last reported by onScroll; the marker, the Y-axis labels and the
     * current-value box are all shifted by it so they stay fixed on screen.
     */
    private int mScrollLeft;

    private float mTouchDownX;
    private int mViewHeight;
    private int mViewWidth;
    private MyHorizontalScrollView myHorizontalScrollView;

    //当前值距离宽度的距离
    private int mCurrentValueMargineRight = 90;
    //当前值的宽度
    private int mCurrentValueWidth = 150;
    private boolean autoSetGridWidth = true;
    //垂直网格数目
    private int mVerGridNum = 5;

    //最小值
    private int mMinumumValue = 0;
    //竖线间值的幅度
    private int mValuePeriod = 2;
    //底部文字高度
    private int bottomTextHeight = 0;
    private int mBottomHeight = 40;
    private int mBottomSJHeight = 40;
    //横向虚线的Y座标点
    private ArrayList<Integer> yCoordinateList = new ArrayList<>();
    private ArrayList<Dot> mDotList = new ArrayList<>();
    //底部时间文字画笔
    private Paint bottomTextPaint = new Paint();
    private Paint mBottomTextBgPaint = new Paint();
    private Paint mBottomCirclePaint = new Paint();

    private Paint mBottomTextPaint = new Paint();

    private int mFirstHorizontalLineY = DisplayUtils.dip2px(getContext(), 45);
    //底部时间文字间隔的像素值
    private int mBottomTimeTextWidth = DisplayUtils.dip2px(getContext(), 135);
    //底部文字距顶部的距离
    private final int bottomTextTopMargin = DisplayUtils.sp2px(getContext(), 5);
    //底部文字竖线长度
    private final int bottomLineLength = DisplayUtils.sp2px(getContext(), 20);
    private final int bottomLeftTextBottomMargin = DisplayUtils.sp2px(getContext(), 5);
    private final int DOT_OUTER_CIR_RADIUS = DisplayUtils.dip2px(getContext(), 2f);
    private final int BACKGROUND_LINE_COLOR = Color.parseColor("#eeeeee");
    private final int BOTTOM_TEXT_COLOR = Color.parseColor("#E0F1F9");
    private final int BOTTOM_TEXT_BG_COLOR = Color.parseColor("#7BABCA");
    /**
     * Both thresholds start at Integer.MAX_VALUE, so calculateTop keeps the normal colour until
     * setJinGaoValue or setBaoJinValue lowers them.
     */
    private int mJinGaostateValue = Integer.MAX_VALUE;

    private int mBaoJinStateValue = Integer.MAX_VALUE;
    private String color = "#ffffff";
    /**
     * Snaps the marker onto a dot after scrolling stops: with two neighbours it scrolls by the
     * smaller distance. Example: marker at 300, dots at 280 and 330 give left 20 and right 30, so
     * it scrolls to mScrollLeft - 20 and the left dot ends up under the marker; a tie goes to the
     * right dot.
     */
    private Runnable mTouchUpCheckRunnable = new Runnable() {
        public void run() {
            Dot[] ports = getPortPoint();
            if (ports != null) {
                if (ports.length == 1) {
                    // With a single port dot the view only scrolls when it sits at the left edge;
                    // there it just redraws so the released drag offsets disappear.
                    if (mScrollLeft == 0) {
                        invalidate();
                    }
                } else if (ports.length == 2) {
                    float distenceLeft = mCurrentValueLineX - ports[0].x;
                    float distenceRight = ports[1].x - mCurrentValueLineX;
                    if (distenceLeft >= distenceRight) {
                        myHorizontalScrollView.smoothScrollTo((int) (mScrollLeft + distenceRight), myHorizontalScrollView.getScrollY());
                    } else {
                        myHorizontalScrollView.smoothScrollTo((int) (mScrollLeft - distenceLeft), myHorizontalScrollView.getScrollY());
                    }
                }
            }
        }
    };
    /**
     * Runs every 25 ms while any dot is still moving. Each frame scrolls so that dot
     * curDisplayPoint sits under the marker (its targetX offset from the first dot), then steps
     * every dot once.
     */
    private Runnable animator = new Runnable() {
        public void run() {
            boolean needsUpdate = false;
            if (mDotList.size() > 0) {
                Dot firstDot = mDotList.get(0);
                Dot dot = mDotList.get(curDisplayPoint);
                myHorizontalScrollView.scrollTo(dot.targetX - firstDot.targetX, myHorizontalScrollView.getScrollY());
            }

            for (Dot dot : mDotList) {
                dot.update();
                if (!dot.isAtRest()) {
                    needsUpdate = true;
                }
            }
            if (needsUpdate) {
                postDelayed(this, 25);
            } else {
                // Once all dots rest, the snap check is rescheduled 20 ms later so the marker
                // lands exactly on a dot after the animation.
                removeCallbacks(mTouchUpCheckRunnable);
                postDelayed(mTouchUpCheckRunnable, 20);
            }
            invalidate();
        }
    };
    private String mUnitInfo;
    private boolean isFirstLoading = true;
    private boolean mRefreshed = false;

    /**
     * Pixel offsets of an overscroll drag at the right or left end; drawDots and drawLines shift
     * the curve by them, and they are cleared when the drag ends or the view scrolls to an end.
     */
    private int mRefreshScrollToRight = 0;
    private int mRefreshScrollToLeft = 0;

    private int mNormalBgColor = Color.parseColor("#3A94BD");
    /**
     * Replaced on each draw by calculateTop according to the thresholds, then used by drawBg for
     * the area above the bottom band.
     */
    private int mCurrentColor = mNormalBgColor;

    private int mDisplayWidth;
    private int mDisplayHeight;

    private int mCurrentValueMiddleX;

    {
        // Default unit caption drawn above the top grid line; setUnitInfo and setYAxisValueUnit
        // replace it.
        mUnitInfo = "(单位:%)";
    }

    public LineView(Context context) {
        this(context, null);
    }

    public LineView(Context context, AttributeSet attrs) {
        super(context, attrs);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        mDisplayWidth = dm.widthPixels;
        mDisplayHeight = dm.heightPixels;
        // The marker sits 165 px left of the screen's right edge; every dot x, the bottom labels
        // and the marker are laid out relative to this value.
        mCurrentValueMiddleX = mDisplayWidth - 165;

        //-----下面画笔的初始化----
        mBottomTextBgPaint.setAntiAlias(true);
        mBottomTextBgPaint.setStyle(Paint.Style.FILL);
        mBottomTextBgPaint.setColor(BOTTOM_TEXT_BG_COLOR);

        mBottomTextPaint.setAntiAlias(true);
        mBottomTextPaint.setStyle(Paint.Style.FILL);
        mBottomTextPaint.setColor(Color.BLACK);
        // mBottomTextPaint is configured here, but the drawing code in this class paints text with
        // bottomTextPaint.
        mBottomTextPaint.setTextSize(120);
        mBottomTextPaint.setTextAlign(Paint.Align.CENTER);

        mBottomCirclePaint.setAntiAlias(true);

        bottomTextPaint.setAntiAlias(true);
        bottomTextPaint.setTextSize(DisplayUtils.sp2px(getContext(), 16));
        bottomTextPaint.setTextAlign(Paint.Align.CENTER);
        bottomTextPaint.setStyle(Paint.Style.FILL);
        bottomTextPaint.setColor(BOTTOM_TEXT_COLOR);
        Rect bounds = new Rect();
        // bottomTextHeight is measured from "00:00" at 16 sp and then subtracted in both
        // sqrtHeight and calcYCoordinate, so the grid and the dots use the same drawable height.
        String tempText = BOTTOM_TIME_CONTENT[0];
        bottomTextPaint.getTextBounds(tempText, 0, tempText.length(), bounds);
        //底部文字高度
        bottomTextHeight = bounds.height();
    }

    public void setDataList(ArrayList<TimeEntity> mDataList) {
        this.mDataList = mDataList;
        // The value range is split into mVerGridNum whole steps, rounded up. Example: max 23, min
        // 0, 5 lines gives ceil(4.6) = 5, so the chart top is 25; max 100 gives a step of 20 and a
        // top of 100. A range of zero falls back to a step of 10.
        mValuePeriod = (int) Math.ceil((mBiggestValue - mMinumumValue) * 1f / mVerGridNum);
        if (mValuePeriod == 0) {
            mValuePeriod = 10;
        }
        mChartMaxValue = mValuePeriod * mVerGridNum + mMinumumValue;

        // Resets the scroll before computing mCurrentValueLineX so the first dot of the new data
        // is placed under the marker.
        myHorizontalScrollView.scrollTo(0, myHorizontalScrollView.getScrollY());
        mCurrentValueLineX = mScrollLeft + mCurrentValueMiddleX;
        refreshAfterDataChanged();
        setMinimumWidth(0);
        postInvalidate();
    }

    public void setVerticalGridNum(int verticalGridNum) {
        // Takes effect only at the next setDataList or first measure; the value must not be zero,
        // since calcYCoordinate divides by it.
        mVerGridNum = verticalGridNum;
    }

    private void refreshAfterDataChanged() {
        refreshYCoordinateList();
        refreshDrawDotList();
    }

    private void refreshYCoordinateList() {
        yCoordinateList.clear();
        for (int i = 0; i <= mVerGridNum; i++) {
            yCoordinateList.add(calcYCoordinate(i));
        }
    }

    private void refreshDrawDotList() {
        if (mDotList != null) {
            // The list is rebuilt from scratch on every data change or first measure, and stays
            // empty without data. The animator is restarted afterwards even when there is no data.
            mDotList.clear();
        }
        if (mDataList != null && !mDataList.isEmpty()) {
            // The value maps linearly onto [startY, startY + sqrtHeight]: the chart maximum lands
            // on the top grid line and mMinumumValue on the bottom one. Example: sqrtHeight 500,
            // range 0..100, startY 45, value 25 gives 500 / 100 * 75 + 45 = 420.
            int startY = mFirstHorizontalLineY;
            // 有效的高度
            int sqrtHeight = mViewHeight - bottomTextHeight - bottomTextTopMargin - bottomLineLength - bottomTextDescent - mBottomHeight - startY;
            for (int i = 0; i < mDataList.size(); i++) {
                TimeEntity dto = mDataList.get(i);
                //y轴对应的实际值
                double d = mDataList.get(i).value;
                int x = calcCoordinateX(dto);
                //获取y轴对应的实际像素点
                int y = (int) (sqrtHeight * 1f / (mChartMaxValue - mMinumumValue) * (mChartMaxValue - d) + startY);
                // The dot starts at y 0 with its target at the computed y; the animator then moves
                // it via update() until isAtRest() reports true.
                Dot dot = new Dot(x, 0, x, y, mDataList.get(i).value, i);
                dot.time = dto.getShowTime();
                dot.completeTime = dto.getCompleteTime();
                mDotList.add(dot);
                int extraDataSize = mDotList.size() - mDataList.size();
                for (int index = 0; index < extraDataSize; index++) {
                    mDotList.remove(mDotList.size() - 1);
                }
            }
        }

        // Removing before posting keeps only one animator loop running when data changes
        // repeatedly.
        removeCallbacks(animator);
        post(animator);
    }

    /**
     * One mBottomTimeTextWidth covers 240 minutes, so x grows linearly with minutes after the
     * first entry. Example: with a spacing of 135 px, each minute is 0.5625 px, and an entry 60
     * minutes later sits at mCurrentValueLineX + 33 after the int cast.
     */
    private int calcCoordinateX(TimeEntity dto) {
        int result = 0;
        TimeEntity firtDto = mDataList.get(0);
        float minuteItemWidth = mBottomTimeTextWidth * 1f / 240;
        int intervalMinutes = (int) ((dto.getTimeInMillion() - firtDto.getTimeInMillion()) / (1000 * 60));
        long intervalMill = (dto.getTimeInMillion() / (1000 * 60)) - (firtDto.getTimeInMillion() / (1000 * 60));
        result = (int) (mCurrentValueLineX + (intervalMinutes * minuteItemWidth));

        return result;
    }

    //onScroll返回的scrollX为当前的scrollX值
    public void onScroll(int scrollX, int scrollY) {
        // Drag offsets are reset only when the scroll reaches either end (0 or mViewWidth -
        // mDisplayWidth). Each scroll event pushes the snap check 200 ms out, so snapping happens
        // only after scrolling pauses.
        mScrollLeft = scrollX;
        if (!(mScrollLeft == 0 || mScrollLeft == mViewWidth - mDisplayWidth)) {
        } else {
            mRefreshScrollToRight = 0;
            mRefreshScrollToLeft = 0;
        }

        removeCallbacks(mTouchUpCheckRunnable);
        postDelayed(mTouchUpCheckRunnable, 200);
        invalidate();
    }

    /**
     * Overscroll at an end becomes a visual drag offset. Dragging right more than 10 px at the
     * left end asks for earlier data, and dragging left more than 20 px at the right end asks for
     * later data; mRefreshed limits this to one call per gesture and is reset on ACTION_DOWN.
     */
    public void onCusTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mRefreshScrollToRight = 0;
                mRefreshScrollToLeft = 0;
                mTouchDownX = event.getRawX();
                mRefreshed = false;
                break;
            case MotionEvent.ACTION_MOVE:
                //滚动到最左边才刷新
                if (mScrollLeft == 0) {
                    float moveX = event.getRawX();
                    if (moveX > mTouchDownX) {
                        mRefreshScrollToLeft = 0;
                        mRefreshScrollToRight = (int) Math.rint(moveX - mTouchDownX);
                        if (mRefreshScrollToRight > 10) {
                            if (mRefreshEvent != null && !mRefreshed) {//获取之前的数据
                                mRefreshEvent.onRefreshPreviousStart();
                                mRefreshed = true;
                            }
                        }
                        removeCallbacks(mTouchUpCheckRunnable);
                        postDelayed(mTouchUpCheckRunnable, 200);
                        invalidate();
                    }
                } else if (mScrollLeft == mViewWidth - mDisplayWidth) {
                    float moveX = event.getRawX();
                    if (moveX < mTouchDownX) {
                        mRefreshScrollToRight = 0;
                        mRefreshScrollToLeft = (int) Math.rint(mTouchDownX - moveX);
                        if (mRefreshScrollToLeft > 20) {
                            if (mRefreshEvent != null && !mRefreshed) {//获取之后的数据
                                mRefreshEvent.onRefreshPastStart();
                                mRefreshed = true;
                            }
                        }
                        removeCallbacks(mTouchUpCheckRunnable);
                        postDelayed(mTouchUpCheckRunnable, 200);
                        invalidate();
                    }
                } else {
                    mRefreshScrollToLeft = 0;
                    mRefreshScrollToRight = 0;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mScrollLeft == 0 || mScrollLeft == mViewWidth - mDisplayWidth) {//到头了
                    mRefreshScrollToLeft = 0;
                    mRefreshScrollToRight = 0;
                    invalidate();
                }
                break;
        }
    }

    /**
     * 画View
     */
    protected void onDraw(Canvas canvas) {
        // The background is drawn first because calculateTop, called inside it, sets mCurrentColor
        // and mCurrentDot before the rest is painted.
        drawBackground(canvas);
        drawLines(canvas);
        drawDots(canvas);
    }

    /**
     * 获取当前值所接触的点
     */
    private Dot[] getPortPoint() {
        // Returns null with no dots; one dot when the marker is at or left of the first dot, right
        // of the last, or within 2 px of a dot; otherwise the two dots whose x values enclose it.
        // Within each pair the left dot is checked first.
        Dot[] returnDot = null;
        if (mDotList != null && mDotList.size() != 0) {
            if (mCurrentValueLineX <= mDotList.get(0).x) {
                return new Dot[]{mDotList.get(0)};
            } else if (mCurrentValueLineX > mDotList.get(mDotList.size() - 1).x) {
                return new Dot[]{mDotList.get(mDotList.size() - 1)};
            } else {
                for (int i = 0; i < mDotList.size() - 1; i++) {
                    Dot left = mDotList.get(i);
                    Dot right = mDotList.get(i + 1);

                    if (Math.abs(left.x - mCurrentValueLineX) <= 2) {
                        return new Dot[]{left};
                    }
                    if (Math.abs(right.x - mCurrentValueLineX) <= 2) {
                        return new Dot[]{right};
                    }
                    if (!(left.x >= mCurrentValueLineX || right.x <= mCurrentValueLineX)) {
                        return new Dot[]{left, right};
                    }
                }
            }
        }
        return returnDot;
    }

    /**
     * Dots are shifted by the net drag offset; when the marker falls between two dots, those two
     * are drawn red.
     */
    private void drawDots(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor(color));

        Dot[] ports = getPortPoint();

        if (mDotList != null && !mDotList.isEmpty()) {
            for (int i = 0; i < mDotList.size(); i++) {
                Dot dot = mDotList.get(i);
                if (ports == null || ports.length != 2) {
                    paint.setColor(Color.parseColor(color));
                } else if (ports[0].equals(dot) || ports[1].equals(dot)) {
                    paint.setColor(Color.RED);
                } else {
                    paint.setColor(Color.parseColor(color));
                }
                canvas.drawCircle(dot.x + mRefreshScrollToRight - mRefreshScrollToLeft, dot.y, DOT_OUTER_CIR_RADIUS, paint);
            }
        }
    }

    private void drawLines(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(DisplayUtils.dip2px(getContext(), 2));
        paint.setColor(Color.parseColor(color));
        paint.setAlpha(120);
        // Without dots, only the bottom grid line is drawn, across the display width.
        if (mDotList == null || mDotList.size() == 0) {
            int coordinateY = yCoordinateList.get(yCoordinateList.size() - 1);
            canvas.drawLine(0, coordinateY, mDisplayWidth, coordinateY, paint);
            return;
        }
        // A flat lead-in runs from x 0 to the first dot and a flat tail runs from the last dot to
        // mViewWidth, so the curve spans the whole scrollable width.
        canvas.drawLine(0, mDotList.get(0).y, mDotList.get(0).x + mRefreshScrollToRight, mDotList.get(0).y, paint);
        int i;
        for (i = 0; i < mDotList.size() - 1; i++) {
            Dot left = mDotList.get(i);
            Dot right = mDotList.get(i + 1);
            canvas.drawLine(left.x + mRefreshScrollToRight - mRefreshScrollToLeft, left.y,
                    right.x + mRefreshScrollToRight - mRefreshScrollToLeft, right.y, paint);
        }
        canvas.drawLine(mDotList.get(mDotList.size() - 1).x + mRefreshScrollToRight - mRefreshScrollToLeft, mDotList.get(mDotList.size() - 1).y,
                mViewWidth, mDotList.get(mDotList.size() - 1).y, paint);
    }

    private void drawBackground(Canvas canvas) {
        // calculateTop reads mCurrentValueLineX as set by the previous draw, then fills in
        // mCurrentColor for drawBg just below.
        int top = (int) Math.rint(calculateTop());

        drawBg(canvas, mCurrentColor);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DisplayUtils.dip2px(getContext(), 1));
        paint.setColor(BACKGROUND_LINE_COLOR);
        paint.setAlpha(20);
        // bottomTextPaint is shared: left alignment is used for the axis values here, and center
        // alignment is restored before the time labels are drawn.
        bottomTextPaint.setTextAlign(Paint.Align.LEFT);
        for (int i = 0; i < yCoordinateList.size(); i++) {
            canvas.drawLine(0, yCoordinateList.get(i), mViewWidth, yCoordinateList.get(i), paint);
            if (mValuePeriod != 0) {
                // Labels count down from the top line: with 6 lines, a step of 20 and a minimum of
                // 0, they read 100, 80, ..., 0. They are offset by mScrollLeft so they stay at the
                // visible left edge.
                canvas.drawText(String.valueOf((yCoordinateList.size() - i - 1) * mValuePeriod + mMinumumValue), mScrollLeft + bottomLeftTextBottomMargin, (float) yCoordinateList.get(i) - bottomLeftTextBottomMargin, bottomTextPaint);
            }
        }

        //底部时间背景色
        Rect bottomRect = new Rect(0, yCoordinateList.get(yCoordinateList.size() - 1), mViewWidth, mViewHeight - mBottomHeight);
        int coorX = mScrollLeft + mCurrentValueMiddleX;//调整当前值初始位置
        int mCurrentValueLineYTop = bottomRect.top;
        // Refreshed from the scroll offset on every draw, so the snap runnable and the next frame
        // see the marker's current position.
        mCurrentValueLineX = coorX;
        Paint.FontMetricsInt fontMetrics = bottomTextPaint.getFontMetricsInt();
        // The baseline centers the text vertically in the bottom band using the font's top and
        // bottom metrics.
        int baseline = (bottomRect.bottom + bottomRect.top - fontMetrics.bottom - fontMetrics.top) / 2;

        canvas.drawRect(bottomRect, mBottomTextBgPaint);

        bottomTextPaint.setTextAlign(Paint.Align.CENTER);
        drawBottomText(canvas, baseline);
        //当前值背景
        RectF targetRect = new RectF(mScrollLeft + mDisplayWidth - mCurrentValueMargineRight - mCurrentValueWidth,
                bottomRect.top + 15,
                mScrollLeft + mDisplayWidth - mCurrentValueMargineRight,
                bottomRect.bottom - 15);
        bottomTextPaint.setColor(Color.WHITE);
        bottomTextPaint.setAlpha(255);

        mBottomCirclePaint.setStrokeWidth(2);
        mBottomCirclePaint.setStyle(Paint.Style.FILL);
        mBottomCirclePaint.setColor(Color.WHITE);
        // The marker line runs from the top of the bottom band up to the curve height that
        // calculateTop computed.
        canvas.drawLine(coorX, mCurrentValueLineYTop, coorX, top, mBottomCirclePaint);
        mBottomCirclePaint.setColor(Color.parseColor("#3A94BD"));
        mBottomCirclePaint.setAlpha(255);
        canvas.drawRoundRect(targetRect, 12f, 12f, mBottomCirclePaint); // 圆角矩形

        if (mCurrentDot != null) {
            canvas.drawText(mCurrentDot.time, mCurrentValueLineX, baseline, bottomTextPaint);
        } else {
            canvas.drawText("00:00", mCurrentValueLineX, baseline, bottomTextPaint);
        }

        mBottomCirclePaint.setStyle(Paint.Style.FILL);
        Path pathChange = new Path();
        // A triangle 70 px wide hangs below the bottom band, pointing down at the marker's x.
        pathChange.moveTo(coorX - 35, bottomRect.bottom);
        pathChange.lineTo(coorX, bottomRect.bottom + mBottomSJHeight);
        pathChange.lineTo(coorX + 35, bottomRect.bottom);
        pathChange.close();

        mBottomCirclePaint.setColor(Color.parseColor("#7BABCA"));
        canvas.drawPath(pathChange, mBottomCirclePaint);
        mBottomCirclePaint.setColor(Color.WHITE);

        mBottomCirclePaint.setAlpha(100);
        mBottomCirclePaint.setStyle(Paint.Style.STROKE);
        mBottomCirclePaint.setStrokeWidth(6);
        // Concentric circles mark where the marker meets the curve (top) and where it meets the
        // bottom band.
        canvas.drawCircle(coorX, top, 40, mBottomCirclePaint);

        mBottomCirclePaint.setAlpha(255);
        mBottomCirclePaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(coorX, top, 6, mBottomCirclePaint);

        mBottomCirclePaint.setAlpha(50);
        mBottomCirclePaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(coorX, mCurrentValueLineYTop, 30, mBottomCirclePaint);

        mBottomCirclePaint.setAlpha(100);
        canvas.drawCircle(coorX, mCurrentValueLineYTop, 20, mBottomCirclePaint);

        mBottomCirclePaint.setAlpha(220);
        canvas.drawCircle(coorX, mCurrentValueLineYTop, 10, mBottomCirclePaint);

        canvas.drawText(mUnitInfo, mCurrentValueLineX, yCoordinateList.get(0) - 40, bottomTextPaint);
    }

    private void drawBottomText(Canvas canvas, int baseline) {
        if (mDataList != null && mDataList.size() != 0) {
            TimeEntity firstDto = mDataList.get(0);
            float minuteItemWidth = mBottomTimeTextWidth * 1f / 240;
            // Every branch below works out to mCurrentValueMiddleX - (hour * 60 + minutes) *
            // minuteItemWidth, the x of midnight on the first entry's day. Example: 09:30 gives
            // 570 minutes, which at 0.5625 px per minute puts drawX 320 px left of the marker; an
            // hour outside 0..23 leaves drawX at the marker.
            float drawX = mCurrentValueMiddleX;
            if (firstDto.hour == 0) {
                if (firstDto.minutes == 0) {
                    drawX = mCurrentValueMiddleX;
                } else {
                    drawX = mCurrentValueMiddleX - (firstDto.hour * 60 + firstDto.minutes) * minuteItemWidth;
                }
            } else if (firstDto.hour == 4) {
                if (firstDto.minutes == 0) {
                    drawX = mCurrentValueMiddleX - (240) * minuteItemWidth;
                } else {
                    drawX = mCurrentValueMiddleX - (firstDto.hour * 60 + firstDto.minutes) * minuteItemWidth;
                }
            } else if (firstDto.hour == 8) {
                if (firstDto.minutes == 0) {
                    drawX = mCurrentValueMiddleX - (480) * minuteItemWidth;
                } else {
                    drawX = mCurrentValueMiddleX - (firstDto.hour * 60 + firstDto.minutes) * minuteItemWidth;
                }
            } else if (firstDto.hour == 12) {
                if (firstDto.minutes == 0) {
                    drawX = mCurrentValueMiddleX - (720) * minuteItemWidth;
                } else {
                    drawX = mCurrentValueMiddleX - (firstDto.hour * 60 + firstDto.minutes) * minuteItemWidth;
                }
            } else if (firstDto.hour == 16) {
                if (firstDto.minutes == 0) {
                    drawX = mCurrentValueMiddleX - (960) * minuteItemWidth;
                } else {
                    drawX = mCurrentValueMiddleX - (firstDto.hour * 60 + firstDto.minutes) * minuteItemWidth;
                }
            } else if (firstDto.hour == 20) {
                if (firstDto.minutes == 0) {
                    drawX = mCurrentValueMiddleX - (1200) * minuteItemWidth;
                } else {
                    drawX = mCurrentValueMiddleX - (firstDto.hour * 60 + firstDto.minutes) * minuteItemWidth;
                }
            } else {
                if (firstDto.hour > 0 && firstDto.hour < 4) {
                    drawX = mCurrentValueMiddleX - (firstDto.hour * 60 + firstDto.minutes) * minuteItemWidth;
                } else if (firstDto.hour > 4 && firstDto.hour < 8) {
                    drawX = mCurrentValueMiddleX - (firstDto.hour * 60 + firstDto.minutes) * minuteItemWidth;
                } else if (firstDto.hour > 8 && firstDto.hour < 12) {
                    drawX = mCurrentValueMiddleX - (firstDto.hour * 60 + firstDto.minutes) * minuteItemWidth;
                } else if (firstDto.hour > 12 && firstDto.hour < 16) {
                    drawX = mCurrentValueMiddleX - (firstDto.hour * 60 + firstDto.minutes) * minuteItemWidth;
                } else if (firstDto.hour > 16 && firstDto.hour < 20) {
                    drawX = mCurrentValueMiddleX - (firstDto.hour * 60 + firstDto.minutes) * minuteItemWidth;
                } else if (firstDto.hour > 20 && firstDto.hour < 24) {
                    drawX = mCurrentValueMiddleX - (firstDto.hour * 60 + firstDto.minutes) * minuteItemWidth;
                }
            }

            int currentTime = 0;
            int oddNum = 0;
            int tempcx = (int) drawX;
            // Fills the space left of midnight with the previous day's labels, walking back from
            // 20:00 while more than half a spacing of room remains.
            if (tempcx > mBottomTimeTextWidth / 2) {//最左边还有位置画一个
                int startXtwenty = tempcx - mBottomTimeTextWidth;
                canvas.drawText("20:00", startXtwenty, baseline, bottomTextPaint);
                if (startXtwenty > mBottomTimeTextWidth / 2) {
                    int startXsix = startXtwenty - mBottomTimeTextWidth;
                    canvas.drawText("16:00", startXsix, baseline, bottomTextPaint);
                    if (startXsix > mBottomTimeTextWidth / 2) {
                        int startXtwe = startXsix - mBottomTimeTextWidth;
                        canvas.drawText("12:00", startXtwe, baseline, bottomTextPaint);
                        if (startXtwe > mBottomTimeTextWidth / 2) {
                            int startXEi = startXtwe - mBottomTimeTextWidth;
                            canvas.drawText("08:00", startXEi, baseline, bottomTextPaint);
                            if (startXEi > mBottomTimeTextWidth / 2) {
                                int startXF = startXEi - mBottomTimeTextWidth;
                                canvas.drawText("04:00", startXF, baseline, bottomTextPaint);
                                if (startXF > mBottomTimeTextWidth / 2) {
                                    int startXDay = startXF - mBottomTimeTextWidth;
                                    canvas.drawText("00:00", startXDay, baseline, bottomTextPaint);
                                }
                            }
                        }
                    }
                }
            }

            // A negative start is moved forward in whole spacings, and currentTime counts how many
            // labels were skipped so the label index stays aligned.
            while (drawX < 0) {
                currentTime++;
                drawX += mBottomTimeTextWidth;
            }
            int startX = (int) drawX;
            int last = 0;
            int i = 0;
            while (startX <= mViewWidth) {
                if (currentTime == 0) {
                    if (i == 0) {
                        oddNum = 0;
                    } else {
                        last++;
                        oddNum = last % BOTTOM_TIME_CONTENT.length;
                    }
                } else {
                    // Derives the label index from the slot position within one 24-hour run of
                    // labels, plus the skipped count, modulo six.
                    oddNum = (startX % (mBottomTimeTextWidth * BOTTOM_TIME_CONTENT.length) / mBottomTimeTextWidth + currentTime) % BOTTOM_TIME_CONTENT.length;
                }
                canvas.drawText(BOTTOM_TIME_CONTENT[oddNum], startX, baseline, bottomTextPaint);
                i++;
                startX = i * mBottomTimeTextWidth + (int) drawX;
            }
        }
    }

    //计算当前值竖线的TOP
    private double calculateTop() {
        // Returns the y of the curve under the marker. With no dots it reports a zero Dot and uses
        // the bottom grid line. With one dot it records mCurrentDot and the colour. Between two
        // dots it interpolates without calling the listener.
        double currentTop;
        Dot[] ports = getPortPoint();
        if (ports == null) {
            mCurrentColor = mNormalBgColor;
            if (mDotChangeListener != null) {
                Dot dot = new Dot(0, 0, 0, 0, 0, 0);
                dot.data = 0;
                mDotChangeListener.onChange(dot);
            }
            currentTop = yCoordinateList.get(yCoordinateList.size() - 1);
        } else if (ports.length == 1) {
            currentTop = ports[0].y;
            mCurrentDot = ports[0];
            // The BaoJin threshold is tested first, so its colour wins when a value reaches both
            // thresholds.
            if (ports[0].data >= mBaoJinStateValue) {
                mCurrentColor = mBaoJinStateBgColor;
            } else if (ports[0].data >= mJinGaostateValue) {
                mCurrentColor = mJinGaoStateBgColor;
            } else {
                mCurrentColor = mNormalBgColor;
            }
            if (mDotChangeListener != null) {
                mDotChangeListener.onChange(ports[0]);
            }
        } else if (ports.length == 2) {
            // 两点间直线插值
            double slope = (ports[1].y - ports[0].y) * 1.0 / (ports[1].x - ports[0].x);
            // Example: dots at (100, 200) and (200, 100) give a slope of -1 and an intercept of
            // 300, so a marker at x 150 yields y 150.
            double intercept = ports[0].y - ports[0].x * slope;
            currentTop = slope * mCurrentValueLineX + intercept;
        } else {
            currentTop = -1.0;
        }
        return currentTop;
    }

    private void drawBg(Canvas canvas, int colors) {
        mBottomCirclePaint.setColor(colors);
        mBottomCirclePaint.setAlpha(255);

        // Fills from the top of the view down to the last grid line, where the bottom band begins.
        canvas.drawRect(new Rect(0, 0, mViewWidth, yCoordinateList.get(yCoordinateList.size() - 1)), mBottomCirclePaint);
    }

    //重写onMeasure()测绘控件的大小
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Neither size was known before the first measure, so the grid and dots are built here
        // once; later rebuilds come only from setDataList.
        mViewWidth = measureWidth(widthMeasureSpec);
        mViewHeight = measureHeight(heightMeasureSpec);

        //初始化时候刷新数据
        if (isFirstLoading) {
            // This also posts the animator, which touches the scroll view only when dots exist.
            refreshAfterDataChanged();
            isFirstLoading = false;
        }

        //设置控件的宽高
        setMeasuredDimension(mViewWidth, mViewHeight);
    }

    //测量宽度
    private int measureWidth(int measureSpec) {
        // The width is the span from the first to the last dot plus one display width, so the last
        // dot can still scroll under the marker. Example: 1440 minutes at 0.5625 px per minute
        // gives 810 px plus the screen width.
        int defaultLength = 0;

        if (mDataList != null && mDataList.size() != 0) {
            defaultLength = calcCoordinateX(mDataList.get(mDataList.size() - 1)) - mCurrentValueLineX + mDisplayWidth;
        } else {
            defaultLength = mDisplayWidth;
        }
        return getMeasurement(measureSpec, defaultLength);
    }

    //测量高度
    private int measureHeight(int measureSpec) {
        // Height has no content default, so under UNSPECIFIED it measures 0 and depends on the
        // parent's spec.
        return getMeasurement(measureSpec, 0);
    }

    private int getMeasurement(int measureSpec, int defaultLength) {
        int result = 0;
        // UNSPECIFIED uses the default, AT_MOST caps the default at the spec size, and EXACTLY
        // takes the spec size as given.
        int specSize = MeasureSpec.getSize(measureSpec);
        int specMode = MeasureSpec.getMode(measureSpec);

        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
                result = defaultLength;
                break;
            case MeasureSpec.AT_MOST:
                result = Math.min(defaultLength, specSize);
                break;
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
        }

        return result;
    }

    //计算横线的Y座标
    private int calcYCoordinate(int index) {
        // Spreads the grid lines evenly over the same height that refreshDrawDotList uses, with
        // integer division. Example: a height of 500 and 5 lines give y values 45, 145, 245, 345,
        // 445 and 545.
        int drawHeight = mFirstHorizontalLineY;
        int topHeight = mViewHeight - drawHeight - bottomTextHeight - mBottomHeight - bottomTextTopMargin - bottomLineLength - bottomTextDescent;
        return drawHeight + topHeight * index / mVerGridNum;
    }

    public void setNormalBgColor(int normalBgColor) {
        mNormalBgColor = normalBgColor;
    }

    public void setJinGaoBgColor(int jinGaoBgColor) {
        mJinGaoStateBgColor = jinGaoBgColor;
    }

    public void setJinGaoValue(int jinGaoValue) {
        mJinGaostateValue = jinGaoValue;
    }

    public void setBaoJinBgColor(int baoJinBgColor) {
        mBaoJinStateBgColor = baoJinBgColor;
    }

    public void setBaoJinValue(int baoJinValue) {
        mBaoJinStateValue = baoJinValue;
    }

    public void setOnDotChangeListener(OnDotChangeListener mDotChangeListener) {
        this.mDotChangeListener = mDotChangeListener;
    }

    public void setOnRefreshEvent(OnRefreshEvent listener) {
        this.mRefreshEvent = listener;
    }

    public void setUnitInfo(String unitInfo) {
        mUnitInfo = unitInfo;
    }

    public void setHorizontalScrollView(MyHorizontalScrollView horizontalScrollView) {
        this.myHorizontalScrollView = horizontalScrollView;
        this.myHorizontalScrollView.setOnScrollListener(this);
        this.myHorizontalScrollView.setOnCusTouchListener(this);
    }

    /**
     * 设置y轴最大值
     */
    public void setMaxYAxisValue(int maxValue) {
        // Read only by setDataList, so it must be set before the data is supplied.
        mBiggestValue = maxValue;
    }

    public void setmMinumumValue(int mMinumumValue) {
        this.mMinumumValue = mMinumumValue;
    }


    /**
     * 设置Y轴单位
     */
    public void setYAxisValueUnit(String unit) {
        // An empty unit clears the caption, so no text is drawn above the top grid line.
        if ("".equals(unit)) {
            mUnitInfo = "";
        } else {
            mUnitInfo = "(单位：" + unit + ")";
        }
    }

    public void setCurDisplayPoint(int curDisplayPoint) {
        // Used by the animator on its next run; a value beyond the dot list would fail in
        // mDotList.get.
        this.curDisplayPoint = curDisplayPoint;
    }

    public interface OnDotChangeListener {
        /**
         * Receives the dot under the marker on each draw, or a zero-valued Dot when there is no
         * data.
         */
        void onChange(Dot dot);
    }

    public interface OnRefreshEvent {
        /**
         * Called once per drag gesture, when the user overscrolls at the left end or at the right
         * end.
         */
        void onRefreshPreviousStart();

        void onRefreshPastStart();
    }
}
