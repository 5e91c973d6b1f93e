/*
 * Stores and reads device binding rows in the t_devicelist table of the database the helper opens.
 * The constructor fetches one writable handle, and every method reuses it; only the no-argument
 * deleteAll reopens it if it has been closed. Readers map cursor columns by position into
 * DeviceListInfoBean objects, or pull single values such as devId or macAddr. Writers insert a
 * bean, delete by user, device or MAC, and update location, alarm sound or sharing. Several
 * lookups relate devices through a shared macAddr, which a subquery resolves from a devId.
 */
package com.veldelia.android.database.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.veldelia.android.database.bean.DeviceListInfoBean;
import com.veldelia.android.database.dao.VeldeliaDBHelper;
import com.veldelia.android.database.dao.interfaces.IDeviceInfoDao;

import java.util.ArrayList;
import java.util.List;

public class DeviceInfoDaoImpl implements IDeviceInfoDao{
	
	/**
	 * The writable handle shared by every method, obtained once in the constructor.
	 */
	private SQLiteDatabase db;
	/**
	 * Kept so that deleteAll() can get a writable database again if the shared handle was closed.
	 */
	private VeldeliaDBHelper dbHelper;
	
	public DeviceInfoDaoImpl(VeldeliaDBHelper dbHelper){
		this.dbHelper = dbHelper;
		db = dbHelper.getWritableDatabase();
	}

	/* 根据用户id查询用户下所有设备信息
	 * @see com.veldelia.android.database.dao.interfaces.IDeviceInfoDao#queryAll(java.lang.String)
	 */
	@Override
	public List<DeviceListInfoBean> queryAll(String userId) {
		// Stays null when the user has no rows, so callers get null rather than an empty list.
		List<DeviceListInfoBean> list = null;
		// The cursor getters below read by position, from index 0 for _id to index 10 for imei;
		// reordering this array means changing every index below.
		String[] columns = {"_id", "userId", "devId", "devType", "location", "online", "macAddr", "isSound", "isShared", 
				"userName", "imei"};
		String[] args = {String.valueOf(userId)};
		// SQLite column names are case-insensitive, so userid here matches the userId column.
		Cursor cursor = db.query("t_devicelist", columns, "userid = ?", args, null, null, null);
		if (cursor.getCount() > 0) {
			list = new ArrayList<DeviceListInfoBean>();
			while(cursor.moveToNext()) {
				DeviceListInfoBean bean = new DeviceListInfoBean();
				bean.setId(cursor.getInt(0));
				bean.setUserId(cursor.getString(1));
				bean.setDevId(cursor.getString(2));
				bean.setDevType(cursor.getString(3));
				bean.setLocation(cursor.getString(4));
				bean.setIsOnline(cursor.getInt(5));
				bean.setMacAddr(cursor.getString(6));
				bean.setIsSound(cursor.getString(7));
				bean.setShared(cursor.getInt(8));
				bean.setUserName(cursor.getString(9));
				bean.setImei(cursor.getString(10));
				list.add(bean);
			}
		} 
		cursor.close();
		return list;
	}
	
	/* 根据用户id和设备id查询某个设备的信息（只取第一条记录）
	 * @see com.veldelia.android.database.dao.interfaces.IDeviceInfoDao#query(java.lang.String, java.lang.String)
	 */
	@Override
	public DeviceListInfoBean query(String userId, String devId){
		DeviceListInfoBean bean = null;
		String[] columns = {"_id", "userId", "devId", "devType", "location", "online", "macAddr", "isSound", "isShared", 
				"userName", "imei"};
		Cursor cursor = db.query("t_devicelist", columns, "userid = ? and devId = ? ", new String[]{userId, devId}, null, null, null);
		if (cursor.getCount() > 0) {
			// Only the first matching row is read; any further rows for the same user and device
			// are ignored.
			if(cursor.moveToNext()) {
				bean = new DeviceListInfoBean();
				bean.setId(cursor.getInt(0));
				bean.setUserId(cursor.getString(1));
				bean.setDevId(cursor.getString(2));
				bean.setDevType(cursor.getString(3));
				bean.setLocation(cursor.getString(4));
				bean.setIsOnline(cursor.getInt(5));
				bean.setMacAddr(cursor.getString(6));
				bean.setIsSound(cursor.getString(7));
				bean.setShared(cursor.getInt(8));
				bean.setUserName(cursor.getString(9));
				bean.setImei(cursor.getString(10));
			}
		} 
		cursor.close();
		return bean;
	}

	/**
	 * 插入一条绑定记录
	 * 
	 * @param deviceListInfoBean
	 * @return
	 */
	@Override
	public boolean insert(DeviceListInfoBean deviceListInfoBean) {
		// 7 is only the initial capacity; the map grows to hold the eleven keys put below,
		// including rank, which none of the bean mapping in this class reads back.
		ContentValues initialValues = new ContentValues(7);
		initialValues.put("userId", deviceListInfoBean.getUserId());
		initialValues.put("devId", deviceListInfoBean.getDevId());
		initialValues.put("devType", deviceListInfoBean.getDevType());
		initialValues.put("location", deviceListInfoBean.getLocation());
		initialValues.put("online", deviceListInfoBean.getIsOnline());
		initialValues.put("macAddr", deviceListInfoBean.getMacAddr());
		initialValues.put("rank", deviceListInfoBean.getRank());
		initialValues.put("isSound", deviceListInfoBean.getIsSound());
		initialValues.put("isShared", deviceListInfoBean.isShared());
		initialValues.put("userName", deviceListInfoBean.getUserName());
		initialValues.put("imei", deviceListInfoBean.getImei());
		long insert = db.insert("t_devicelist", null, initialValues);
		boolean flag = false;
		// SQLiteDatabase.insert returns -1 on failure and otherwise the new row id, so any real
		// row id yields true.
		flag = insert!=-1L;
		return flag;
	}

	/**
	 * 删除一条绑定记录
	 * 
	 * @param uid
	 * @param devId
	 * @param macAddr
	 * @return
	 */
	@Override
	public int delete(String uid, String devId, String macAddr) {
		int delete = 0;
		String whereClause = " userId = ? and devId = ? and macAddr = ? ";
		String[] whereArgs = {uid, devId, macAddr};
		// Returns the number of rows removed; all three values must match, so a row with the same
		// user and device but another macAddr is kept.
		delete = db.delete("t_devicelist", whereClause, whereArgs);
		return delete;
	}

	/**
	 * 删除用户的所有绑定记录
	 * 
	 * @param id
	 * @return
	 */
	@Override
	public int deleteAll(String id) {
		int delete = 0;
		String whereClause = "userId = ?";
		String[] whereArgs = {id};
		delete = db.delete("t_devicelist", whereClause, whereArgs);
		return delete;
	}

	@Override
	public void deleteAll() {
		// This re-obtains the writable database when the shared handle was closed, before running
		// the raw delete.
		if(!db.isOpen()){
			db = dbHelper.getWritableDatabase();
		}
		// Removes the rows of every user, not just those of one.
		String sql = "delete from t_devicelist";
		db.execSQL(sql);
	}

	/**
	 * 删除已经存在在数据库中的设备
	 * 
	 * @param userId
	 * @param devId
	 * @return
	 */
	@Override
	public int deleteAlreadyExist(String userId, String devId) {
		int delete = 0;
		// The lookup only decides whether to delete; the delete then removes every row for this
		// user and device, not just the one query returned, and 0 is returned when none exist.
		DeviceListInfoBean deviceInfo = query(userId, devId);
		if(deviceInfo!=null){
			String whereClause = " userId = ? and devId = ? ";
			String[] whereArgs = {deviceInfo.getUserId(), deviceInfo.getDevId()};	
			delete = db.delete("t_devicelist", whereClause, whereArgs);
		}
		return delete;
	}

	/**
	 * 根据设备id，删除已经存在在数据库中的设备
	 * 
	 * @param devId
	 * @return
	 */
	@Override
	public int deleteExistDevice(String devId) {
		int delete = 0;
		String whereClause = " devId = ? ";
		String[] whereArgs = {devId};	
		// Matches devId across all users.
		delete = db.delete("t_devicelist", whereClause, whereArgs);
		return delete;
	}

	/**
	 * 获取某用户下的所有设备的devId
	 * 
	 * @param userId
	 * @return
	 */
	@Override
	public List<String> getDevIds(String userId) {
		// Null, not an empty list, when the user has no devices.
		List<String> devIds = null;
		String[] columns = {"_id", "userId", "devId", "devType", "location", "online", "macAddr"};
		String[] args = {String.valueOf(userId)};
		Cursor cursor = db.query("t_devicelist", columns, "userid = ?", args, null, null, null);
		if (cursor.getCount() > 0) {
			devIds = new ArrayList<String>();
			while(cursor.moveToNext()) {
				// Index 2 is devId in the columns array above.
				String devId = cursor.getString(2);
				devIds.add(devId);
			}
		} 
		cursor.close();
		return devIds;
	}

	/**
	 * 根据devId查找同一macAddr下的其他设备id
	 * 
	 * @param devId
	 * @return
	 */
	@Override
	public List<String> getSecondIdByDevId(String devId) {
		// Unlike the list queries above, this always returns a list, which is empty when nothing
		// matches.
		List<String> secondList = new ArrayList<String>();
		// For a devId whose row has macAddr M, this returns the devIds of all other rows with
		// macAddr M, across users. If devId is unknown, the subquery yields NULL and the equality
		// matches nothing. If devId has several rows, SQLite's scalar subquery takes the first one
		// it returns.
		Cursor cursor = db.rawQuery("select devId from t_devicelist where devId != ? and macAddr = (select macAddr from t_devicelist where devId = ?)", 
				new String[]{devId, devId});
		if(cursor.getCount() > 0){
			while(cursor.moveToNext()){
				secondList.add(cursor.getString(0));
			}
		}
		cursor.close();
		return secondList;
	}

	/**
	 * 根据devId查找同一macAddr下rank为1的设备id，没有则返回null
	 * 
	 * @param devId
	 * @return
	 */
	@Override
	public String getRFIdById(String devId) {
		String id = null;
		// Picks the device with rank 1 among those sharing the MAC of devId; the given devId
		// itself is returned if its own rank is 1.
		Cursor cursor = db.rawQuery("select devId from t_devicelist where rank = 1 and macAddr = (select macAddr from t_devicelist where devId = ?)", 
				new String[]{devId});
		if(cursor.getCount() > 0){
			id = new String();
			// If several rows match, the loop leaves id holding the last one; id is null only when
			// no row matches.
			while(cursor.moveToNext()){
				id = cursor.getString(0);
			}
		}
		cursor.close();
		return id;
	}

	/**
	 * 根据devId获取关联的mac
	 * 
	 * @param devId
	 * @return
	 */
	@Override
	public String getMacByDevID(String devId) {
		// Starts as a non-null empty string, which callers get when devId has no row; with several
		// rows the last macAddr wins.
		String macAddr = new String();
		Cursor cursor = db.rawQuery("select macAddr from t_devicelist where devId = ?", 
				new String[]{devId});
		if(cursor.getCount() > 0){
			while(cursor.moveToNext()){
				macAddr = cursor.getString(0);
			}
		}
		cursor.close();
		return macAddr;
	}

	/**
	 * 把设备的报警属性设为打开
	 * 
	 * @param devId
	 * @return
	 */
	@Override
	public int alarmOn(String devId) {
		int update = 0;
		ContentValues values = new ContentValues();
		// Sets the flag on every row with this devId, whatever the user; alarmOff writes NO, and
		// alarmDevice filters on these same literal values.
		values.put("isSound", "YES");
		String whereClause = "devId = ?";
		String[] whereArgs = {devId};
		update = db.update("t_devicelist", values, whereClause, whereArgs);
		return update;
	}
	/**
	 * 修改设备的location
	 * 
	 * @param userId
	 * @param location
	 * @param devId
	 * @return
	 */
	@Override
	public int updateLocation(long userId, String location, String devId) {
		int update = 0;
		ContentValues values = new ContentValues();
		values.put("location", location);
		String whereClause = "userId = ? and devId = ? ";
		// The long userId is bound as its decimal text, so 42 becomes "42" in the where arguments.
		String[] whereArgs = {String.valueOf(userId), devId};
		update = db.update("t_devicelist", values, whereClause, whereArgs);
		return update;
	}


	@Override
	public int update(DeviceListInfoBean deviceListInfoBean) {
		// 未实现，始终返回0
		
		return 0;
	}

	/**
	 * 把设备的报警属性设为关闭
	 * 
	 * @param devId
	 * @return
	 */
	@Override
	public int alarmOff(String devId) {
		int update = 0;
		ContentValues values = new ContentValues();
		values.put("isSound", "NO");
		String whereClause = "devId = ?";
		String[] whereArgs = {devId};
		update = db.update("t_devicelist", values, whereClause, whereArgs);
		return update;
	}

	/**
	 * 获取用户设备下报警状态为参数值的设备
	 * 
	 * @param sound
	 * @return
	 */
	@Override
	public List<DeviceListInfoBean> alarmDevice(String sound) {
		List<DeviceListInfoBean> list = null;
		// Reads only the first eight columns, so isShared, userName and imei are never set on
		// these beans; rows of all users are returned.
		String[] columns = {"_id", "userId", "devId", "devType", "location", "online", "macAddr", "isSound"};
		String[] args = {sound};
		// As in queryAll, the list stays null when no row has this isSound value.
		Cursor cursor = db.query("t_devicelist", columns, "isSound = ?", args, null, null, null);
		if(cursor.getCount() > 0){
			list = new ArrayList<DeviceListInfoBean>();
			while(cursor.moveToNext()){
				DeviceListInfoBean bean = new DeviceListInfoBean();
				bean.setId(cursor.getInt(0));
				bean.setUserId(cursor.getString(1));
				bean.setDevId(cursor.getString(2));
				bean.setDevType(cursor.getString(3));
				bean.setLocation(cursor.getString(4));
				bean.setIsOnline(cursor.getInt(5));
				bean.setMacAddr(cursor.getString(6));
				bean.setIsSound(cursor.getString(7));
				list.add(bean);
			}
		}
		cursor.close();
		return list;
	}
	
	/**
	 * 修改设备是否属于共享的属性
	 * 
	 * @param userId
	 * @param devId
	 * @param isShared
	 * @return
	 */
	@Override
	public boolean updateIsShared(long userId, String devId, int isShared) {
		boolean flag = false;
		int update = 0;
		ContentValues values = new ContentValues();
		values.put("isShared", isShared);
		String whereClause = "userId = ? and devId = ? ";
		String[] whereArgs = {String.valueOf(userId), devId};
		update = db.update("t_devicelist", values, whereClause, whereArgs);
		// True when at least one row changed; false also when no row matches this user and device.
		if(update > 0){//更新成功
			flag = true;
		}
		return flag;
	}
	
}
