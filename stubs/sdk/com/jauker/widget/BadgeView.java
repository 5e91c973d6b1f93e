// Stand-in for the jauker BadgeView: a count on a rounded background over a target view, hidden for null or "0".
package com.jauker.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {

	public BadgeView(Context context) {
		super(context);
		setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		int padding = dip(5);
		setPadding(padding, 0, padding, 0);
		// No background is set here, so the badge stays bare until setBackground is called; the
		// jauker BadgeView starts with a red rounded background of its own.
		setBadgeCount(0);
	}

	public void setBackground(int dipRadius, int badgeColor) {
		float radius = dip(dipRadius);
		float[] radii = { radius, radius, radius, radius, radius, radius, radius, radius };
		ShapeDrawable background = new ShapeDrawable(new RoundRectShape(radii, null, null));
		background.getPaint().setColor(badgeColor);
		setBackground(background);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		setVisibility(text == null || "0".equals(text.toString()) ? View.GONE : View.VISIBLE);
		super.setText(text, type);
	}

	public void setBadgeCount(int count) {
		setText(String.valueOf(count));
	}

	public Integer getBadgeCount() {
		try {
			return Integer.parseInt(getText().toString());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public void setTargetView(View target) {
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
		ViewParent parent = target.getParent();
		if (parent instanceof FrameLayout) {
			((FrameLayout) parent).addView(this);
		} else if (parent instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) parent;
			int index = group.indexOfChild(target);
			ViewGroup.LayoutParams params = target.getLayoutParams();
			group.removeView(target);
			FrameLayout frame = new FrameLayout(getContext());
			group.addView(frame, index, params);
			frame.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			frame.addView(this);
		}
	}

	private int dip(float value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}
}
