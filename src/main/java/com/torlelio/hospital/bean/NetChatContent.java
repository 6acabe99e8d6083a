package com.torlelio.hospital.bean;

/** Reply of a sent chat message. msgContent and msgRemark stay as Gson gives them (text, or a map for cards, pictures and voice). */
public class NetChatContent {
	private String chatLogId;
	private String contentType;
	/**
	 * Check instanceof before casting, since this field holds either text or a map.
	 */
	private Object msgContent;
	private Object msgRemark;
	private String insertTime;

	public String getChatLogId() {
		return chatLogId;
	}

	public String getContentType() {
		return contentType;
	}

	public Object getMsgContent() {
		return msgContent;
	}

	public Object getMsgRemark() {
		return msgRemark;
	}

	public String getInsertTime() {
		return insertTime;
	}
}
