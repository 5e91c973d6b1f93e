/*
 * Lists the users a device owner shares with, lets them add a share by user name and stop one per
 * row. User id and token come from the "config" preferences; local database rows are shown first,
 * then loadShares replaces them from the server on a background thread. Every server call ends in
 * finishRequest, which on the UI thread shows an optional toast, rereads the local rows and, after
 * a successful share, fetches the list again.
 */
package com.veldelia.android.individual.share;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelia.android.activity.R;
import com.veldelia.android.database.bean.DevShareBean;
import com.veldelia.android.database.dao.VeldeliaDBHelper;
import com.veldelia.android.database.dao.impl.DevShareDaoImpl;
import com.veldelia.android.utils.VeldeLiaWebServiceUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备共享：共享给其他用户、取消共享
 */
public class ShareDeviceActivity extends Activity {
	private long userId;
	private String token;
	private DevShareDaoImpl shareDao;
	/**
	 * Replaced wholesale by showLocal; the adapter reads this field, so it shows whichever list
	 * was assigned last.
	 */
	private List<DevShareBean> shares = new ArrayList<DevShareBean>();
	private ShareAdapter adapter;
	private EditText etUserName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_device_activity);
		userId = getSharedPreferences("config", MODE_PRIVATE).getLong("userid", 0);
		token = getSharedPreferences("config", MODE_PRIVATE).getString("token", "");
		shareDao = new DevShareDaoImpl(VeldeliaDBHelper.getInstance(this));
		etUserName = (EditText) findViewById(R.id.et_share_device_user_name);
		adapter = new ShareAdapter();
		((ListView) findViewById(R.id.lv_share_device_list)).setAdapter(adapter);
		findViewById(R.id.btn_share_device_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String name = etUserName.getText().toString().trim();
				if (name.length() == 0) {
					Toast.makeText(ShareDeviceActivity.this, "请输入用户名", Toast.LENGTH_SHORT).show();
					return;
				}
				new Thread() {
					@Override
					public void run() {
						// The share call reports success as the string "1".
						boolean ok = "1".equals(VeldeLiaWebServiceUtil.shareDevicesToFriends(token, userId, name));
						finishRequest(ok ? "共享成功" : "共享失败", ok);
					}
				}.start();
			}
		});
		// Local rows appear first, so the list is filled while the server request is in flight.
		showLocal();
		loadShares();
	}

	private void showLocal() {
		shares = shareDao.query(userId);
		adapter.notifyDataSetChanged();
	}

	/** 从服务器获取共享列表，保存到本地 */
	private void loadShares() {
		new Thread() {
			@Override
			public void run() {
				String json = VeldeLiaWebServiceUtil.getSharedList(token, userId);
				try {
					JSONArray table = new JSONObject(json).getJSONArray("Table");
					// Local rows for this user are cleared before inserting, so the table mirrors
					// the server response; rows are inserted from last to first.
					shareDao.deleteAll(userId);
					for (int i = table.length() - 1; i >= 0; i--) {
						// Each array element is read as a string and parsed again as an object.
						JSONObject row = new JSONObject(table.getString(i));
						DevShareBean bean = new DevShareBean();
						bean.setUserId(userId);
						// sharedId and sharedName are required and throw if absent; the optional
						// fields become empty strings.
						bean.setSharedId(row.getLong("sharedId"));
						bean.setSharedName(row.getString("sharedName"));
						bean.setSharedTime(row.optString("sharedTime"));
						bean.setSharedRemark(row.optString("sharedRemark"));
						bean.setSharedPath(row.optString("sharedPortraitPath"));
						shareDao.insert(bean);
					}
					finishRequest(null, false);
				} catch (Exception e) {
					// Any failure reading or parsing the response lands here, and the local rows
					// are still reshown.
					finishRequest("获取共享列表失败", false);
				}
			}
		}.start();
	}

	private void finishRequest(final String toast, final boolean reload) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (toast != null) {
					Toast.makeText(ShareDeviceActivity.this, toast, Toast.LENGTH_SHORT).show();
				}
				showLocal();
				if (reload) {
					loadShares();
				}
			}
		});
	}

	private void stopSharing(final String name) {
		new Thread() {
			@Override
			public void run() {
				// Stop sharing treats an int result of 1 as success, and only then removes the
				// local row.
				boolean ok = VeldeLiaWebServiceUtil.deleteSharedByUseName(token, userId, name) == 1;
				if (ok) {
					shareDao.delete(userId, 0, name);
				}
				finishRequest(ok ? "已取消共享" : "取消共享失败", false);
			}
		}.start();
	}

	private class ShareAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return shares.size();
		}

		@Override
		public Object getItem(int position) {
			return shares.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.share_device_list_item, parent, false);
			}
			final DevShareBean bean = shares.get(position);
			((TextView) convertView.findViewById(R.id.tv_share_device_item_name)).setText(bean.getSharedName());
			((TextView) convertView.findViewById(R.id.tv_share_device_item_time)).setText(bean.getSharedTime());
			// The listener is set on every bind because row views are recycled, so it always
			// targets the bean at this position.
			convertView.findViewById(R.id.btn_share_device_item_stop).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					stopSharing(bean.getSharedName());
				}
			});
			return convertView;
		}
	}
}
