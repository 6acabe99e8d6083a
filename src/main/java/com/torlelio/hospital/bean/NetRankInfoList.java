package com.torlelio.hospital.bean;

import java.util.List;

/** Ranking kinds and the week they cover. */
public class NetRankInfoList {
	private String weeks;
	private List<NetRankInfoItem> Result;

	public String getWeeks() {
		return weeks;
	}

	public List<NetRankInfoItem> getResult() {
		return Result;
	}

	public static class NetRankInfoItem {
		private int id;
		private String name;
		private String top;
		private String curRank;

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getTop() {
			return top;
		}

		public String getCurRank() {
			return curRank;
		}
	}
}
