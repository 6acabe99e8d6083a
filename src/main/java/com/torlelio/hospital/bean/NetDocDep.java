/*
 * Wraps the doctor's departments under Result. Each entry gives a departId, a departName and a
 * departUserId, all kept as strings.
 */
package com.torlelio.hospital.bean;

import java.util.List;

/** Departments of the current doctor. */
public class NetDocDep {
	private List<NetDocInfo> Result;

	public List<NetDocInfo> getResult() {
		return Result;
	}

	public static class NetDocInfo {
		private String departId;
		private String departName;
		private String departUserId;

		public String getDepartId() {
			return departId;
		}

		public String getDepartName() {
			return departName;
		}

		public String getDepartUserId() {
			return departUserId;
		}
	}
}
