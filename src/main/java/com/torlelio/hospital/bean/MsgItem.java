package com.torlelio.hospital.bean;

import net.tsz.afinal.annotation.sqlite.Property;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * One row of the conversation list (table MSG_New, written by MsgProvider's SQL and read by
 * MsgItemUtil). Every column is text, the unread count num included.
 */
@Table(name = "MSG_New")
public class MsgItem {
	/**
	 * An int, while every other field is a String.
	 */
	@Property(column = "id", defaultValue = "")
	private int id;// 内部id
	@Property(column = "objid", defaultValue = "")
	private String objid;// 会话对象ID：用户、群、机构
	@Property(column = "objtitle", defaultValue = "")
	private String objtitle;// 会话标题
	/**
	 * Text; it must be parsed before counting. The default "0" gives a new row no unread messages.
	 */
	@Property(column = "num", defaultValue = "0")
	private String num;// 未读数，-1 不计
	@Property(column = "content", defaultValue = "")
	private String content;// 最后一条内容
	@Property(column = "insertTime", defaultValue = "")
	private String insertTime;// 最后消息时间
	@Property(column = "type", defaultValue = "")
	private String type;// 消息类型(operCode)
	@Property(column = "uri", defaultValue = "")
	private String uri;// 头像或链接
	@Property(column = "sex", defaultValue = "")
	private String sex;
	@Property(column = "msgItemType", defaultValue = "")
	private String msgItemType;// 99 系统消息
	@Property(column = "msgType", defaultValue = "")
	private String msgType;// 内容类型：1 语音，2 图片，4 名片
	@Property(column = "relationid", defaultValue = "")
	private String relationid;// 当前用户ID
	@Property(column = "mark", defaultValue = "")
	private String mark;// 附加数据(JSON)
	@Property(column = "sourceName", defaultValue = "")
	private String sourceName;// 发送者姓名

	public String getObjid() {
		return objid;
	}

	public String getObjtitle() {
		return objtitle;
	}

	/**
	 * Only objtitle, num and uri have setters; the other fields get their values only from the
	 * table row.
	 */
	public void setObjtitle(String objtitle) {
		this.objtitle = objtitle;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getContent() {
		return content;
	}

	public String getInsertTime() {
		return insertTime;
	}

	public String getType() {
		return type;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getMsgType() {
		return msgType;
	}

	public String getMark() {
		return mark;
	}

	public String getSourceName() {
		return sourceName;
	}
}
