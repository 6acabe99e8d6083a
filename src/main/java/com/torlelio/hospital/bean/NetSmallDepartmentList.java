package com.torlelio.hospital.bean;

import java.io.Serializable;
import java.util.List;

public class NetSmallDepartmentList {
	/**
	 * Null when the reply has no Result.
	 */
	private List<NetSmallDepartment> Result;

	public List<NetSmallDepartment> getResult() {
		return Result;
	}

	/** A department; deptSn is its big department's, set by AddDep. Serializable as lists of it go through Intents. */
	public static class NetSmallDepartment implements Serializable {
		String deptId; // package-private: NetDoctorSeachStone.toNetSmallDepartment fills it
		String deptName;
		String deptSn;

		public String getDeptId() {
			return deptId;
		}

		public String getDeptName() {
			return deptName;
		}

		public String getDeptSn() {
			return deptSn;
		}

		/**
		 * The only setter. AddDep fills deptSn after the list has been read.
		 */
		public void setDeptSn(String deptSn) {
			this.deptSn = deptSn;
		}
	}
}
