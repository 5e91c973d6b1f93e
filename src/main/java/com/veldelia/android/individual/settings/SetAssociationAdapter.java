/*
 * List adapter that shows each device's id, location and type with a fixed logo. It keeps its own
 * copy of the device list, which is replaced by setAdapterData or changed by add and remove. Each
 * change posts notifyDataSetChanged through a Handler. getView highlights rows whose id is in the
 * activity's isSelectedList, so that list must exist before the first row is drawn.
 */
package com.veldelia.android.individual.settings;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldelia.android.activity.R;
import com.veldelia.android.database.bean.DeviceListInfoBean;
import com.veldelia.android.individual.protrait.utils.ImageTools;

import java.util.ArrayList;
import java.util.List;

public class SetAssociationAdapter extends BaseAdapter{

	private SetAssociationActivity mActivity;
	/**
	 * Holds copies of callers' lists, so later changes to a caller's list are not seen until
	 * setAdapterData is called again.
	 */
	private List<DeviceListInfoBean> adapterList = new ArrayList<DeviceListInfoBean>();
	
	/**
	 * Bound to the Looper of the thread that constructs the adapter, which is the activity's
	 * thread when built in onCreate.
	 */
	private Handler handler = new Handler();
	
	public SetAssociationAdapter(SetAssociationActivity activity) {
		mActivity = activity;
	}
	
	@SuppressWarnings("unchecked")
	public void setAdapterData(List l) {
		adapterList.clear();
		adapterList.addAll(l);
		onDataSetChanged();
	}
	
	// 根据传进来的position删除Adapter中相应的数据并刷新列表
	public void removeAdapterData(int position) {
		// position must be within the list, otherwise the list throws IndexOutOfBoundsException.
		adapterList.remove(position);
		onDataSetChanged();
	}
	
	public void addAdapterData(DeviceListInfoBean devInfo) {
		adapterList.add(devInfo);
		onDataSetChanged();
	}
	
	public void onDataSetChanged() {
		// The refresh is posted rather than run directly, so it happens later on the handler's
		// thread.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				SetAssociationAdapter.this.notifyDataSetChanged();
			}
		});
	}
	
	@Override
	public int getCount() {
		return adapterList.size();
	}

	@Override
	public Object getItem(int position) {
		return adapterList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so it changes when earlier rows are removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		SetAssoViewHolder holder = null;
		
		// The first inflation caches the child views in the tag; recycled rows reuse them and skip
		// findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.individual_center_settings_device_associated_listview_item, null);
			holder = new SetAssoViewHolder();
			holder.devId = (TextView) convertView.findViewById(R.id.tv_deviceAssociated_activity_item_dev_id);
			holder.devLocation = (TextView) convertView.findViewById(R.id.tv_deviceAssociated_activity_item_dev_location);
			holder.devType = (TextView) convertView.findViewById(R.id.tv_deviceAssociated_activity_item_dev_type);
			holder.iv = (ImageView) convertView.findViewById(R.id.iv_deviceAssociated_activity_item_logo);
			convertView.setTag(holder);
		} else{			
			holder = (SetAssoViewHolder) convertView.getTag();
		}
		DeviceListInfoBean devInfo = adapterList.get(position);
		holder.devId.setText(devInfo.getDevId());
		holder.devLocation.setText(devInfo.getLocation());
		holder.devType.setText(devInfo.getDevType());
		// A recycled row takes the selection colour of the device it now shows.
		convertView.setBackgroundColor(Color.parseColor(mActivity.isSelectedList.contains(devInfo.getDevId()) ? "#B6B6B6" : "#FFFFFF"));
		// The same drawable is decoded again on every bind.
		Bitmap bitmap = ImageTools.getBitmapWithLessMemory(mActivity, R.drawable.tianranqi);
		holder.iv.setImageBitmap(bitmap);	
		return convertView;
	}
}
