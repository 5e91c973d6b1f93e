/*
 * Drop-down menu built on PopupWindow whose content is a ListView backed by an adapter over
 * mActions. addAction appends to that shared list and refreshes the adapter, and show anchors the
 * popup under a view. A tap dismisses the popup before handing the chosen item and its index to
 * the registered listener.
 */
package com.veldelia.android.device_chart.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.veldelia.android.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 标题栏下拉菜单：列出添加的选项，点击后关闭并回调选项及其添加顺序（从0开始）
 */
public class TitlePopup extends PopupWindow {
	private final List<ActionItem> mActions = new ArrayList<ActionItem>();
	private final ArrayAdapter<ActionItem> mAdapter;
	private OnItemOnClickListener mItemOnClickListener;

	public interface OnItemOnClickListener {
		void onItemClick(ActionItem item, int position);
	}

	public TitlePopup(Context context, int width, int height) {
		super(LayoutInflater.from(context).inflate(R.layout.dev_output_title_popup, null), width, height, true);
		// A non-null background, together with setOutsideTouchable, lets touches outside the popup
		// dismiss it.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOutsideTouchable(true);
		mAdapter = new ArrayAdapter<ActionItem>(context, R.layout.dev_output_title_popup_item, mActions) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// super inflates the item layout, whose root has to be a TextView; its text and
				// left icon are then overwritten from the ActionItem instead of coming from
				// toString.
				TextView tv = (TextView) super.getView(position, convertView, parent);
				tv.setText(mActions.get(position).mTitle);
				tv.setCompoundDrawablesWithIntrinsicBounds(mActions.get(position).mDrawable, null, null, null);
				return tv;
			}
		};
		// The popup layout's root view must be the ListView for this cast to hold.
		ListView listView = (ListView) getContentView();
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				// The listener is called without a null check, so setItemOnClickListener has to
				// run before the menu is shown.
				mItemOnClickListener.onItemClick(mActions.get(position), position);
			}
		});
	}

	public void setItemOnClickListener(OnItemOnClickListener onItemOnClickListener) {
		mItemOnClickListener = onItemOnClickListener;
	}

	public void addAction(ActionItem action) {
		mActions.add(action);
		mAdapter.notifyDataSetChanged();
	}

	public void show(View anchor) {
		showAsDropDown(anchor);
	}
}
