/*
 * Adds a drop-down to a text field: releasing a touch in the field's right-hand padding opens a
 * popup list as wide as the field, anchored below it, and choosing an item writes its string value
 * into the field and closes the popup. The list is inflated once in the constructor, and
 * setAdapter fills it later.
 */
package com.veldelia.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.veldelia.android.activity.R;

/**
 * 带下拉列表的输入框：点击右侧箭头弹出列表，选中一项后填入输入框
 */
public class DropEditText extends EditText implements AdapterView.OnItemClickListener {
	private final ListView mList;
	private final PopupWindow mPopup;

	public DropEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mList = (ListView) LayoutInflater.from(context).inflate(R.layout.drop_edit_popup, null);
		mList.setOnItemClickListener(this);
		// The final argument makes the popup focusable, so it takes touches and back presses until
		// it is dismissed.
		mPopup = new PopupWindow(mList, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
	}

	public void setAdapter(BaseAdapter adapter) {
		mList.setAdapter(adapter);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a release inside the right padding counts, the area that includes a right compound
		// drawable; other touches, including down and move events there, go to normal EditText
		// handling.
		if (event.getAction() == MotionEvent.ACTION_UP && event.getX() >= getWidth() - getTotalPaddingRight()) {
			// The width is set on every show, so it follows the field's current width.
			mPopup.setWidth(getWidth());
			mPopup.showAsDropDown(this);
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// String.valueOf turns a null item into the text "null".
		setText(String.valueOf(parent.getItemAtPosition(position)));
		mPopup.dismiss();
	}
}
