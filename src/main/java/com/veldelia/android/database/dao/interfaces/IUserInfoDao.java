package com.veldelia.android.database.dao.interfaces;

import com.veldelia.android.database.bean.UserInfo;

public interface IUserInfoDao {
	
   /**
     * 更新头像
     * @param userid
     * @param bImageByte
     * @return
     */
    public int insertPortrait(long userid, byte[] bImageByte);

    /**
     * 获取头像
     * @param userid
     * @return
     */
    public byte[] getPortrait(long userid);
    /**
     * 删除头像
     * @param userId
     * @return
     */
    public int deletePortrait(long userId);


    /**
     * 插入用户信息
     * 
     * @param userInfo
     * @return insert flag
     */
    public int insertUserInfo(UserInfo userInfo);

    /**
     * 判断用户是否存在
     * 
     * @param userId
     * @return isUserExist
     */
    public int isUserExist(long userId);

    /**
     * 更新用户信息的单个字段
     * @param userId
     * @param key
     * @param value
     * @param type
     * @return
     */
    public int updateSingle(long userId, String key, String value, String type);

    /**
     * 获取用户的birthday，gender，phoneNum
     * 
     * @param userId
     * @return userInfo
     */
    public UserInfo query(long userId);

    /**
     * 更新本地用户信息
     * @param userInfo
     * @return
     */
    public int updateFromWeb(UserInfo userInfo);
    
}
