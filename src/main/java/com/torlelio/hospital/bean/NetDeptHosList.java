/*
 * Three lists arrive in one reply: Result1 holds NetOrg entries, Result2 NetDept entries, and
 * Result3 head counts matched to departments by departId.
 */
package com.torlelio.hospital.bean;

import java.util.List;

/** Hospitals, departments and department head counts of one doctor. */
public class NetDeptHosList {
	private List<NetOrg> Result1;
	private List<NetDept> Result2;
	private List<DeptCount> Result3;

	public List<NetOrg> getResult1() {
		return Result1;
	}

	public List<NetDept> getResult2() {
		return Result2;
	}

	public List<DeptCount> getResult3() {
		return Result3;
	}

	/**
	 * Pairs a departId with its userNum, both kept as strings.
	 */
	public static class DeptCount {
		private String departId;
		private String userNum;

		public String getDepartId() {
			return departId;
		}

		public String getUserNum() {
			return userNum;
		}
	}
}
