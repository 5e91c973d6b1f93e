/*
 * Holds one piece of equipment as a name and serial number. The column-name constants match the
 * EquipName and serialNum columns of the localequipment table.
 */
package com.veldelia.android.entity;

public class LocalEquipment extends Entity {
	
	public static final String COL_EQUIPNAME="EquipName";
	public static final String COL_SERIALNUM="serialNum";
	private String EquipName;
	private String serialNum;
	

	public LocalEquipment(){
		
	}
	
	public LocalEquipment(String mEquipName,String mSerialNum){
		super();
		this.EquipName=mEquipName;
		this.serialNum=mSerialNum;	
	}
		 
	public String getEquipName(){
		return EquipName;
	}
	public void setEquipName(String mEquipName){
		this.EquipName=mEquipName;
	}
	
	public String getSerialNum(){
		return serialNum;
	}	
	public void setSerialNum(String mSerialNum){
		this.serialNum=mSerialNum;
	}
	

}
