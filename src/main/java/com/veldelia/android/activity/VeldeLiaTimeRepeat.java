/*
 * Edits the days of a repeat cycle as seven checkboxes. The incoming "cycle" is a space-separated
 * list of day labels, and a box is ticked when its label is in it. Finish returns the ticked
 * labels in the same format with result code 2.
 */
package com.veldelia.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 布防重复周期：收到 cycle（空格分隔的周日…周六），以结果码 2 返回 week（同样格式）
 */
public class VeldeLiaTimeRepeat extends Activity {

	/**
	 * Output order follows this array, not the order of the incoming cycle.
	 */
	private static final int[] WEEK_IDS = {R.id.cb_week_0, R.id.cb_week_1, R.id.cb_week_2,
			R.id.cb_week_3, R.id.cb_week_4, R.id.cb_week_5, R.id.cb_week_6};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_veldelia_time_repeat);

		// A missing cycle becomes "", which splits to one empty entry. "周一 周三" ticks exactly those
		// two boxes, because matching is by each box's text.
		List<String> cycle = Arrays.asList(getIntent().getExtras().getString("cycle", "").split(" "));
		for (int id : WEEK_IDS) {
			CheckBox cb = (CheckBox) findViewById(id);
			cb.setChecked(cycle.contains(cb.getText().toString()));
		}

		findViewById(R.id.btn_repeat_finish).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<String> week = new ArrayList<String>();
				for (int id : WEEK_IDS) {
					CheckBox cb = (CheckBox) findViewById(id);
					if (cb.isChecked()) {
						week.add(cb.getText().toString());
					}
				}
				Intent intent = new Intent();
				intent.putExtra("week", TextUtils.join(" ", week));
				// Result code 2 is what the caller is expected to check.
				setResult(2, intent);
				finish();
			}
		});
	}
}
