package com.torlelio.hospital.db;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.tsz.afinal.annotation.sqlite.Property;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * A push as JPush_MyReceiver received it: its id and its extra (the message JSON). state is 0 until
 * IMServerMessage has queued the message, then 1.
 */
@Table(name = "JpushMessage")
public class JpushMessage {
	@Property(column = "id", defaultValue = "")
	private int id;// 内部id
	@Property(column = "messageId", defaultValue = "")
	private String messageId;
	@Property(column = "extra", defaultValue = "")
	private String extra;
	/**
	 * Filled only by setDbTime. Call it before saving.
	 */
	@Property(column = "dbTime", defaultValue = "")
	private String dbTime;// 入库时间
	/**
	 * A saved push stays 0, still pending, until setState(1) is called.
	 */
	@Property(column = "state", defaultValue = "0")
	private int state;

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	/** Stamps the time the push is saved. */
	public void setDbTime() {
		// Zero-padded fields make text order match time order, as in the updateTime columns. The
		// time uses the device's zone. A new SimpleDateFormat is made per call because one
		// instance is not thread-safe.
		dbTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
	}

	public void setState(int state) {
		this.state = state;
	}
}
