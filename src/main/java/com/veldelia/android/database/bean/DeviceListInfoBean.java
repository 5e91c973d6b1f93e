/*
 * Mutable holder for one device-list row, filled field by field through setters after the
 * no-argument constructor. Every field has a getter except id, which can be set but not read back
 * here.
 */
package com.veldelia.android.database.bean;

/**
 * 设备列表（t_devicelist）中的一行
 */
public class DeviceListInfoBean {
	private int id;
	/**
	 * The user id is a String here, unlike the long used in the user and association beans.
	 */
	private String userId;
	private String devId;
	private String devType;
	private String location;
	private String macAddr;
	/**
	 * Online state is kept as an int, while the sound flag below is a String, so callers compare
	 * them differently.
	 */
	private int isOnline;
	private String isSound;
	private int shared;
	private String userName;
	private String imei;
	private int rank;

	public DeviceListInfoBean() {
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getDevId() {
		return devId;
	}

	public void setDevId(String devId) {
		this.devId = devId;
	}

	public String getDevType() {
		return devType;
	}

	public void setDevType(String devType) {
		this.devType = devType;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getMacAddr() {
		return macAddr;
	}

	public void setMacAddr(String macAddr) {
		this.macAddr = macAddr;
	}

	public int getIsOnline() {
		return isOnline;
	}

	public void setIsOnline(int isOnline) {
		this.isOnline = isOnline;
	}

	public String getIsSound() {
		return isSound;
	}

	public void setIsSound(String isSound) {
		this.isSound = isSound;
	}

	/**
	 * Returns the stored int despite the boolean-style name, so callers get a number rather than
	 * true or false.
	 */
	public int isShared() {
		return shared;
	}

	public void setShared(int shared) {
		this.shared = shared;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}
}
