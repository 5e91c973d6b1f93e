/*
 * Shows the configuration a discovered device reported, lets the user edit its writable items,
 * then sends the edits back to the device and registers the device with a location. onCreate reads
 * the device key and serial from the intent and parses the device's JSON config, taken from
 * VeldeLiaConstants, into group names and per-item JSON text. An ExpandableListView, whose groups
 * start expanded and ignore clicks, builds each item row as a select button, checkbox, text field
 * or detail button. Edits collect in the static configResultMap, keyed by item name, with values
 * already written as JSON value text, and the select-list screen reports back through
 * onActivityResult. The save button writes the map as an HTTP response on the device's stored
 * socket from a worker thread, and opens a dialog that asks for a location before calling the
 * equipment web service.
 */
package com.veldelia.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelia.android.utils.VeldeLiaConstants;
import com.veldelia.android.utils.VeldeLiaUtils;
import com.veldelia.android.utils.VeldeLiaWebServiceUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VeldeLiaConfigActivity extends Activity implements View.OnClickListener{
	
	private TextView tvTitle = null;
	private Button btnBack = null,btnSave = null;
	
	/**
	 * Edits made on this screen, keyed by item name. Each value is already JSON value text: true
	 * or false for checkboxes, a quoted and escaped string for text fields, and the raw chosen
	 * text for select lists. It is replaced by a new map each time getIntentData runs.
	 */
	public static Map<String,String> configResultMap;
	
	private String deviceKey = "";

	private String deviceConfigString = "";
	
	/**
	 * Group names parsed from the device config, one per entry of its top-level "C" array. These
	 * stay empty when there is no key, no stored config or a parse error.
	 */
	private String[] configType = new String[0];

	/**
	 * Parallel to configType: configContent[i] holds the JSON text of each item in group i, and an
	 * empty group gets a zero-length array rather than null.
	 */
	private String[][] configContent = new String[0][];
	/**
	 * Type label derived from the first two characters of the serial number. It is sent to the web
	 * service, and it hides the barcode field for the label used when there is no serial.
	 */
	private String currentType;
	
	public static String macString = "";
	
	private String serialNum = "";
	/**
	 * Login data read from the "config" preferences in initViews; a userid of 0 skips the
	 * web-service call on save.
	 */
	private long userid;
	private String token;
	/**
	 * Built from the device key only when save is pressed.
	 */
	private String mac;
	/**
	 * Set when a writable select button is clicked, so onActivityResult knows which button to
	 * relabel and under which item name to store the chosen value.
	 */
	public Button btnToNextForResult = null;
	public String selectValueBtnName = "";
	
	
	/**
	 * The order matters: getIntentData fills serialNum and the config arrays, getCurrentType needs
	 * serialNum, and initViews builds the list from the arrays and expands it by their count.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VeldeLiaUtils.setProtraitOrientationEnabled(this);
		setContentView(R.layout.veldelia_configuration);
				
		getIntentData();
		getCurrentType();
		initViews();
		setViewClickListeners();
	}
	/**
	 * 获取当前配置的设备类型
	 */
	private void getCurrentType() {
		// 获取序列号前两位
		String typeString = serialNum;
		// A serial whose first two characters match none of the cases leaves currentType null. An
		// empty or missing serial selects the label that also hides the barcode field in the save
		// dialog.
		if (typeString != null && !typeString.isEmpty()) {
			String flag = typeString.substring(0, 2);
			switch (flag) {
			case "03":
				currentType = "多功能感烟探测器";
				break;
			case "04":
				currentType = "甲烷气体探测器";
				break;
			case "05":
				currentType = "丙烷气体探测器";
				break;
			case "06":
				currentType = "氢气气体探测器";
				break;
			case "07":
				currentType = "一氧化碳气体探测器";
				break;

			default:
				break;
			}
		} else {
			currentType = "依爱无线中继器";
		}
	}

	/**
	 * 获取上一个页面的数据
	 */
	private void getIntentData(){
		
		// A fresh map here means edits from an earlier opening of this screen are not sent again.
		configResultMap = new HashMap<String, String>();
		Intent intent = getIntent();
		// Both extras may be null. A null serial is handled in getCurrentType; a null key stops
		// parsing right below.
		deviceKey = intent.getStringExtra("devicekey");
		serialNum = intent.getStringExtra("serialNum");
    	// Without a device key or a stored config string, configType and configContent stay empty.
    	if (deviceKey == null || "".equals(deviceKey)){
    		return ;
    	}
    	// get device config string from map by deviceKey.
		deviceConfigString = VeldeLiaConstants.findedDevicesList.get(deviceKey);
		if(deviceConfigString == null || "".equals(deviceConfigString)){
			return ;
		}
		
		try {
			JSONObject obj = new JSONObject(deviceConfigString);
			// The "C" array holds the groups. Each group has a name "N" and a "C" array of item
			// objects, and each item is stored as its JSON text. A group with an empty "C" array
			// gets an empty configContent entry.
			JSONArray arr = obj.getJSONArray("C");
			int l1 = arr.length();
			if (l1 > 0){
				configType = new String[l1];
				configContent = new String[l1][];
				for (int i = 0; i < l1; i++){
					// getString and getJSONArray throw if a group lacks "N" or "C", and the catch
					// below then resets both arrays.
					configType[i] = arr.getJSONObject(i).getString("N");
					JSONArray child0 = arr.getJSONObject(i).getJSONArray("C");
					int l = child0.length();
					if (l > 0){						
						String[] content = new String[l];
						for (int j = 0; j < l; j++){		 
							content[j] = child0.getJSONObject(j).toString();
						}
						configContent[i] = content;
					} else {
						configContent[i] = new String[0];
					}					
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			// A config of another shape shows no rows instead of half-filled groups.
			configType = new String[0];
			configContent = new String[0][];
		}		
	}
	
	private void initViews(){
		tvTitle = (TextView) findViewById(R.id.header_text);
		tvTitle.setText(R.string.configsave_title);
		btnBack = (Button) findViewById(R.id.header_btn_left);
		btnBack.setText(R.string.config_back);
		btnSave = (Button) findViewById(R.id.header_btn_right);
        btnSave.setText("完成");
        btnSave.setTextSize(20);
        
		initListView();
		
		// userid and token are read here, not in onCreate, so they are loaded before any click can
		// reach the save dialog.
		SharedPreferences setting = this.getApplicationContext().getSharedPreferences("config", MODE_PRIVATE);
		userid = setting.getLong("userid", 0);
		token = setting.getString("token", "");
	}
	
	private void initListView(){
		// Each call to this adapter's view methods builds new views and ignores convertView, so no
		// row state is carried between items when rows scroll.
		BaseExpandableListAdapter mAdapter = new BaseExpandableListAdapter() {			
			
			// Ids are positions (see getGroupId and getChildId); they stay stable because the
			// arrays are never changed after onCreate.
			@Override
			public boolean hasStableIds() {
				return true;
			}
			
			@Override
			public boolean isChildSelectable(int groupPosition, int childPosition) {
				return true;
			}
			
			@Override
			public long getGroupId(int groupPosition) {
				return groupPosition;
			}
			
			@Override
			public int getGroupCount() {
				return configType.length;
			}
			
			@Override
			public Object getGroup(int groupPosition) {
				return configType[groupPosition];
			}
			
			@Override
			public long getChildId(int groupPosition, int childPosition) {
				return childPosition;
			}
			
			// configContent[groupPosition] is never null, because empty groups were given a
			// zero-length array.
			@Override
			public int getChildrenCount(int groupPosition) {
				return configContent[groupPosition].length;
			}
			
			@Override
			public Object getChild(int groupPosition, int childPosition) {
				return configContent[groupPosition][childPosition];
			}
			/**
			 * 获取顶端的Group的视图
			 */
			@Override
			public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
				// A group header is a grey horizontal layout holding one text view with the group
				// name.
				LinearLayout layout = new LinearLayout(VeldeLiaConfigActivity.this);  
		        layout.setOrientation(LinearLayout.HORIZONTAL);
		        layout.setBackgroundColor(getResources().getColor(R.color.grey_background));
		        		       
		        TextView tv = getGroupTextView();
		        tv.setText(getGroup(groupPosition).toString());
		        layout.addView(tv);		        
		        return layout;
			}
			
			private TextView getGroupTextView(){
				LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				TextView textView = new TextView(VeldeLiaConfigActivity.this);
	            textView.setLayoutParams(lp);
	            // Align the text to the bottom left
	            textView.setGravity(Gravity.BOTTOM | Gravity.LEFT);
	            
	            // Set the text starting position
	            textView.setPadding(20, 20, 0, 20);
	            textView.setTextColor(getResources().getColor(R.color.grey_text_color));
	            textView.setTextSize(16);
	            return textView;
			}
		
			/**
			 * 获取下级的ChildView
			 */
			@Override
			public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
				
				// every item's format is an json object,have {"N","P","S","C"} in these.
				final String finalCurChildString = getChild(groupPosition, childPosition).toString();
				
				// If the item text does not parse, the JSON object stays null and the row shows
				// only an empty name label.
				String curConfigName = "";
				
				JSONObject curConfigJsonObject = null;
				try {
					curConfigJsonObject = new JSONObject(finalCurChildString);
					curConfigName = curConfigJsonObject.getString("N");
				} catch (JSONException e) {
					e.printStackTrace();
				}			
				
				// create parent layout,every item's parent layout is a horizontal linearlayout.
				LinearLayout linearLayout = new LinearLayout(VeldeLiaConfigActivity.this);
		        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		        linearLayout.setBackgroundColor(getResources().getColor(R.color.white));
		        		     
		        // first textview set config name.
		        TextView tvChildName = getChildTextView();
		        tvChildName.setText(curConfigName);
		        tvChildName.setBackgroundColor(getResources().getColor(R.color.white));
		        tvChildName.setTextColor(getResources().getColor(R.color.black));
		        linearLayout.addView(tvChildName);
		        		       
		        // if exists sub config ,create a button and click to enter next activity.
		        if (curConfigJsonObject != null){
		        	// An item with "P" is a value: its permission is read from "P" and its current
		        	// value as text from "C". An item without "P" is a sub-config and gets the
		        	// detail button below.
		        	if (curConfigJsonObject.has("P")){		        		
		        		String permission = null;
		        		String value = null;
			        	// read config permission and value
		        		try {
		        			permission = curConfigJsonObject.getString("P");
							value = curConfigJsonObject.getString("C");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// has selected value, create select list button for display.
		        		if (curConfigJsonObject.has("S")){
		        			// An item with "S" has a fixed list of choices. The whole item JSON is
		        			// handed to the select-list screen, and the button shows the current
		        			// value followed by " >".
		        			final String curConfigName2 =curConfigName;
		        			final Button toListButton = getChildButton();
		        			toListButton.setBackgroundColor(getResources().getColor(R.color.white));
		        			toListButton.setText(value+" >");        					        		
			        		// Only the exact permission "RW" makes a control editable. Any other
			        		// value, or a null from a failed read, disables it and greys it out.
			        		if ("RW".equals(permission)){
			        			toListButton.setEnabled(true);	
			        			toListButton.setTextColor(getResources().getColor(R.color.black));
			        			toListButton.setOnClickListener(new android.view.View.OnClickListener() {
				        			
				        			@Override
				        			public void onClick(View v) {
				        				// These two fields are shared by all select buttons, so
				        				// the most recent click decides where the returned value
				        				// goes.
				        				btnToNextForResult = toListButton;
				        		 		selectValueBtnName = curConfigName2;
				        				Intent it = new Intent(VeldeLiaConfigActivity.this, VeldeLiaConfigSelectListActivity.class);
				        				it.putExtra("config_select_list", finalCurChildString);
				        				// Request code 1 pairs with the requestCode check in
				        				// onActivityResult.
				        				startActivityForResult(it, 1);
				        			}
				        		});
			        		}else{
			        			toListButton.setEnabled(false);
			        			toListButton.setTextColor(getResources().getColor(R.color.grey_text_color));
			        		}
			        		
			        		linearLayout.addView(toListButton);
			        		
		        		} else {
		        			// these values is boolean.
		        			if ("true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value)){
		        				// getBoolean reads "C" again, this time as a boolean. The text
		        				// check above means values such as "TRUE" also reach this branch.
		        				try {
			        				boolean checkFlag = curConfigJsonObject.getBoolean("C");
			        				final CheckBox chBox = getChildCheckbox(); 
			        				chBox.setChecked(checkFlag);
			        				
			        				if ("RW".equals(permission)){
			        					chBox.setEnabled(true);
			        					final String curConfigName2 = curConfigName;
					        			chBox.setOnClickListener(new android.view.View.OnClickListener() {
					        				
					        				@Override
					        				public void onClick(View v) {
					        					// The stored value is the bare text true or false,
					        					// so it lands in the result JSON as a boolean, not a
					        					// string. It is recorded only after a click, so
					        					// unchanged boxes are not sent.
					        					configResultMap.put(curConfigName2, chBox.isChecked()+"");
					        				}
					        			});
				        			}else{
				        				chBox.setEnabled(false);
				        			}			        				
			        				
			        				// The checkbox gets its own 60-pixel-high centred layout
			        				// parameters, which replace those set in getChildCheckbox.
			        				LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, 60);
			        				lp.gravity = Gravity.CENTER;
			        				lp.setMargins(10, 0, 10, 0);
			        				linearLayout.addView(chBox, lp);
		        				} catch (JSONException e) {
									e.printStackTrace();
								}
		        				
		        				
		        			} else { // other types add an edit text to display the value.
		        				final String permission2 = permission;
		        				final String curConfigName2 = curConfigName;
		        				// Used for every other value type; the field shows the value as
		        				// text and is single-line.
		        				final EditText editText = getChildEditText();		        						
			        			editText.setText(value);	
			        			editText.setBackgroundColor(getResources().getColor(R.color.white));
			        			editText.setSingleLine();
			        			
			        			if ("RW".equals(permission2)){
			        				editText.setEnabled(true);	
			        				editText.setTextColor(getResources().getColor(R.color.black));
			        				editText.addTextChangedListener(new TextWatcher() {
				        				
				        				@Override
				        				public void onTextChanged(CharSequence s, int start, int before, int count) {
				        					
				        				}
				        				
				        				@Override
				        				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				        					
				        				}
				        				
				        				// Runs on every change, so the map always holds the latest
				        				// text. For example, typing a"b stores "a\"b" with its
				        				// quotes, which getConfigResultString inserts unchanged.
				        				@Override
				        				public void afterTextChanged(Editable s) {
				        					// escape backslashes and quotes so the value stays a valid JSON string
				        					configResultMap.put(curConfigName2, "\"" + editText.getText().toString()
				        							.replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
				        				}
				        			});
			        				
			        				
			        			}else{
			        				editText.setEnabled(false);
			        				editText.setTextColor(getResources().getColor(R.color.grey_text_color));	
			        			}
			        			linearLayout.addView(editText);
		        			}				        			 
		        		}
		        	}else {
	        			// Sub-config rows open the detail screen with the item's JSON and no
	        			// result is expected, so nothing from that screen reaches configResultMap.
	        			Button toDetailButton = getChildButton();
	        			toDetailButton.setBackgroundColor(getResources().getColor(R.color.white));
	        			toDetailButton.setText(">");     
	        			toDetailButton.setTextColor(getResources().getColor(R.color.black));
	        			toDetailButton.setOnClickListener(new android.view.View.OnClickListener() {
	        			
	        				@Override
	        				public void onClick(View v) {
	        			 		Intent it = new Intent(VeldeLiaConfigActivity.this, VeldeLiaConfigDetailActivity.class);
	        					it.putExtra("detailConfigString", finalCurChildString);
	        					startActivity(it);		        					 
	        				}
	        			});
	        			linearLayout.addView(toDetailButton);
		        	}
		        }
		        
		        return linearLayout;
			}
			
			private TextView getChildTextView(){
				// A weight of 1 here against 20 on the edit text gives most of the spare row width
				// to a text field.
				LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,1.0f);
	            layoutParams.gravity = Gravity.RIGHT;
	            TextView textView = new TextView(VeldeLiaConfigActivity.this);
	            textView.setLayoutParams(layoutParams);
	            textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
	            textView.setPadding(20, 10, 20, 10);
	            textView.setTextSize(18);
	            textView.setSingleLine();
	            return textView;
			}
			private EditText getChildEditText(){
				LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,20.0f);
	            layoutParams.gravity = Gravity.RIGHT;
	            EditText textView = new EditText(VeldeLiaConfigActivity.this);
	            textView.setLayoutParams(layoutParams);
	            textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
	            textView.setPadding(20, 10, 20, 10);
	            textView.setTextSize(18);
	            textView.setSingleLine();
	            return textView;
			}
			
			private Button getChildButton(){
				LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,1.0f);
	            layoutParams.gravity = Gravity.RIGHT;
	            Button textView = new Button(VeldeLiaConfigActivity.this);
	            textView.setLayoutParams(layoutParams);
	            textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
	            textView.setPadding(25, 10, 25, 10);
	            textView.setTextSize(20);
	            return textView;
			}
			private CheckBox getChildCheckbox(){
				LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,1.0f);
	            layoutParams.gravity = Gravity.RIGHT;
	            CheckBox textView = new CheckBox(VeldeLiaConfigActivity.this);
	            textView.setLayoutParams(layoutParams);
	            textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
	            textView.setPadding(20, 0, 20, 0);
	            textView.setTextSize(18);
	            return textView;
			}
			
		};
		
		// The group indicator is removed, and every group is expanded right after the adapter is
		// set.
		ExpandableListView expandList = (ExpandableListView) findViewById(R.id.list);
		expandList.setGroupIndicator(null);
		expandList.setAdapter(mAdapter);
		// Right after setAdapter all groups are collapsed, so getCount equals the number of groups
		// and each index is a group position.
		int count = expandList.getCount();
		for (int i = 0; i < count; i++){
			expandList.expandGroup(i, true);
		}
		/*
		 * 禁止手动折叠
		 */
		expandList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			// Returning true consumes the click, so the default expand and collapse handling never
			// runs.
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});
	}
	
	/**
	 * Only resultCode 2 together with requestCode 1 is handled: the chosen value relabels the last
	 * clicked select button and is stored under its item name.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case 2:
			switch (requestCode) {
			case 1:
				String selectValue = data.getStringExtra("selectValue");
				btnToNextForResult.setText(selectValue + " >");
				// The value is stored without quotes, so the chosen text must itself be valid JSON
				// value text for the result to parse.
				configResultMap.put(selectValueBtnName, "" + selectValue);
				break;

			default:
				break;
			}
		default:
			break;
		}
	}
	
	/**
	 * Builds a JSON object text by hand from configResultMap. An empty or null map gives "{ }".
	 * Otherwise each entry is written as a quoted key followed by its raw value and a comma, and
	 * the final comma is removed. For example, {Name="\"a\"", On="true"} gives
	 * {"Name":"a","On":true}, with entries in HashMap order.
	 */
	private String getConfigResultString(){
		if (configResultMap == null || configResultMap.size() == 0 ){
			return "{ }";
		}
		String result = "";
		result += "{";
		for (Map.Entry<String, String> entry : configResultMap.entrySet()){
			result += "\"" + entry.getKey() + "\":" + entry.getValue() + ",";
		}
		// lastIndexOf finds the comma added after the final entry; the map is non-empty here, so
		// that comma always exists.
		result = result.substring(0, result.lastIndexOf(",")) + "}";
		return result;
	}
	
	
	private void setViewClickListeners(){
		btnBack.setOnClickListener(this);	
		btnSave.setOnClickListener(this);	
	}

	/**
	 * Back only closes the screen. Save starts the socket send and shows the location dialog at
	 * once, without waiting for the send to finish.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_btn_left:
			finish();
			break;
		case R.id.header_btn_right:
			
			// send the config result back to the device.
			// The socket work runs on its own thread, off the UI thread.
			new Thread(new Runnable() {
				public void run() {
					try {
						// The socket is looked up by the same key used for the config. If none is
						// stored, nothing is sent, but the location dialog still appears.
						Socket curSocket = VeldeLiaConstants.findedDevicesSocketList.get(deviceKey);
						if (curSocket != null){
							String resultString = getConfigResultString();
							// The length is counted in bytes of the default charset, the same
							// encoding response.getBytes() uses below, so the count matches the
							// body that is written.
							int length = resultString.getBytes().length;
							OutputStream os = curSocket.getOutputStream();			          
							String response = "HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: "
											+ length + "\r\nConnection: keep-alive\r\n\r\n" 
											+ resultString;
					        os.write(response.getBytes());
					        // Both map entries for this device are removed after the write, so a
					        // second save finds no socket and sends nothing.
					        VeldeLiaConstants.findedDevicesSocketList.remove(deviceKey);
					        VeldeLiaConstants.findedDevicesList.remove(deviceKey);
					        os.close();
					        curSocket.close();
						}
				
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}).start();
			
			// The MAC is built from a fixed prefix and the six characters between the first "("
			// and the next ")" of the device key. For example, a key ending in "(1A2B3C)" gives
			// C8:93:46:1A:2B:3C.
			int i = deviceKey.indexOf("(");
			String str = deviceKey.substring(i + 1, deviceKey.indexOf(")"));
			mac = "C8:93:46:" + str.substring(0, 2) + ":" + str.substring(2, 4)
					+ ":" + str.substring(4, 6);
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					VeldeLiaConfigActivity.this);
			alertDialogBuilder.setIcon(R.drawable.ic_security);
			alertDialogBuilder.setTitle("请输入设备位置信息");
			LayoutInflater factory = LayoutInflater.from(VeldeLiaConfigActivity.this);
			View dailogView = factory.inflate(R.layout.dialog_new_project, null);
			alertDialogBuilder.setView(dailogView);
			final EditText barcode = (EditText) dailogView
					.findViewById(R.id.et_dialog_barcode);
			final EditText location = (EditText) dailogView
					.findViewById(R.id.et_dialog_location);
			// The barcode field is filled with the serial, and for the label chosen when there is
			// no serial it is hidden.
			barcode.setText(serialNum);			
			if ("依爱无线中继器".equals(currentType)) {
				barcode.setVisibility(View.GONE);
			}		
			// Empty or whitespace-only locations are rejected. Otherwise the equipment is added if
			// a user is logged in, the screen finishes, and the dialog is allowed to close.
			alertDialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String strLocation = location.getText().toString()
							.trim();
					if (!strLocation.isEmpty()) {
						// addEquipment is called here on the UI thread. A result greater than 0
						// counts as success, and the matching toast is shown after finish() has
						// been called.
						if (userid != 0) {
							int iAddSuccess = VeldeLiaWebServiceUtil.addEquipment(token, userid,
									serialNum, currentType, strLocation, mac);
							finish();
							if (iAddSuccess > 0) {
								Toast.makeText(VeldeLiaConfigActivity.this,
										"添加成功", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(VeldeLiaConfigActivity.this,
										"添加失败", Toast.LENGTH_SHORT).show();
							}
						}

						// mShowing is looked up on the superclass of the dialog's class. Setting
						// it to true lets this dismiss, and the later automatic one, close the
						// dialog.
						try {
							Field field = dialog.getClass().getSuperclass()
									.getDeclaredField("mShowing");
							field.setAccessible(true);
							field.set(dialog, true);
							dialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// With mShowing false, the dismissal that follows the button click leaves
						// the dialog open, so the user can enter a location and try again.
						try {
							// 将mShowing设为false，使dismiss()不关闭对话框
							Field field = dialog.getClass().getSuperclass()
									.getDeclaredField("mShowing");
							field.setAccessible(true);
							field.set(dialog, false);
							dialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
						Toast.makeText(VeldeLiaConfigActivity.this,
								"请输入设备位置信息", Toast.LENGTH_SHORT).show();
					}

				}
			});
			alertDialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Restores mShowing to true in case an earlier empty entry set it to
							// false; otherwise the dialog could not be closed.
							try {
								Field field = dialog.getClass()
										.getSuperclass()
										.getDeclaredField("mShowing");
								field.setAccessible(true);
								// 将mShowing变量设为true，使dismiss()能关闭对话框
								field.set(dialog, true);
								dialog.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
							}
							// cancel runs after dismiss; any exception from the reflection is only
							// printed, and cancel is still reached.
							dialog.cancel();
						}
					});
			// The dialog is created and shown again on each save click; fields such as the
			// location text start empty each time.
			AlertDialog locationDialog = alertDialogBuilder.create();
			locationDialog.show();	
			
			break;
		}
	}
	
}
