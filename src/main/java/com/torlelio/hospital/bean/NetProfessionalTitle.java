/*
 * Holds a list of professional titles, each an id and name pair kept as Strings.
 */
package com.torlelio.hospital.bean;

import java.util.List;

public class NetProfessionalTitle {
	private List<NetProfessionalTitleItem> Result;

	public List<NetProfessionalTitleItem> getResult() {
		return Result;
	}

	public static class NetProfessionalTitleItem {
		private String id;
		private String name;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}
	}
}
