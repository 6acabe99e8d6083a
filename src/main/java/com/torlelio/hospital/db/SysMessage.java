/*
 * Maps rows of the SysMsg table through afinal annotations, builds an "insert into ... SELECT ..."
 * statement from a message's fields, and loads the stored messages whose relationId equals the
 * current user id. The static buildInsertColunm supplies the column half and the instance method
 * buildInsertValues supplies the value half. The caller joins them in that order, and the two
 * lists line up by position. The id column is not part of the insert.
 */
package com.torlelio.hospital.db;

import android.content.Context;
import android.text.TextUtils;

import com.torlelio.hospital.app.AppConfig;
import com.torlelio.hospital.app.AppContext;
import com.torlelio.hospital.tools.Tools;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.sqlite.Property;
import net.tsz.afinal.annotation.sqlite.Table;

@Table(name = "SysMsg")
public class SysMessage {

	@Property(column = "id", defaultValue = "")
	private int id;// 系统消息内部id
	@Property(column = "insertTime", defaultValue = "")
	private String insertTime;// 保存时间
	@Property(column = "content", defaultValue = "")
	private String content;// 内容
	@Property(column = "relationId", defaultValue = "")
	private String relationId;// 关联id
	@Property(column = "photoUri", defaultValue = "")
	private String photoUri;// 图片路径
	@Property(column = "wide", defaultValue = "")
	private String wide;
	@Property(column = "high", defaultValue = "")
	private String high;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getInsertTime() {
		return insertTime;
	}

	public void setInsertTime(String insertTime) {
		this.insertTime = insertTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getRelationId() {
		return relationId;
	}

	public void setRelationId(String relationId) {
		this.relationId = relationId;
	}

	public String getPhotoUri() {
		return photoUri;
	}

	public void setPhotoUri(String photoUri) {
		this.photoUri = photoUri;
	}

	public String getWide() {
		return wide;
	}

	public void setWide(String wide) {
		this.wide = wide;
	}

	public String getHigh() {
		return high;
	}

	public void setHigh(String high) {
		this.high = high;
	}

	/**
	 * Returns the column half of the insert, for example "insert into SysMsg(insertTime , content
	 * , photoUri , wide , high , relationId)  ". A caller appends buildInsertValues() right after
	 * it, and id is never supplied by this statement.
	 */
	public static String buildInsertColunm() {
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("insert into SysMsg(")
				.append("insertTime , ")
				.append("content , ")
				.append("photoUri , ")
				.append("wide , ")
				.append("high , ")
				.append("relationId)  ");
		return strBuf.toString();
	}

	/**
	 * Values come out in the order insertTime, content, photoUri, wide, high, relationId, which
	 * must match buildInsertColunm because SQL pairs columns and values by position. Each field
	 * goes through Tools.sqliteEscape and is wrapped in single quotes, so all six are written as
	 * text literals.
	 */
	public String buildInsertValues() {
		StringBuffer strBuf = new StringBuffer();
		strBuf.append(" SELECT ")
				.append("'" + Tools.sqliteEscape(insertTime) + "' , ")
				.append("'" + Tools.sqliteEscape(content) + "' , ")
				.append("'" + Tools.sqliteEscape(photoUri) + "' , ")
				.append("'" + Tools.sqliteEscape(wide) + "' , ")
				.append("'" + Tools.sqliteEscape(high) + "' , ")
				.append("'" + Tools.sqliteEscape(relationId) + "'");
		return strBuf.toString();
	}

	
	// 系统消息
	public static List<SysMessage> getSysMessage(Context context) {
		// The list starts empty and is returned as is when no user id is set, so callers always
		// get a list and not null.
		List<SysMessage> all = new ArrayList<SysMessage>();
		AppContext appContext = (AppContext) context.getApplicationContext();
		String uId = AppConfig.getUserId();
		// The query runs only for a non-empty user id, so with no user the method returns no
		// messages and makes no database call.
		if (!TextUtils.isEmpty(uId)) {
			String sql = "select * from SysMsg where relationID = '" + uId
					+ "'";
			// findAllBySql maps each matching row back into a SysMessage through the field
			// annotations above.
			List<SysMessage> list = appContext.getFinalDb().findAllBySql(
					SysMessage.class, sql);
			all.addAll(list);
		}

		return all;
	}

}
