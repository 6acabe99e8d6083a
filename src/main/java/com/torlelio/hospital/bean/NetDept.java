package com.torlelio.hospital.bean;

import com.torlelio.hospital.tools.Tools;

/**
 * Network form of a department. buildColunm and buildValues give the two halves of a
 * "REPLACE INTO DeptRelation (...) SELECT ... UNION ALL SELECT ..." batch (UpdateUserInfo.buildSqldept).
 */
public class NetDept {
	private String deptId;
	private String deptName;
	private String deptBrief;
	private String parentId;
	private String orgId;
	private String orderId;
	private String deptUserCnt;
	private String state; // stored as isDel, like NetOrg.state
	private String updateTime;

	public static String buildColunm() {
		// Same column list as the address-book batch in UpdateUserInfo.appendSql.
		return "REPLACE INTO DeptRelation (deptid , deptName  , deptBrief , parentid  , orgId   , orderid , deptUserCnt , isDel , updateTime )";
	}

	/**
	 * For example: " SELECT '7' , 'Surgery' , '' , '1' , '3' , 2 , 15 , 0 , 't'".
	 */
	public String buildValues() {
		// Values in the order of buildColunm: text quoted and escaped, numbers bare.
		StringBuffer buffer = new StringBuffer();
		// The leading space lets rows be joined directly after " UNION ALL".
		buffer.append(" SELECT ").append("'" + Tools.sqliteEscape(deptId) + "' , ")
				.append("'" + Tools.sqliteEscape(deptName) + "' , ")
				.append("'" + Tools.sqliteEscape(deptBrief) + "' , ")
				.append("'" + Tools.sqliteEscape(parentId) + "' , ")
				.append("'" + Tools.sqliteEscape(orgId) + "' , ")
				.append(Tools.parseInt(orderId) + " , ")
				.append(Tools.parseInt(deptUserCnt) + " , ")
				.append(Tools.parseInt(state) + " , ")
				.append("'" + Tools.sqliteEscape(updateTime) + "'");
		return buffer.toString();
	}
}
