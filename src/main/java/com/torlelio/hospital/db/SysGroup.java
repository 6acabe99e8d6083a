/*
 * Describes the group-activity entries stored in the SysMessage table. MsgProvider fills one with
 * content, time and user id, then joins buildInsertColunm with buildInsertValues into an insert;
 * getSysGroupMsg reads the current user's rows back.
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

/**
 * 群组动态
 * 
 */
@Table(name = "SysMessage")
public class SysGroup {
	@Property(column = "id", defaultValue = "")
	private int id;
	@Property(column = "insertTime", defaultValue = "")
	private String insertTime;
	@Property(column = "content", defaultValue = "")
	private String content;
	@Property(column = "relationId", defaultValue = "")
	private String relationId;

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

	/**
	 * 建表字段名字
	 * 
	 * @return
	 */
	public static String buildInsertColunm() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("insert into SysMessage(").append("insertTime , ")
				.append("content , ").append("relationId)  ");
		return buffer.toString();
	}

	/**
	 * 建表字段对应的内容
	 * 
	 * @return
	 */
	public String buildInsertValues() {
		StringBuffer buffer = new StringBuffer();
		// Values follow the column order of buildInsertColunm: time, content, then user id.
		buffer.append(" SELECT ")
				.append("'" + Tools.sqliteEscape(insertTime) + "' , ")
				.append("'" + Tools.sqliteEscape(content) + "' , ")
				.append("'" + Tools.sqliteEscape(relationId) + "'");
		return buffer.toString();
	}

	/**
	 * 查询当前用户的群组动态，按时间倒序
	 * 
	 * @param context
	 * @return
	 */
	public static List<SysGroup> getSysGroupMsg(Context context) {
		ArrayList<SysGroup> list = new ArrayList<SysGroup>();
		// Casts the application context to AppContext to reach its FinalDb, which maps each result
		// row onto SysGroup fields.
		AppContext appContext = (AppContext) context.getApplicationContext();
		String relationId = AppConfig.getUserId();
		// Without a user id no query runs and an empty list is returned.
		if (!TextUtils.isEmpty(relationId)) {
			String sql = "select * from SysMessage " + " where "
					+ "relationID = '" + Tools.sqliteEscape(relationId) + "'"
					+ " order by insertTime desc";
			list.addAll(appContext.getFinalDb().findAllBySql(SysGroup.class,
					sql));
		}
		return list;
	}
}
