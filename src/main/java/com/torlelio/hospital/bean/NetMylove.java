/*
 * Holds the current love value, the value needed, the current and next level and num, the honour
 * photo and an info link. Result1 lists each medal with its count, photo and type, and all of
 * these values are Strings.
 */
package com.torlelio.hospital.bean;

import java.util.List;

/** Love value, level and medals of the current doctor. */
public class NetMylove {
	private String curLoveValue;
	private String needLoveValue;
	private String curLevel;
	private String nextLevel;
	private String curNum;
	private String nextNum;
	private String honorPhoto;
	private String loveInfoUrl;
	private List<NetMyloveItem> Result1;

	public String getCurLoveValue() {
		return curLoveValue;
	}

	public String getNeedLoveValue() {
		return needLoveValue;
	}

	public String getCurLevel() {
		return curLevel;
	}

	public String getNextLevel() {
		return nextLevel;
	}

	public String getCurNum() {
		return curNum;
	}

	public String getNextNum() {
		return nextNum;
	}

	public String getHonorPhoto() {
		return honorPhoto;
	}

	public String getLoveInfoUrl() {
		return loveInfoUrl;
	}

	public List<NetMyloveItem> getResult1() {
		return Result1;
	}

	/**
	 * This honorPhoto is a medal's own photo and is separate from the outer honorPhoto. honorCount
	 * stays a String until a caller parses it.
	 */
	public static class NetMyloveItem {
		private String honorName;
		private String honorCount;
		private String honorPhoto;
		private String honorType;

		public String getHonorName() {
			return honorName;
		}

		public String getHonorCount() {
			return honorCount;
		}

		public String getHonorPhoto() {
			return honorPhoto;
		}

		public String getHonorType() {
			return honorType;
		}
	}
}
