/*
 * Maps one row of the DeptUserRelation table, holding userId and deptId pairs, for the afinal ORM,
 * and builds raw SQL strings for writing such rows. buildColunm returns the REPLACE INTO head
 * naming eight columns, and buildValues returns a SELECT of this instance's values in the same
 * order. Appending the second to the first forms a complete statement. del builds a delete of
 * every row for one user.
 */
package com.torlelio.hospital.db;

import com.torlelio.hospital.tools.Tools;

import net.tsz.afinal.annotation.sqlite.Property;
import net.tsz.afinal.annotation.sqlite.Table;

@Table(name = "DeptUserRelation")
public class DeptUserRelation
{

	/**
	 * Left out of both buildColunm and buildValues, so statements built from them never set id.
	 */
	@Property(column = "id", defaultValue = "")
	private int id;

	@Property(column = "departUserId", defaultValue = "")
	private String departUserId;

	@Property(column = "userId", defaultValue = "")
	private String userId;

	/**
	 * Declared as a String even though its default is "0"; buildValues quotes it like the other
	 * text fields.
	 */
	@Property(column = "deptId", defaultValue = "0")
	private String deptId;

	@Property(column = "orderId", defaultValue = "")
	private int orderId;

	@Property(column = "xzzc", defaultValue = "")
	private String xzzc;

	@Property(column = "main", defaultValue = "")
	private int main;

	@Property(column = "insertTime", defaultValue = "")
	private String insertTime;

	@Property(column = "state", defaultValue = "")
	private int state;

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public String getDepartUserId()
	{
		return departUserId;
	}

	public void setDepartUserId(String departUserId)
	{
		this.departUserId = departUserId;
	}

	public String getUserId()
	{
		return userId;
	}

	public void setUserId(String userId)
	{
		this.userId = userId;
	}

	public String getDeptId()
	{
		return deptId;
	}

	public void setDeptId(String deptId)
	{
		this.deptId = deptId;
	}

	public int getOrderId()
	{
		return orderId;
	}

	public void setOrderId(int orderId)
	{
		this.orderId = orderId;
	}

	public String getXzzc()
	{
		return xzzc;
	}

	public void setXzzc(String xzzc)
	{
		this.xzzc = xzzc;
	}

	public int getMain()
	{
		return main;
	}

	public void setMain(int main)
	{
		this.main = main;
	}

	public String getInsertTime()
	{
		return insertTime;
	}

	public void setInsertTime(String insertTime)
	{
		this.insertTime = insertTime;
	}

	public int getState()
	{
		return state;
	}

	public void setState(int state)
	{
		this.state = state;
	}

	/**
	 * Static because it uses no instance data. Its column order must stay in step with
	 * buildValues, or values land in the wrong columns.
	 */
	public static String buildColunm()
	{
		StringBuffer buffer = new StringBuffer();

		buffer.append("REPLACE INTO DeptUserRelation (").append("departUserId , ").append("userId , ")
				.append("deptId , ").append("orderId , ").append("xzzc , ").append("main , ")
				.append("insertTime , ").append("state ) ");

		return buffer.toString();
	}

	/**
	 * Text fields are escaped and quoted, while orderId, main and state are written as bare
	 * integers. For example, departUserId "d1", userId "u1", deptId "5", orderId 2, xzzc "x", main
	 * 1, insertTime "t" and state 0 give " SELECT 'd1' , 'u1' , '5' , 2 , 'x' , 1 , 't' , 0".
	 */
	public String buildValues()
	{
		StringBuffer buffer = new StringBuffer();

		buffer.append(" SELECT ").append("'" + Tools.sqliteEscape(departUserId) + "' , ")
				.append("'" + Tools.sqliteEscape(userId) + "' , ").append("'" + Tools.sqliteEscape(deptId) + "' , ")
				.append(orderId + " , ").append("'" + Tools.sqliteEscape(xzzc) + "' , ").append(main + " , ")
				.append("'" + Tools.sqliteEscape(insertTime) + "' , ").append(state);

		return buffer.toString();

	}

	/**
	 * Matches on userId alone, so the statement removes the user's rows across every deptId.
	 */
	public static String del(String userId)
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append(" delete from DeptUserRelation where userId = '" + Tools.sqliteEscape(userId) + "' ");
		return buffer.toString();
	}

}
