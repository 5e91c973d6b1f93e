/*
 * Mutable holder for a nearby device's name, telephone, address and detail text, each read and
 * written through its matching getter and setter.
 */
package com.veldelia.android.locate_intent.bean;

/**
 * 附近设备的详细信息，显示在地图的信息窗口中
 */
public class DeviceInfoBean {
	private String name;
	private String telephone;
	private String address;
	private String info_detail;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getInfo_detail() {
		return info_detail;
	}

	public void setInfo_detail(String info_detail) {
		this.info_detail = info_detail;
	}
}
