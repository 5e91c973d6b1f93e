/*
 * Mutable holder for one user-info row, built either empty or from id, name, password and phone,
 * with the remaining fields set afterwards through setters.
 */
package com.veldelia.android.database.bean;

/**
 * 用户信息（userinfo）中的一行
 */
public class UserInfo {
	private long userId;
	private String userName;
	/**
	 * Holds whatever password string the caller passes in; nothing in this class transforms it.
	 */
	private String password;
	private String phoneNum;
	private int gender;
	private String birthday;
	private String token;

	public UserInfo() {
	}

	/**
	 * Leaves gender at 0 and birthday and token at null until their setters are called.
	 */
	public UserInfo(long userId, String userName, String password, String phoneNum) {
		this.userId = userId;
		this.userName = userName;
		this.password = password;
		this.phoneNum = phoneNum;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
