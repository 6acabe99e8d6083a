package com.torlelio.hospital.db;

import net.tsz.afinal.annotation.sqlite.Property;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * A department of an organisation, for the address book. Rows are written and read only through SQL
 * (UpdateUserInfo, UserInfoProvider, the views of AppContext); the class gives FinalDb the table.
 */
@Table(name = "DeptRelation")
public class DeptRelation {
	@Property(column = "id", defaultValue = "")
	private int id;// 内部id
	@Property(column = "deptid", defaultValue = "")
	private String deptid;// 部门id
	@Property(column = "deptName", defaultValue = "")
	private String deptName;
	@Property(column = "deptBrief", defaultValue = "")
	private String deptBrief;
	@Property(column = "parentid", defaultValue = "")
	private String parentid;// 上级部门id
	@Property(column = "orgId", defaultValue = "")
	private String orgId;
	/**
	 * Defaults to 0, so rows with no order come first in an ascending sort.
	 */
	@Property(column = "orderid", defaultValue = "0")
	private int orderid;// 排序
	@Property(column = "deptUserCnt", defaultValue = "0")
	private int deptUserCnt;// 部门人数
	/**
	 * New rows count as present, because the default is 1 and only 0 marks a deleted department.
	 */
	@Property(column = "isDel", defaultValue = "1")
	private int isDel;// 0 删除
	/**
	 * This default sorts before any real stamp in the yyyy-MM-dd HH:mm:ss.SSS format, so a row
	 * never synced counts as the oldest.
	 */
	@Property(column = "updateTime", defaultValue = "1900-01-01 00:00:00.000")
	private String updateTime;
}
