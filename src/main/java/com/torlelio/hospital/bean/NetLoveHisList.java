/*
 * Holds dated love value entries. Total is an int, so it reads 0 when the reply leaves it out.
 */
package com.torlelio.hospital.bean;

import java.util.List;

public class NetLoveHisList {
	private int Total;
	private List<NetLoveHisItem> Result;

	public int getTotal() {
		return Total;
	}

	public List<NetLoveHisItem> getResult() {
		return Result;
	}

	public static class NetLoveHisItem {
		private String time;
		private String loveValue;

		public String getTime() {
			return time;
		}

		public String getLoveValue() {
			return loveValue;
		}
	}
}
