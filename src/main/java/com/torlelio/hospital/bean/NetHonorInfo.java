/*
 * Holds a list of honours, each with its name, its mark and its insertion time, all kept as the
 * Strings received.
 */
package com.torlelio.hospital.bean;

import java.util.List;

public class NetHonorInfo {
	private List<NetHonorItem> Result;

	public List<NetHonorItem> getResult() {
		return Result;
	}

	public static class NetHonorItem {
		private String honorName;
		private String mark;
		private String insertTime;

		public String getHonorName() {
			return honorName;
		}

		public String getMark() {
			return mark;
		}

		public String getInsertTime() {
			return insertTime;
		}
	}
}
