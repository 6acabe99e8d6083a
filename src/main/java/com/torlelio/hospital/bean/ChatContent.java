/*
 * Holds one chat message: an id, back_by_who and content_type codes, the content, a source id, an
 * avatar, a time, a sender name, sex and a remark. It also keeps view state: play time, a local
 * file path, whether it is enabled or animating, a direction and a send status. Values come in
 * through the constructor and are changed through setters or directly, since several fields are
 * public.
 */
package com.torlelio.hospital.bean;

import java.io.Serializable;

/**
 * 消息
 */
public class ChatContent implements  Serializable{
	
	private int id;
	private int back_by_who;
	private int content_type;
	private String content;
	private String sourceid;
	private String ic_head;
	private String time;
	/**
	 * Starts empty rather than null, so it can be read before any value is set.
	 */
	public String playTime="";
	/**
	 * A new message starts enabled and not animating, with no local path and direction 0.
	 */
	public boolean isEnable = true;
	public String localPath = null;
	public String fRUserName;
	private String sex;
	private String msgRemark;
	public boolean isPlayAnimation = false;

	public int direction = 0;

	/**
	 * The constructor always overwrites this initial 1 with its sendStatus argument.
	 */
	public int sendStatus = 1;

	public ChatContent(int id, int back_by_who, int content_type,
			String content, String sourceid, String ic_head, String time,String fRUserName,String sex,String msgRemark,int sendStatus) {
		// Sets every private field and sendStatus; playTime, isEnable, localPath, isPlayAnimation
		// and direction keep their initial values.
		this.id = id;
		this.back_by_who = back_by_who;
		this.content_type = content_type;
		this.content = content;
		this.sourceid = sourceid;
		this.ic_head = ic_head;
		this.time =time;
		this.fRUserName = fRUserName;
		this.sex=sex;
		this.msgRemark=msgRemark;
		this.sendStatus = sendStatus;
	}
	
	public int getBack_by_who() {
		return back_by_who;
	}

	public int getContent_type() {
		return content_type;
	}

	public String getContent() {
		return content;
	}

	public String getSourceid() {
		return sourceid;
	}

	public String getIc_head() {
		return ic_head;
	}

	public String getTime() {
		return time;
	}

	public void setIc_head(String ic_head) {
		this.ic_head = ic_head;
	}
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	public String getPlayTime() {
		return playTime;
	}
	public void setPlayTime(String playTime) {
		this.playTime = playTime;
	}

	public boolean isEnable() {
		// This reads the public field, so writing isEnable directly and calling setEnable have the
		// same effect.
		return isEnable;
	}

	public void setEnable(boolean isEnable) {
		this.isEnable = isEnable;
	}


	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public boolean isPlayAnimation() {
		return isPlayAnimation;
	}

	public void setPlayAnimation(boolean isPlayAnimation) {
		this.isPlayAnimation = isPlayAnimation;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	/**
	 * 名字
	 */
	public String getfRUserName() {
		// Returns the public fRUserName field, which callers may also read or write directly.
		return fRUserName;
	}

	public void setfRUserName(String fRUserName) {
		this.fRUserName = fRUserName;
	}

	public int getSendStatus() {
		return sendStatus;
	}

	public void setSendStatus(int sendStatus) {
		this.sendStatus = sendStatus;
	}

	public void setBack_by_who(int back_by_who) {
		this.back_by_who = back_by_who;
	}

	public void setContent_type(int content_type) {
		this.content_type = content_type;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setSourceid(String sourceid) {
		this.sourceid = sourceid;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getMsgRemark() {
		return msgRemark;
	}

	public void setMsgRemark(String msgRemark) {
		this.msgRemark = msgRemark;
	}

	
}
