/*
 * Holds a weekly ranking: the cur fields, the week's start and end dates, and the ranked entries.
 * Total is an int, so it reads 0 when absent, just as curRanking does.
 */
package com.torlelio.hospital.bean;

import java.util.List;

/** Weekly love value ranking; curRanking 0 means no rank. */
public class NetLoveIncreaseList {
	private int curRanking;
	private String curWeekLoveValue;
	private String startDate;
	private String endDate;
	private int Total;
	private List<NetLoveIncreaseItem> Result;

	public int getCurRanking() {
		return curRanking;
	}

	public String getCurWeekLoveValue() {
		return curWeekLoveValue;
	}

	public String getStartDate() {
		return startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public int getTotal() {
		return Total;
	}

	public List<NetLoveIncreaseItem> getResult() {
		return Result;
	}

	/**
	 * rowIdRank holds an entry's position as a String, while curRanking is an int, so comparing
	 * the two needs a parse first.
	 */
	public static class NetLoveIncreaseItem {
		private String rowIdRank;
		private String userName;
		private String orgName;
		private String photoUri;
		private String loveValue;

		public String getRowIdRank() {
			return rowIdRank;
		}

		public String getUserName() {
			return userName;
		}

		public String getOrgName() {
			return orgName;
		}

		public String getPhotoUri() {
			return photoUri;
		}

		public String getLoveValue() {
			return loveValue;
		}
	}
}
