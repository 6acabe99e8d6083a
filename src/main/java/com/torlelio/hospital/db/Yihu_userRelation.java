package com.torlelio.hospital.db;

import com.torlelio.hospital.tools.Tools;

import net.tsz.afinal.annotation.sqlite.Property;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * A friend (userId) of the user masterUid; isDel 0 marks a removed friend.
 */
@Table(name = "Yihu_userRelation")
public class Yihu_userRelation {
	@Property(column = "id", defaultValue = "")
	private int id;// 内部id
	@Property(column = "userId", defaultValue = "")
	private String userId;// 好友id
	@Property(column = "masterUid", defaultValue = "")
	private String masterUid;// 本人id
	/**
	 * Defaults to 1, a kept friend; 0 marks a removed one.
	 */
	@Property(column = "isDel", defaultValue = "1")
	private int isDel;// 0 删除
	/**
	 * updateTime is written as text in the same single quotes as the ids.
	 */
	@Property(column = "updateTime", defaultValue = "1900-01-01 00:00:00.000")
	private String updateTime;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setMasterUid(String masterUid) {
		this.masterUid = masterUid;
	}

	public void setIsDel(int isDel) {
		this.isDel = isDel;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	/**
	 * Column part of the statement; the SELECT rows of buildValues follow it.
	 */
	public String buildColunm() {
		// REPLACE INTO keeps one row per pair through the unique index unique_friend (userId, masterUid).
		return "REPLACE INTO Yihu_userRelation (userId , masterUid , isDel , updateTime ) ";
	}

	/** Starts and ends with a space: UpdateUserInfo joins the rows with a bare "UNION ALL". */
	public String buildValues() {
		// isDel goes in as a bare number; the three text fields are escaped and quoted.
		return " SELECT '" + Tools.sqliteEscape(userId) + "' , '" + Tools.sqliteEscape(masterUid) + "' , "
				+ isDel + " , '" + Tools.sqliteEscape(updateTime) + "' ";
	}
}
