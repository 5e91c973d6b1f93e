/*
 * Shows one device's recent readings in a list under two chart web views, and lets the user toggle
 * a valve or request fresh data. onCreate reads devId, mac and name from the intent extras and a
 * token from the "config" preferences. It then finds the views, loads both chart pages, fills the
 * list and sets listeners, in that order because each step reads fields set by the one before.
 * Rows come from VeldeLiaWebServiceUtil as a JSON object with a "Table" array. Each record becomes
 * a map that MyAdapter reads by position, after a header row at position 0. After a valve call
 * returning 1 or a successful data query, the handler waits five seconds, then refetches and sets
 * a new adapter.
 */
package com.veldelia.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelia.android.utils.VeldeLiaWebServiceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 设备该活动包含两个WebView控件，分别用于显示柱状图和历史曲线.
 */
public class VeldeLiaChartActivity extends Activity implements View.OnClickListener {

	/**
	 * One map per record with keys pTime, pDevStatus, pDataType and pDataValue. It stays null when
	 * the first load finds no data, and then no adapter is set.
	 */
	private List<Map<String, Object>> listMaps = null;
	private ListView listView = null; // 用于显示设备信息的ListView
	private ImageButton resetImage = null; // 刷新按钮
	private WebView chartView; // 用于显示Flash
	private LayoutInflater mInflater;

	/**
	 * Shared holder. getView reassigns this field to each row's holder, and
	 * getDeviceInfoFromJsonData writes the header text views into whichever holder the field
	 * refers to at that moment.
	 */
	ViewHolder holder = new ViewHolder();

	private Button btnLeft = null; // 标题左按钮
	private Button btnRight = null; // 标题右按钮
	private TextView tv_Info = null; // 标题

	private WebView lineView; // 用于显示Flash

	private String devId = null; // 设备编号
	private String mac = null;
	private String name = null; // 设备名
	/**
	 * Label of the right title button. It is set in initView, and again after a valve call returns
	 * 1.
	 */
	private String isOpen = null; // 标题右按钮的文字
	private String token = null;

	private MyAdapter adapter;

	/**
	 * Created while the activity is constructed, so it handles messages on the main thread.
	 * Message codes come from onClick: 1 is the valve result and 0x1234 is a successful data
	 * query. Any other code, such as 0 or -1 from the valve call, is ignored.
	 */
	private Handler handler = new Handler() {

		// Milliseconds (five seconds) between a handled message and the list refetch.
		public int delay = 5000;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 1:
				// Only the valve result resets the button label before the delayed refresh.
				btnRight.setText(isOpen);
				// 延时更新界面
				new Handler().postDelayed(new Runnable() {
					public void run() {
						VeldeLiaChartActivity.this.updateListView();
					}
				}, delay);
				break;

			// Sent only by the refresh button after getNewData returns 1.
			case 0x1234:
				// 延时更新界面
				new Handler().postDelayed(new Runnable() {
					public void run() {
						VeldeLiaChartActivity.this.updateListView();
					}
				}, delay);
				break;
			}
		}

	};

	/**
	 * 初始化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chart);

		// 初始化数据
		getIntentData();

		// 初始化用户界面
		initView();

		// 初始化柱状图
		initWebView();

		// 获取用户需要的历史曲线
		initLineWebView();

		// 初始化用于显示设备数据的ListView
		initListView();

		// 设置各控件监听器
		setViewClickListeners();
	}

	/**
	 * 初始化用于显示设备数据的ListView
	 */
	private void initListView() {

		// A parse error or an empty table returns before an adapter exists, so the list stays
		// empty. The adapter is created only after data exists, because getCount reads
		// listMaps.size().
		try {
			listMaps = getDeviceInfoFromJsonData();
		} catch (JSONException e) {
			System.out.println("Json解析出错！");
			return;
		}
		if (listMaps == null) {
			return;
		}

		adapter = new MyAdapter(this);
		listView.setAdapter(adapter);
	}

	/**
	 * 获取由Intent传来的用户数据
	 */
	private void getIntentData() {
		// The starting intent must carry extras. name must also be non-null, because initView
		// calls contains on it.
		Bundle data = this.getIntent().getExtras();
		devId = data.getString("devId");
		mac = data.getString("mac");
		name = data.getString("name");
		// 获取本地存储的token
		SharedPreferences sperf = getApplicationContext()
				.getSharedPreferences("config", MODE_PRIVATE);
		// A missing token becomes an empty string, and that string is passed unchanged to every
		// web service call.
		token = sperf.getString("token", "");
	}

	/**
	 * 初始化柱状图WebView
	 */
	private void initWebView() {

		WebSettings setting = chartView.getSettings();
		setting.setJavaScriptEnabled(true);

		setting.setPluginState(WebSettings.PluginState.ON);
		chartView.addJavascriptInterface(VeldeLiaChartActivity.this, "bridge");

		chartView.setHorizontalScrollbarOverlay(true);
		chartView.setVerticalScrollbarOverlay(true);

		// 支持缩放
		setting.setBuiltInZoomControls(true);

		setting.setBlockNetworkImage(true);

		// 允许webview对文件的操作
		setting.setAllowFileAccess(true);

		// 设置编码格式
		setting.setDefaultTextEncodingName("UTF-8");

		// 获取多种模式柱状图
		StringBuilder content = getHtmlPage("表格测试", "Column2D.swf",
				"div_id_one", "150", "200", "0");
		// The page is built in memory and loaded with a null base URL. Its asset references are
		// absolute, so they work without a base.
		chartView.loadDataWithBaseURL(null, content.toString(), "text/html",
				"utf-8", null);

	}

	/**
	 * 初始化用户界面
	 */
	private void initView() {
		isOpen = "输出";
		listView = (ListView) findViewById(R.id.myDeviceInfoList);
		chartView = (WebView) findViewById(R.id.webview);
		resetImage = (ImageButton) findViewById(R.id.resetImage);
		lineView = (WebView) findViewById(R.id.linewebview);

		btnLeft = (Button) findViewById(R.id.header_btn_left);
		btnLeft.setVisibility(View.GONE);
		btnRight = (Button) findViewById(R.id.header_btn_right);
		btnRight.setText(isOpen);
		btnRight.setTextSize(20);

		tv_Info = (TextView) findViewById(R.id.header_text);
		tv_Info.setText("设备信息");

		// Checks substrings in order, so the first match wins. The first four names set an icon
		// and keep the valve button. A multi-function device gets its icon but no button. Any
		// other name keeps the layout's icon and loses the button.
		if (name.contains("一氧化碳")) {
			// 设备为一氧化碳
			resetImage.setImageDrawable(getResources().getDrawable(
					R.drawable.co1));
		} else if (name.contains("甲烷")) {
			// 设备为甲烷
			resetImage.setImageDrawable(getResources().getDrawable(
					R.drawable.ei_ch4));
		} else if (name.contains("丙烷")) {
			// 设备为丙烷
			resetImage.setImageDrawable(getResources().getDrawable(
					R.drawable.ei_c3h8));
		} else if (name.contains("氢气")) {
			// 设备为氢气
			resetImage.setImageDrawable(getResources()
					.getDrawable(R.drawable.trq));
		} else if (name.contains("多功能")) {
			resetImage.setImageDrawable(getResources().getDrawable(
					R.drawable.ei_multi));
			btnRight.setVisibility(View.GONE);
		} else {
			btnRight.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置控件监听器
	 */
	private void setViewClickListeners() {
		btnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);
		resetImage.setOnClickListener(this);

	}

	private StringBuilder getHtmlPage(String title, String swfName,
			String div_id, String width, String height, String dataformat) {

		StringBuilder content = new StringBuilder();

		// The chart data is fetched each time a page is built. It is reserialized so that only a
		// JSON value, or the literal null, reaches the script.
		String jsonData = toScriptLiteral(getJsonData());

		content.append("<html>" + "<head>" + "<title>" + (title + "</title>")
				+ "<script type='text/javascript' src='" + "file:///android_asset/INFOSOFTGLOBAL.COM/"
				+ "FusionCharts.js'>" + " </script>" + "</head>" + "<body>"
				+ "<table align='center'>" + "<tr><td><div id='chart_div' align='center'>"
				+ "<script type='text/javascript'>");

		content.append("var chart = new FusionCharts(" + "'"
				+ "file:///android_asset/INFOSOFTGLOBAL.COM/" + swfName + "','" + div_id + "','" + width + "','" + height
				+ "','" + dataformat + "'" + ");chart.setJSONData(" + jsonData
				+ ");chart.render('chart_div');" + "</script>");

		content.append("</div></td></tr></table>" + "</body>" + "</html>");

		return content;
	}

	/**
	 * 将Json文本重新序列化为可嵌入脚本的字面量
	 */
	private static String toScriptLiteral(String json) {
		// Reads the first JSON value and writes it back out. Objects and arrays use their own
		// toString, strings are requoted with JSONObject.quote, and numbers and booleans become
		// plain text. Null input, JSON null and text that fails to parse all yield the script
		// literal null. Text after the first value is ignored. Example: {"a":1} comes back as
		// {"a":1}, while {a:1 fails and gives null.
		if (json == null) {
			return "null";
		}
		try {
			Object value = new JSONTokener(json).nextValue();
			if (value instanceof JSONObject || value instanceof JSONArray) {
				return value.toString();
			} else if (value instanceof String) {
				return JSONObject.quote((String) value);
			} else if (value instanceof Number || value instanceof Boolean) {
				return String.valueOf(value);
			}
		} catch (JSONException e) {
			System.out.println("Json解析出错！");
		}
		return "null";
	}

	private String getJsonData() {
		// Fetches chart data for this device with the stored token. The fixed 1223L argument is
		// passed through as is.
		return VeldeLiaWebServiceUtil.getChartMess(token, 1223L, devId);
	}

	/**
	 * Holds a row's text views. pDevID and pDevType are set only for the header views in the
	 * activity layout.
	 */
	public final class ViewHolder {
		public TextView pDevID;
		public TextView pDevType;
		public TextView pDevStatus;
		public TextView pTime;
		public TextView pDataType;
		public TextView pDataValue;
	}

	/**
	 * 从服务器获取Json格式的设备信息，并设置设备编号和类型
	 * 
	 * @return 以ListView为基准的List数据类型，无数据时为null
	 */
	private List<Map<String, Object>> getDeviceInfoFromJsonData()
			throws JSONException {

		List<Map<String, Object>> listMaps = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();

		JSONObject jsonObj = null;
		JSONArray array = null;

		String jsonString = VeldeLiaWebServiceUtil.getDevInfoFromServer(token,
				devId);

		// An empty table written with different spacing misses this text match and is caught
		// below once parsed.
		if (jsonString == null || jsonString.equals("{\"Table\":[]}")) {
			System.out.println("jsonString 为空");
			return null;
		}

		jsonObj = new JSONObject(jsonString);
		// getJSONArray throws JSONException if Table is missing or is not an array. Both callers
		// catch it and leave the list as it was.
		array = jsonObj.getJSONArray("Table");
		if (array.length() == 0) {
			System.out.println("jsonString 为空");
			return null;
		}
		// 编号和类型取自最后一条记录
		JSONObject temp = null;
		for (int i = 0; i < array.length(); i++) {
			// Each element is read as text and parsed again. A missing key makes getString throw,
			// which aborts the whole load instead of skipping that record.
			temp = new JSONObject(array.getString(i));

			map = new HashMap<String, Object>();
			map.put("pTime", temp.getString("time"));
			map.put("pDevStatus", temp.getString("devStatus"));
			map.put("pDataType", temp.getString("dataType"));
			map.put("pDataValue", temp.getString("dataValue"));

			listMaps.add(map);
		}

		// temp is non-null here because the array has at least one element. These header views
		// belong to the activity layout, not to the rows, and every successful load rewrites them.
		holder.pDevID = ((TextView) findViewById(R.id.tag_pDevID));
		holder.pDevType = ((TextView) findViewById(R.id.tag_pDevType));
		holder.pDevID.setText("编号: " + temp.getString("devId"));
		holder.pDevType.setText("类型: " + temp.getString("devType"));
		return listMaps;
	}

	/**
	 * 自定义ListView适配器
	 */
	public class MyAdapter extends BaseAdapter {

		public MyAdapter(Context context) {
			// Stores the inflater in the activity's field, so all adapter instances share it.
			mInflater = LayoutInflater.from(context);
		}

		// 将返回的集合的键值对数和ListView的数量保持一致
		// 将从JsonObject中得到的列表数目加上标题列的数目
		public int getCount() {
			// One extra row for the header. Example: three records give a count of 4, with record
			// i shown at position i+1.
			return listMaps.size() + 1;
		}

		public Object getItem(int position) {
			// getView reads rows straight from listMaps, so no item object is exposed.
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {

				convertView = mInflater.inflate(R.layout.dev_output_device_info_item, null);
				holder = new ViewHolder();
				holder.pDevStatus = ((TextView) convertView.findViewById(R.id.tag_pDevStatus));
				holder.pTime = ((TextView) convertView.findViewById(R.id.tag_pTime));
				holder.pDataType = ((TextView) convertView.findViewById(R.id.tag_dataType));
				holder.pDataValue = ((TextView) convertView.findViewById(R.id.tag_dataValue));

				convertView.setTag(holder);
			} else {
				holder = ((ViewHolder) convertView.getTag());
			}

			// A recycled row may still carry an alarm color, so start from the plain text color.
			holder.pDataValue.setTextColor(holder.pDevStatus.getTextColors());
			// Position 0 is always the column header row.
			if (position == 0) {
				holder.pDevStatus.setText("状态");
				holder.pTime.setText("时间");
				holder.pDataType.setText("数据类型");
				holder.pDataValue.setText("值");
			} else {
				Object devStatus = listMaps.get(position - 1)
						.get("pDevStatus");
				Object time = listMaps.get(position - 1).get("pTime");
				Object dataType = listMaps.get(position - 1)
						.get("pDataType");
				Object dataValue = listMaps.get(position - 1)
						.get("pDataValue");

				holder.pDevStatus.setText(devStatus.toString());
				holder.pTime.setText(time.toString());
				holder.pDataType.setText(dataType.toString());

				// Values must be integer text, because parseInt throws on decimals or empty text.
				// Humidity below 40 or above 60, temperature below 0 or above 30, and any other
				// type above 140 get a color. Values inside those ranges keep the plain color.
				if ("湿度".equals(dataType)) {
					// 判断湿度阈值
					if (Integer.parseInt(dataValue.toString()) < 40) {
						holder.pDataValue.setTextColor(Color
								.rgb(207, 181, 59));
					} else if (Integer.parseInt(dataValue.toString()) > 60) {
						holder.pDataValue.setTextColor(Color.rgb(50, 153, 204));
					}
					// Example: a humidity value of 35 gets the low color and shows as "35%". A
					// value of 50 keeps the plain color.
					holder.pDataValue
							.setText((dataValue.toString()) + "%");

				} else if ("温度".equals(dataType)) {

					// Example: -5 takes the blue shade, 31 the red shade, and 20 stays plain. The
					// unit is appended in every case.
					if (Integer.parseInt(dataValue.toString()) < 0) {
						holder.pDataValue.setTextColor(Color.rgb(0, 128, 255));
					} else if (Integer.parseInt(dataValue.toString()) > 30) {
						holder.pDataValue.setTextColor(Color.rgb(255, 36, 0));
					}
					holder.pDataValue
							.setText((dataValue.toString()) + "°C");

				} else {
					// 判断气体浓度的阈值
					if (Integer.parseInt(dataValue.toString()) > 140) {
						holder.pDataValue.setTextColor(Color.rgb(255, 0, 0));
					}

					// Other types get no unit. Example: 150 is shown in red as "150".
					holder.pDataValue.setText(dataValue.toString());
				}
			}
			return convertView;
		}
	}

	/**
	 * 响应所有点击事件
	 */
	@Override
	public void onClick(View v) {

		// Each branch replaces status with the result of its web service call, made directly in
		// the click handler.
		int status = 0;
		switch (v.getId()) {

		case R.id.header_btn_right:
			// The raw valve result becomes the message code, so only a result of 1 matches a
			// handler case.
			status = VeldeLiaWebServiceUtil.onAndOffValve(token, mac, devId,
					name); // 打开或关闭电磁阀
			if (1 == status) {
				isOpen = "输出";
			}
			Message msg = new Message();
			msg.what = status;
			handler.sendMessage(msg);
			break;

		case R.id.resetImage:
			status = VeldeLiaWebServiceUtil.getNewData(token, mac, devId, name); // 查询最新数据
			// 1 means the request was sent: a toast confirms it and the list refetches after the
			// handler delay. 0 and -1 only show a retry toast, and any other code shows nothing.
			if (1 == status) {
				// 请求发送成功
				Toast.makeText(VeldeLiaChartActivity.this, "查询成功",
						Toast.LENGTH_SHORT).show();
				msg = new Message();
				msg.what = 0x1234;
				handler.sendMessage(msg);
			} else if (status == 0) {
				// 请求发送失败，请重试
				Toast.makeText(VeldeLiaChartActivity.this, "查询失败，请重试",
						Toast.LENGTH_SHORT).show();
			} else if (-1 == status) {
				Toast.makeText(VeldeLiaChartActivity.this, "查询错误，请重试",
						Toast.LENGTH_SHORT).show();
			}

			break;

		}
	}

	/**
	 * 初始化历史曲线WebView
	 */
	private void initLineWebView() {
		// Uses the same settings as the bar chart view. getLineJsonData returns null, so this page
		// runs chart.setJSONData(null).
		WebSettings setting = lineView.getSettings();
		setting.setJavaScriptEnabled(true);

		setting.setPluginState(WebSettings.PluginState.ON);
		lineView.addJavascriptInterface(VeldeLiaChartActivity.this, "bridge");

		lineView.setHorizontalScrollbarOverlay(true);
		lineView.setVerticalScrollbarOverlay(true);

		// 支持缩放
		setting.setBuiltInZoomControls(true);

		setting.setBlockNetworkImage(true);

		// 允许webview对文件的操作
		setting.setAllowFileAccess(true);

		// 设置编码格式
		setting.setDefaultTextEncodingName("UTF-8");

		// 获取历史曲线
		StringBuilder content = gethtmlPageForLine("历史曲线", "ScrollLine2D.swf",
				"div_id_two", "320", "280", "0");
		lineView.loadDataWithBaseURL(null, content.toString(), "text/html",
				"utf-8", null);

	}

	/**
	 * 生成历史曲线HTML文件
	 */
	private StringBuilder gethtmlPageForLine(String title, String swfName,
			String div_id, String width, String height, String dataformat) {

		StringBuilder content = new StringBuilder();

		String jsonData = toScriptLiteral(getLineJsonData());

		content.append("<html>" + "<head>" + "<title>" + (title + "</title>")
				+ "<script type='text/javascript' src='" + "file:///android_asset/INFOSOFTGLOBAL.COM/"
				+ "FusionCharts.js'>" + " </script>" + "</head>" + "<body>"
				+ "<table align='center'>"
				+ "<tr><td><div id='chart_div' align='center'>"
				+ "<script type='text/javascript'>");

		content.append("var chart = new FusionCharts(" + "'"
				+ "file:///android_asset/INFOSOFTGLOBAL.COM/" + swfName + "','" + div_id
				+ "','" + width + "','" + height + "','" + dataformat + "'"
				+ ");chart.setJSONData(" + jsonData
				+ ");chart.render('chart_div');" + "</script>");

		content.append("</div></td></tr></table>" + "</body>" + "</html>");

		return content;
	}

	/**
	 * 历史曲线Json数据，目前返回null
	 */
	private String getLineJsonData() {
		return null;
	}

	/**
	 * 更新ListView
	 */
	private void updateListView() {
		// If the query fails or the table is empty, the method returns before touching the list
		// and the adapter. Otherwise a new adapter replaces the old one.
		List<Map<String, Object>> maps;
		try {
			maps = getDeviceInfoFromJsonData();
		} catch (JSONException e) {
			System.out.println("Json解析出错！");
			return;
		}
		if (maps == null) {
			return;
		}
		listMaps = maps;
		adapter = new MyAdapter(this);
		listView.setAdapter(adapter);
		// A new adapter is set even if the first load set none, so the list can appear on a later
		// refresh.
		adapter.notifyDataSetChanged();
	}

}
