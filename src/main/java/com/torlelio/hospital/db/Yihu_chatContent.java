/*
 * Maps one chat message to the yihu_chatContent table through afinal annotations: each @Property
 * binds a field to a column and its default, and @Transient keeps the static column names and
 * send-status values out of the table. The Column_* constants let queries name columns without
 * repeating the text. The full constructor sets every column except id and always produces a
 * non-empty autoId; the no-argument constructor leaves all fields unset.
 */
package com.torlelio.hospital.db;

import com.torlelio.hospital.tools.StringUtils;

import net.tsz.afinal.annotation.sqlite.Property;
import net.tsz.afinal.annotation.sqlite.Table;
import net.tsz.afinal.annotation.sqlite.Transient;

/**聊天字段属性说明
 */
@Table(name="yihu_chatContent")
public class Yihu_chatContent {
	
	@Transient
	public static final String Column_id = "id" ;
	@Transient
	public static final String Column_autoId = "autoId" ;
	@Transient
	public static final String Column_sourceid = "sourceid" ;
	@Transient
	public static final String Column_indatetime = "indatetime" ;
	@Transient
	public static final String Column_contentType = "contentType" ; // 获取聊天类型
	@Transient
	public static final String Column_msgContent = "msgContent" ; // 获取聊天内容
	@Transient
	public static final String Column_isSend = "isSend" ; // 发送成功为1
	@Transient
	public static final String Column_msgRemark = "msgRemark" ;
	
	/**
	 * 发信状态  msgStatus
	 */
	@Transient
	public static final String MsgStatus_failure = "-1" ; // 发信失败
	@Transient
	public static final String MsgStatus_sending = "0"; // 0 发信中
	@Transient
	public static final String MsgStatus_success = "1" ; // 1 发信成功
	
	/**
	 * Neither constructor sets id; it stays 0 until setId is called.
	 */
	@Property(column = Column_id, defaultValue = "")
	private int id ;
	
	@Property(column = Column_autoId, defaultValue = "")
	private String autoId ; 
	
	@Property(column = "roomId", defaultValue = "")
	private String roomId ; // 聊天房间号

	/**
	 * A stored -1 means the current user sent the message, as the field comment says.
	 */
	@Property(column = "ownerId", defaultValue = "-1")
	private String ownerId ; // owner表示发送者，自己为-1
	
	@Property(column = "sourceid", defaultValue = "")
	private String sourceId ;  // userId为发送者userId，若owner=-1,则为我的聊天内容，owner非-1，好友的userId
	
	@Property(column = "interactType", defaultValue = "")
	private String interactType ; // 交互类型
	
	@Property(column = Column_contentType, defaultValue = "")
	private String contentType ; // 获取聊天类型
	
	@Property(column = Column_msgContent, defaultValue = "")
	private String msgContent ; // 获取聊天内容
	
	@Property(column = Column_msgRemark, defaultValue = "")
	private String msgRemark ; // 聊天备注
	
	@Property(column = Column_indatetime, defaultValue = "")
	private String indatetime ; // 获取添加时间
	
	/**
	 * Declared column default is 1.
	 */
	@Property(column = "isDel", defaultValue = "1")
	private int isDel ;   // default 为1
	
	/**
	 * Stored as text, the same type as the MsgStatus_* values.
	 */
	@Property(column = Column_isSend, defaultValue = "1")
	private String isSend ; // 发送成功为1
	
	public Yihu_chatContent(String autoId, String roomId, String ownerId, String sourceId, String interactType,
			String contentType, String msgContent, String msgRemark,
			String indatetime, int isDel, String isSend) {
		super();
		// When StringUtils.isEmpty reports autoId as empty, it becomes E followed by
		// System.currentTimeMillis(); otherwise the given value is kept.
		if (StringUtils.isEmpty(autoId)) {
			this.autoId = "E" + System.currentTimeMillis() ;
		}else {
			this.autoId = autoId ;
		}
		
		this.roomId = roomId;
		this.ownerId = ownerId;
		this.sourceId = sourceId;
		this.interactType = interactType;
		this.contentType = contentType;
		this.msgContent = msgContent;
		this.msgRemark = msgRemark;
		this.indatetime = indatetime;
		this.isDel = isDel;
		this.isSend = isSend; // 发送成功为1
	}

	/**
	 * Leaves every field at its Java default: null strings and zero ints.
	 */
	public Yihu_chatContent() {
		super();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAutoId() {
		return autoId;
	}
	
	public void setAutoId(String autoId) {
		this.autoId = autoId;
	}

	public String getRoomId() {
		return roomId;
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public String getSourceId() {
		return sourceId;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	public String getInteractType() {
		return interactType;
	}

	public void setInteractType(String interactType) {
		this.interactType = interactType;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	
	public String getIndatetime() {
		return indatetime;
	}

	public void setIndatetime(String indatetime) {
		this.indatetime = indatetime;
	}

	public int getIsDel() {
		return isDel;
	}

	public void setIsDel(int isDel) {
		this.isDel = isDel;
	}

	
	public String getIsSend() {
		return isSend;
	}

	public void setIsSend(String isSend) {
		this.isSend = isSend;
	}

	public String getMsgRemark() {
		return msgRemark;
	}

	public void setMsgRemark(String msgRemark) {
		this.msgRemark = msgRemark;
	}
	
	
	
}
