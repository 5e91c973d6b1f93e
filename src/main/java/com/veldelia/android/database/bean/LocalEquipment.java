/*
 * Mutable bean for one row of the localequipment table, holding an equipment name and serial
 * number; the two constants spell the matching column names, and the two-argument constructor
 * fills both fields at once.
 */
package com.veldelia.android.database.bean;

/**
 * 本地设备
 * 
 */
public class LocalEquipment extends Entity{
	//数据库字段 localequipment
	private String EquipName; //设备名称
	private String serialNum; //序列号
	public static final String COL_EQUIPNAME = "EquipName";
	public static final String COL_SERIALNUM = "serialNum";

	public LocalEquipment() {		
	}
	public LocalEquipment(String EquipName,String serialNum) {	
		this.EquipName=EquipName;
		this.serialNum=serialNum;
	}
	
	public String getEquipName() {
		return EquipName;
	}
	public void setEquipName(String equipName) {
		EquipName = equipName;
	}
	public String getSerialNum() {
		return serialNum;
	}
	public void setSerialNum(String serialNum) {
		this.serialNum = serialNum;
	}
	
}
