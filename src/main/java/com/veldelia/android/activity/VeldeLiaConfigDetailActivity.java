/*
 * Builds one configuration level from the JSON passed as "detailConfigString": "N" is the title
 * and each element of "C" becomes a row holding a name label and a control. A row without "P" is a
 * sub-group that opens this same screen one level deeper. A row with "S" opens the option picker
 * for a result, and other rows are a checkbox or a text field. Every edit at any depth goes into
 * the shared VeldeLiaConfigActivity.configResultMap as a JSON literal keyed by the row name.
 */
package com.veldelia.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下级配置页面：行的规则同VeldeLiaConfigActivity，修改写入VeldeLiaConfigActivity.configResultMap，
 * 由配置页面的“完成”发给设备
 */
public class VeldeLiaConfigDetailActivity extends Activity implements View.OnClickListener {
	/**
	 * Prebuilt row views, one per element of "C"; the adapter hands these out directly.
	 */
	private View[] rows;
	/**
	 * Remembers which row's button opened the picker, so onActivityResult can relabel it; only one
	 * pick can be pending at a time.
	 */
	private Button btnToNextForResult;
	/**
	 * Map key for the pending pick, set together with btnToNextForResult.
	 */
	private String selectValueBtnName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.veldelia_configuration);
		// The left header button finishes through onClick.
		findViewById(R.id.header_btn_left).setOnClickListener(this);
		findViewById(R.id.header_btn_right).setVisibility(View.GONE);
		try {
			JSONObject detail = new JSONObject(getIntent().getStringExtra("detailConfigString"));
			((TextView) findViewById(R.id.header_text)).setText(detail.getString("N"));
			JSONArray items = detail.getJSONArray("C");
			// If parsing fails partway, the catch below replaces this array, so no half-filled
			// array with null rows reaches the adapter.
			rows = new View[items.length()];
			for (int i = 0; i < rows.length; i++) {
				rows[i] = getRow(items.getJSONObject(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// On any JSON error the list is shown empty, although a header title that was already
			// set stays.
			rows = new View[0];
		}
		ExpandableListView list = (ExpandableListView) findViewById(R.id.list);
		// No row has children, so the expand arrow is hidden.
		list.setGroupIndicator(null);
		list.setAdapter(new BaseExpandableListAdapter() {
			public int getGroupCount() { return rows.length; }
			// Each row is a group with zero children, so nothing ever expands.
			public int getChildrenCount(int groupPosition) { return 0; }
			public Object getGroup(int groupPosition) { return rows[groupPosition]; }
			public Object getChild(int groupPosition, int childPosition) { return null; }
			public long getGroupId(int groupPosition) { return groupPosition; }
			public long getChildId(int groupPosition, int childPosition) { return childPosition; }
			public boolean hasStableIds() { return true; }
			public boolean isChildSelectable(int groupPosition, int childPosition) { return false; }
			public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) { return null; }
			public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
				// The same prebuilt view is returned and convertView is ignored, so rows are never
				// recycled and each control keeps its own state and listener.
				return rows[groupPosition];
			}
		});
	}

	private View getRow(final JSONObject item) throws JSONException {
		final String name = item.getString("N");
		// optString yields "" when "C" is missing, so the value tests below never see null.
		final String value = item.optString("C");
		LinearLayout row = new LinearLayout(this);
		row.setBackgroundColor(getResources().getColor(R.color.white));
		TextView tvName = new TextView(this);
		tvName.setText(name);
		tvName.setTextSize(18);
		tvName.setTextColor(getResources().getColor(R.color.black));
		tvName.setPadding(20, 10, 20, 10);
		row.addView(tvName, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
		View control;
		if (!item.has("P")) {
			control = getButton(">", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Nested screens write to the same static map, so changes made at any depth
					// are gathered in one place.
					startActivity(new Intent(VeldeLiaConfigDetailActivity.this, VeldeLiaConfigDetailActivity.class)
							.putExtra("detailConfigString", item.toString()));
				}
			});
		} else if (item.has("S")) {
			// The button shows the current value, for example "auto" becomes "auto >".
			control = getButton(value + " >", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					btnToNextForResult = (Button) v;
					selectValueBtnName = name;
					startActivityForResult(new Intent(VeldeLiaConfigDetailActivity.this, VeldeLiaConfigSelectListActivity.class)
							.putExtra("config_select_list", item.toString()), 1);
				}
			});
		} else if ("true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value)) {
			final CheckBox chBox = new CheckBox(this);
			// org.json getBoolean also accepts the strings "true" and "false", so a string value
			// still sets the box.
			chBox.setChecked(item.getBoolean("C"));
			chBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The value is stored unquoted as a JSON boolean, either true or false.
					VeldeLiaConfigActivity.configResultMap.put(name, chBox.isChecked() + "");
				}
			});
			control = chBox;
		} else {
			final EditText editText = new EditText(this);
			editText.setText(value);
			editText.setSingleLine();
			editText.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void afterTextChanged(Editable s) {
					// Backslashes are escaped before quotes so that the backslashes added for
					// quotes are not doubled; typing a"b\c stores "a\"b\\c" as a JSON string
					// literal.
					VeldeLiaConfigActivity.configResultMap.put(name, "\"" + s.toString()
							.replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
				}
			});
			control = editText;
		}
		// Sub-group rows (no "P") and rows whose "P" is exactly "RW" stay editable; for example,
		// "P":"R" disables the control.
		control.setEnabled(!item.has("P") || "RW".equals(item.getString("P")));
		row.addView(control, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
		return row;
	}

	private Button getButton(String text, View.OnClickListener listener) {
		Button button = new Button(this);
		button.setText(text);
		button.setBackgroundColor(getResources().getColor(R.color.white));
		button.setOnClickListener(listener);
		return button;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 matches the picker launch above, and 2 is the result code the picker
		// sets; the value already arrives in JSON form and is stored as is.
		if (requestCode == 1 && resultCode == 2) {
			String selectValue = data.getStringExtra("selectValue");
			btnToNextForResult.setText(selectValue + " >");
			VeldeLiaConfigActivity.configResultMap.put(selectValueBtnName, selectValue);
		}
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
