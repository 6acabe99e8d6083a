/*
 * Wraps the departments under the field name Result; each entry pairs a deptSn with a deptName as
 * strings.
 */
package com.torlelio.hospital.bean;

import java.util.List;

/** Big (standard) departments. */
public class NetBigDepartmentList {
	private List<NetBigDepartment> Result;

	public List<NetBigDepartment> getResult() {
		return Result;
	}

	public static class NetBigDepartment {
		private String deptSn;
		private String deptName;

		public String getDeptSn() {
			return deptSn;
		}

		public String getDeptName() {
			return deptName;
		}
	}
}
