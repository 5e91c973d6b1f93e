/*
 * Read-only record of one stored push message whose fields are all set once by the constructor;
 * the read flag is a String rather than a boolean.
 */
package com.veldelia.android.entity;

/**
 * 推送消息（messages 表中的一行）
 */
public class PushMessage extends Entity {
	private long userid;
	private String title;
	private String message;
	private String messagedate;
	private String read;

	public PushMessage(long userid, String title, String message, String messagedate, String read) {
		this.userid = userid;
		this.title = title;
		this.message = message;
		this.messagedate = messagedate;
		this.read = read;
	}

	public long getUserid() {
		return userid;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public String getMessagedate() {
		return messagedate;
	}

	public String getRead() {
		return read;
	}
}
