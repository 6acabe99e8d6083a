/*
 * Holds a love value ranking. curRanking and totalRow are ints and both read 0 when absent; each
 * entry names a doctor, a hospital and a department.
 */
package com.torlelio.hospital.bean;

import java.util.List;

/** Love value ranking; curRanking 0 means no rank. */
public class NetLoveRankList {
	private int curRanking;
	private int totalRow;
	private List<NetLoveRankListItem> Result;

	public int getCurRanking() {
		return curRanking;
	}

	public int getTotalRow() {
		return totalRow;
	}

	public List<NetLoveRankListItem> getResult() {
		return Result;
	}

	/**
	 * Unlike NetLoveIncreaseItem, these entries carry hospital and department names instead of an
	 * organisation and a photo.
	 */
	public static class NetLoveRankListItem {
		private String rowIdRank;
		private String doctorName;
		private String hosName;
		private String deptName;
		private String loveValue;

		public String getRowIdRank() {
			return rowIdRank;
		}

		public String getDoctorName() {
			return doctorName;
		}

		public String getHosName() {
			return hosName;
		}

		public String getDeptName() {
			return deptName;
		}

		public String getLoveValue() {
			return loveValue;
		}
	}
}
