/*
 * Write-only holder for one device contact: device id, name and phone can be set, but this class
 * offers no way to read them back.
 */
package com.veldelia.android.database.bean;

/**
 * 设备联系人
 */
public class PersonListInfoBean {
	private String devId;
	private String personName;
	private String personPhone;

	public void setDevId(String devId) {
		this.devId = devId;
	}

	public void setPersonName(String personName) {
		this.personName = personName;
	}

	public void setPersonPhone(String personPhone) {
		this.personPhone = personPhone;
	}
}
