/*
 * Maps rows of UserIMRelation, which pair a user id with a client id, and builds a "REPLACE INTO
 * ... SELECT ..." statement from them. buildColunm and buildValues are concatenated in that order
 * to form one statement.
 */
package com.torlelio.hospital.db;

import com.torlelio.hospital.tools.Tools;

import net.tsz.afinal.annotation.sqlite.Property;
import net.tsz.afinal.annotation.sqlite.Table;

@Table(name = "UserIMRelation")
public class UserIMRelation {

	@Property(column = "id", defaultValue = "")
	private int id;// 内部id
	@Property(column = "userId", defaultValue = "")
	private String userId;// 用户id
	@Property(column = "clientId", defaultValue = "")
	private String clientId;// 客户端id

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	/**
	 * SQLite REPLACE INTO deletes any existing row that clashes with the new one on a unique
	 * constraint and then inserts the new row. Which columns count as unique is set by the table
	 * definition.
	 */
	public static String buildColunm() {
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("REPLACE INTO UserIMRelation (")
				.append("userId , ")
				.append("clientId ) ");
		return strBuf.toString();
	}

	/**
	 * Writes userId and then clientId, each escaped and quoted, to match the column order in
	 * buildColunm.
	 */
	public String buildValues() {
		StringBuffer strBuf = new StringBuffer();
		strBuf.append(" SELECT ")
				.append("'" + Tools.sqliteEscape(userId) + "' , ")
				.append("'" + Tools.sqliteEscape(clientId) + "'");
		return strBuf.toString();
	}
	
	
}
