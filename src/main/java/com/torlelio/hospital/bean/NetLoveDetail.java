/*
 * Holds a love value total and its breakdown. Each item pairs a type with its love value, and both
 * are kept as unparsed Strings.
 */
package com.torlelio.hospital.bean;

import java.util.List;

public class NetLoveDetail {
	private String loveValueTotal;
	private List<NetLoveDetailItem> Result;

	public String getLoveValueTotal() {
		return loveValueTotal;
	}

	public List<NetLoveDetailItem> getResult() {
		return Result;
	}

	public static class NetLoveDetailItem {
		private String type;
		private String loveValue;

		public String getType() {
			return type;
		}

		public String getLoveValue() {
			return loveValue;
		}
	}
}
