/*
 * Lists the options in "S" of the config item passed as "config_select_list", with "N" as the
 * title and "C" marked as the current choice. A tap returns the chosen option with result code 2,
 * in JSON literal form.
 */
package com.veldelia.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配置项的可选值列表，选中后以结果码2返回该值的JSON写法
 */
public class VeldeLiaConfigSelectListActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_veldelia_config_select_list);
		ListView list = (ListView) findViewById(R.id.lv_config_select_list);
		List<String> names = new ArrayList<String>();
		// Kept in step with names by index, so the clicked position picks the matching JSON value.
		final List<String> values = new ArrayList<String>();
		try {
			JSONObject item = new JSONObject(getIntent().getStringExtra("config_select_list"));
			((TextView) findViewById(R.id.tv_config_select_title)).setText(item.getString("N"));
			JSONArray options = item.getJSONArray("S");
			for (int i = 0; i < options.length(); i++) {
				Object option = options.get(i);
				names.add(String.valueOf(option));
				// String options are quoted and others are written as plain text; option "auto"
				// shows auto but returns "auto" in quotes, while option 5 returns 5.
				values.add(option instanceof String ? JSONObject.quote((String) option) : String.valueOf(option));
			}
			list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, names));
			// The current "C" value is matched against the displayed text.
			list.setItemChecked(names.indexOf(item.getString("C")), true);
		} catch (JSONException e) {
			// After a parse error no adapter is set, so nothing can be clicked.
			e.printStackTrace();
		}
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Result code 2 is the code VeldeLiaConfigDetailActivity checks for.
				setResult(2, new Intent().putExtra("selectValue", values.get(position)));
				finish();
			}
		});
	}
}
