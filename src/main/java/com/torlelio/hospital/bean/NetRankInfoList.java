package com.torlelio.hospital.bean;

import java.util.List;

/** Ranking kinds and the week they cover. */
public class NetRankInfoList {
	/**
	 * weeks stays as the server's text.
	 */
	private String weeks;
	private List<NetRankInfoItem> Result;

	public String getWeeks() {
		return weeks;
	}

	public List<NetRankInfoItem> getResult() {
		return Result;
	}

	public static class NetRankInfoItem {
		/**
		 * id and top are ints, so values missing from the reply read as 0.
		 */
		private int id;
		private String name;
		private int top; // read back with getIntExtra("ranktop") by RankingListActivity
		/**
		 * Text, unlike the int top.
		 */
		private String curRank;

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public int getTop() {
			return top;
		}

		public String getCurRank() {
			return curRank;
		}
	}
}
