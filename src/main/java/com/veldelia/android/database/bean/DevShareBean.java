/*
 * Carries one device-share record as a mutable bean. It holds the sharing user, the account shared
 * with, that person's name, acceptance time, remark, portrait bytes and path, and flags for
 * keeping the record and for child or parent phones. The string constants spell the column names
 * of the t_deviceshare table created in VeldeliaDBHelper, with _id standing for the id field.
 */
package com.veldelia.android.database.bean;

/***
 * 分享某一个设备恩栓消息
 * 
 */
public class DevShareBean {
	private int id;
	private long userId;// 用户ID
	private long sharedId;// 用户间被分享的帐号
	private String sharedName;// 被分享人的姓名
	private String sharedTime;// 被分享人接受时间
	private String sharedRemark;// 分享信息的备注
	/**
	 * Raw image bytes matching the table's blob column; the getter and setter pass the same array
	 * reference, so later changes to the array show through both sides.
	 */
	private byte[] sharedPortrait;// 被分享人头像
	/**
	 * Stored under the column named sharedPortraitPath, not sharedPath.
	 */
	private String sharedPath;// 头像路径
	/**
	 * Held as a String, although the table column is an integer that defaults to 1.
	 */
	private String isReserve;// 是否保留, 0：删除；1：保留
	private int isChild;// 是否是孩子手机
	private int isParent;// 是否是父母手机

	/**
	 * The table's autoincrement primary key is named _id, not id.
	 */
	public static final String ID = "_id";
	public static final String USERID = "userId";// 用户ID
	public static final String SHAREDID = "sharedId";// 用户间被分享的帐号
	public static final String SHAREDNAME = "sharedName";// 被分享人的姓名
	public static final String SHAREDTIME = "sharedTime";// 被分享人接受时间
	public static final String SHAREDREMARK = "sharedRemark";// 分享信息的备注
	public static final String SHAREDPORTRAIT = "sharedPortrait";// 被分享人头像
	public static final String SHAREDPORTRAITPATH = "sharedPortraitPath";// 头像路径
	public static final String ISRESERVE = "isReserve";// 是否保留, 0：删除；1：保留
	public static final String ISCHILD = "isChild";// 是否是孩子手机
	public static final String ISPARENT = "isParent";// 是否是父母手机

	public DevShareBean() {

	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getSharedId() {
		return sharedId;
	}

	public void setSharedId(long sharedId) {
		this.sharedId = sharedId;
	}

	public String getSharedName() {
		return sharedName;
	}

	public void setSharedName(String sharedName) {
		this.sharedName = sharedName;
	}

	public String getSharedTime() {
		return sharedTime;
	}

	public void setSharedTime(String sharedTime) {
		this.sharedTime = sharedTime;
	}

	public String getSharedRemark() {
		return sharedRemark;
	}

	public void setSharedRemark(String sharedRemark) {
		this.sharedRemark = sharedRemark;
	}

	public byte[] getSharedPortrait() {
		return sharedPortrait;
	}

	public void setSharedPortrait(byte[] sharedPortrait) {
		this.sharedPortrait = sharedPortrait;
	}

	public String getSharedPath() {
		return sharedPath;
	}

	public void setSharedPath(String sharedPath) {
		this.sharedPath = sharedPath;
	}

	public String getIsReserve() {
		return isReserve;
	}

	public void setIsReserve(String isReserve) {
		this.isReserve = isReserve;
	}

	public int getIsChild() {
		return isChild;
	}

	public void setIsChild(int isChild) {
		this.isChild = isChild;
	}

	public int getIsParent() {
		return isParent;
	}

	public void setIsParent(int isParent) {
		this.isParent = isParent;
	}

}
