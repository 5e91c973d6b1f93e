package com.veldelia.android.database.dao.interfaces;

import com.veldelia.android.database.bean.AssociationDeviceBean;

import java.util.List;

public interface IAssociationDeviceDAO {

	/**
	 * 插入一条关联设备记录
	 * 
	 * @param devInfoBean
	 * @return
	 */
	public long insert(AssociationDeviceBean devInfoBean);
	
	/**
	 * 查询所有关联设备
	 * 
	 * @param id
	 * @return
	 */
	public List<AssociationDeviceBean> query(String id);
	/**
	 * 删除单个记录
	 * @param sid
	 * @return
	 */
	public int delete(String sid);
	/**
	 * 根据id删除所有记录
	 * @param id
	 */
	public int deleteAll(String id);
	
	/**
	 * 判断设备id是否存在
	 * 
	 * @param userId
	 * @param sid
	 * @return
	 */
	public boolean isDevIdExist(String userId, String sid);

	/**
	 * 查询关联设备的sid
	 * 
	 * @param userId
	 * @return
	 */
	public List<Integer> querySids(String userId);
}
