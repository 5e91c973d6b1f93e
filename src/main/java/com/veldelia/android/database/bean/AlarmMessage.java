/*
 * Holds one alarm-message row. The full constructor sets the user, device, text, time and
 * direction fields; id, dataValue and recvTime are set only through setters. userid, devid,
 * isComing and readed have no setters, so they can only be set in the constructor.
 */
package com.veldelia.android.database.bean;

/**
 * 报警消息（_alarmsg）中的一行
 */
public class AlarmMessage {
	private int id;
	private long userid;
	private String devid;
	private String dataValue;
	private String note;
	private String message;
	private String timeSamp;
	private String recvTime;
	private boolean isComing;
	/**
	 * Read status; the no-argument constructor leaves it false.
	 */
	private boolean readed;

	/**
	 * All fields keep their defaults: 0, null and false.
	 */
	public AlarmMessage() {
	}

	/**
	 * The parameters run note, timeSamp, message, which differs from the field order, so arguments
	 * are easy to swap.
	 */
	public AlarmMessage(long userid, String devId, String note, String timeSamp, String message, boolean isComing,
			boolean readed) {
		this.userid = userid;
		this.devid = devId;
		this.note = note;
		this.timeSamp = timeSamp;
		this.message = message;
		this.isComing = isComing;
		this.readed = readed;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getUserid() {
		return userid;
	}

	public String getDevid() {
		return devid;
	}

	public String getDataValue() {
		return dataValue;
	}

	public void setDataValue(String dataValue) {
		this.dataValue = dataValue;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getTimeSamp() {
		return timeSamp;
	}

	public void setTimeSamp(String timeSamp) {
		this.timeSamp = timeSamp;
	}

	public String getRecvTime() {
		return recvTime;
	}

	public void setRecvTime(String recvTime) {
		this.recvTime = recvTime;
	}

	public boolean isComing() {
		return isComing;
	}

	public boolean isReaded() {
		return readed;
	}
}
