/*
 * Fetches the mall product list on a worker thread and shows it. Each server row is copied into a
 * map under the six KEYS, and the finished list is posted to mHandler, which installs a
 * ProductsAdapter on the main thread.
 */
package com.veldelia.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.veldelia.android.adapters.ProductsAdapter;
import com.veldelia.android.utils.VeldeLiaWebServiceUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商城
 */
public class VeldeLiaShoping extends Fragment {
	/**
	 * Every key must be present in each row; getString throws on a missing one, and then the whole
	 * list is dropped and the view stays empty.
	 */
	private static final String[] KEYS = { "imageUrl", "type", "devName", "price", "note", "deviceUrl" };
	private ListView mListView;

	private final Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// A result that arrives after the fragment has left its activity is ignored.
			if (isAdded()) {
				mListView.setAdapter(new ProductsAdapter(getActivity(), (List<Map<String, Object>>) msg.obj));
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.veldelia_shoping_fragment, container, false);
		// The inflated layout's root is the list itself.
		mListView = (ListView) view;
		final String token = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).getString("token", "");
		new Thread() {
			@Override
			public void run() {
				String json = VeldeLiaWebServiceUtil.getEIMall(token);
				if (json == null) {
					// A null response leaves the list without an adapter.
					return;
				}
				try {
					JSONArray table = new JSONObject(json).getJSONArray("Table");
					List<Map<String, Object>> products = new ArrayList<Map<String, Object>>();
					for (int i = 0; i < table.length(); i++) {
						JSONObject row = new JSONObject(table.getString(i));
						Map<String, Object> product = new HashMap<String, Object>();
						for (String key : KEYS) {
							product.put(key, row.getString(key));
						}
						products.add(product);
					}
					// The what value 0 is not checked; the handler only uses obj.
					mHandler.obtainMessage(0, products).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
		return view;
	}
}
