package com.veldelia.android.database.dao.interfaces;

import android.database.Cursor;

import com.veldelia.android.database.bean.DevShareBean;

import java.util.List;

/**
 * 设备分享相关的数据库操作
 * 
 */
public interface IDevShareDAO {

    public int insert(DevShareBean devSharebean);

    public int delete(long userId, long dev_id, String owner_phone);

    public int deleteAllReserve0(long userId);

    public int deleteAll(long userId);

    public int updatePortrait(long userId, long devId, String phone, byte[] bImageByte);

    /**
     * 根据用户ID和设备id查找对应的portrait_path
     * 注意没有就返回NULL
     * @param userId 用户ID
     * @param devId 设备id
     * @param phone 被分享用户手机号
     * @return
     */
    public String queryPortraitPath(long userId, long devId, String phone);

    public byte[] queryPortrait(long userId, long devId, String phone);

    /**
     * 修改和某设备有关分享的备注
     * @param userId
     * @param devId
     * @param owner_remark
     * @return
     */
    public int updateSharedRemark(long userId, long devId, String owner_remark);

    /**
     * 查找此用户分享出的所有设备
     * @param userId
     * @return
     */
    public List<DevShareBean> query(long userId);

    public int isExist(long userId, long devId, String owner_phone);
    /**
     * 给reserve为0的相关数据赋值
     * @param userId
     * @param valueInt
     * @return
     */
    public int updateAllReserve(long userId, int valueInt);

    /**
     * @param userId
     * @param dev_id
     * @param phone
     * @param idx_reserve_remark
     * @return
     */
    public int updateReserve(long userId, Long dev_id, String phone, int idx_reserve_remark);

    /**
     * @param userId
     * @param phone
     * @param devId
     * @return
     */
    public int updatePortraitPath(long userId, String phone, String devId);
    /**
     * 获得预留字段为0的ID
     * @param userId
     * @return
     */
    public Cursor getPathReserve0(long userId);
}
