package com.veldelia.android.database.dao.interfaces;

import com.veldelia.android.database.bean.DeviceListInfoBean;

import java.util.List;

public interface IDeviceInfoDao {
	
    /**
     * 插入一条绑定记录
     * @param deviceInfoBean
     * @return
     */
    public boolean insert(DeviceListInfoBean deviceInfoBean);
    
    /**
     * 删除一条绑定记录
     * @param userId
     * @param dId  
     * @param macAddr
     * @return
     */
    public int delete(String userId, String dId, String macAddr);
    
    /**
     * 删除用户的所有绑定记录
     * @param resId
     * @return
     */
    public int deleteAll(String resId);
    /**
     * 删除所有设备记录
     */
    public void deleteAll();
    /**
     * 删除已经存在的同id设备
     * @param uId 设备所属的userId
     * @param dId
     * @return
     */
    public int deleteAlreadyExist(String uId, String dId);
    /**
     * 删除已经存在的同id设备
     * @param deviceId
     * @return
     */
    public int deleteExistDevice(String deviceId);
    /**
     * 根据用户id和设备id查询设备信息
     * @param userId
     * @param devid
     * @return
     */
    public DeviceListInfoBean query(String userId, String devid);
	/**
	 * 查询某用户下所有设备信息
	 * @param userId
	 * @return
	 */
	public List<DeviceListInfoBean> queryAll(String userId);
	
	/**
	 * 获取某用户的所有设备id
	 * 
	 * @param userId
	 * @return
	 */
	public List<String> getDevIds(String userId);

	/**
     * 根据devId查找同一macAddr下的其他设备id
     * 
     * @param devId
     * @return
     */
    public List<String> getSecondIdByDevId(String devId);
    
    /**
     * 根据devId查找同一macAddr下rank为1的设备id
     * 
     * @param devId
     * @return
     */
    public String getRFIdById(String devId);
    
    public String getMacByDevID(String devId);

    /**
     * 打开设备报警，isSound字段值改为YES
     * 
     * @param devId
     * @return
     */
    public int alarmOn(String devId);
    
    public int updateLocation(long userId, String title,String devId);
    
    /**
     * 关闭设备报警，isSound字段值改为NO
     * 
     * @param devId
     * @return
     */
    public int alarmOff(String devId);
    
    /**
     * 获取isSound为参数值的所有报警器
     * 
     * @param isSound
     * @return
     */
    public List<DeviceListInfoBean> alarmDevice(String isSound);
    
    public boolean updateIsShared(long userId, String devId, int isShared);
    /**
     * 修改设备信息
     * @param deviceList
     * @return
     */
    public int update(DeviceListInfoBean deviceList);
	
}
