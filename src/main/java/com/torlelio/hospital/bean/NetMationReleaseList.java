/*
 * Holds a two-level list. Each group carries its insertTime and, under Result1, the news items
 * released at that time.
 */
package com.torlelio.hospital.bean;

import java.util.List;

/** Health news, grouped by release time. */
public class NetMationReleaseList {
	private List<MationReleaseGroupItem> Result;

	public List<MationReleaseGroupItem> getResult() {
		return Result;
	}

	public static class MationReleaseGroupItem {
		private String insertTime;
		private List<MationReleaseItem> Result1;

		public String getInsertTime() {
			return insertTime;
		}

		public List<MationReleaseItem> getResult1() {
			return Result1;
		}
	}

	/**
	 * An item keeps its id, title, content and picture as Strings; any of them is null when the
	 * reply omits it.
	 */
	public static class MationReleaseItem {
		private String informationId;
		private String title;
		private String content;
		private String pic;

		public String getInformationId() {
			return informationId;
		}

		public String getTitle() {
			return title;
		}

		public String getContent() {
			return content;
		}

		public String getPic() {
			return pic;
		}
	}
}
