/*
 * Contract for storing a user's device list: it reads all of a user's devices or one by type and
 * id, deletes by state, by user or by a duplicate user and device pair, inserts with a boolean
 * result, and updates with an int count.
 */
package com.veldelia.android.database.dao;

import com.veldelia.android.database.bean.DeviceListInfoBean;

import java.util.List;

public interface  DeviceInfoDao{

	//根据用户Id查询所有
	public List<DeviceListInfoBean> queryAll(String userId);
				
	//根据用户Id查询
	public DeviceListInfoBean query(String devType,String devId);
		
	//根据用户Id、设备Id、删除状态来删除
	public int delete(String devType,String devId,String deleteState);
	
	//根据用户Id删除所有
	public int deleteAll(String userId);
	
	//根据用户Id、设备Id\删除重复记录
	public int deleteAlreadyExist(String userId, String devId);
				
	//添加
	public boolean insert(DeviceListInfoBean deviceInfoBean);
				
	//更新
	public int update(DeviceListInfoBean deviceInfoBean);
	
}
