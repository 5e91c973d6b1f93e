/*
 * Mutable holder for one association row linking a numeric user id to a device id string; its
 * fields are read and written only through the getter and setter pairs.
 */
package com.veldelia.android.database.bean;

/**
 * 关联设备（t_associationdevice）中的一行
 */
public class AssociationDeviceBean {
	private int sId;
	private long userId;
	private String devId;

	public AssociationDeviceBean() {
	}

	public int getsId() {
		return sId;
	}

	public void setsId(int sId) {
		this.sId = sId;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getDevId() {
		return devId;
	}

	public void setDevId(String devId) {
		this.devId = devId;
	}
}
