// Stand-in for the zcw ToggleButton: a switch (state = View's selected flag) that flips on click, then tells its listener.
package com.zcw.togglebutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ToggleButton extends View {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnToggleButtonClickListener mListener;

	public interface OnToggleButtonClickListener {
		void onToggleButtonClick();
	}

	public ToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	/**
	 * The switch changes at once with no animation, while the zcw ToggleButton moves its knob with
	 * a spring animation.
	 */
	public void setToggleOn() {
		setSelected(true);
	}

	public void setToggleOff() {
		setSelected(false);
	}

	public void setOnToggleButtonClickListener(OnToggleButtonClickListener listener) {
		mListener = listener;
	}

	@Override
	public boolean performClick() {
		setSelected(!isSelected());
		if (mListener != null) {
			mListener.onToggleButtonClick();
		}
		return super.performClick();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = getHeight() / 2f;
		mPaint.setColor(isSelected() ? Color.rgb(76, 217, 100) : Color.LTGRAY);
		canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, mPaint);
		mPaint.setColor(Color.WHITE);
		canvas.drawCircle(isSelected() ? getWidth() - radius : radius, radius, radius * 0.85f, mPaint);
	}
}
