/*
 * Holds a list of doctor schedule items in the field Result; each item carries nine string fields
 * with plain getters and setters, and nothing is checked or converted.
 */
package com.torlelio.hospital.app;

import java.util.List;

public class NetMytDoctorArraworkList {
	/**
	 * Null until setResult is called; getResult returns the stored list itself, so changes made
	 * through the returned list show up here.
	 */
	private List<NetDocArraworkItem> Result;

	public List<NetDocArraworkItem> getResult() {
		return Result;
	}

	public void setResult(List<NetDocArraworkItem> result) {
		Result = result;
	}

	/**
	 * Static nested, so it can be created without an outer instance; the no-argument constructor
	 * leaves every field null.
	 */
	public static class NetDocArraworkItem {
		private String id;
		private String begintime;
		private String endtime;
		private String doctorid;
		private String operconfid;
		private String theday;
		private String week;
		private String online;
		private String dayTime;

		public NetDocArraworkItem() {
		}

		/**
		 * Arguments are positional and all Strings, so swapping two of them, such as begintime and
		 * endtime, still compiles and goes unnoticed; dayTime comes last.
		 */
		public NetDocArraworkItem(String id, String begintime, String endtime,
				String doctorid, String operconfid, String theday, String week,
				String online,String dayTime) {
			this.id = id;
			this.begintime = begintime;
			this.endtime = endtime;
			this.doctorid = doctorid;
			this.operconfid = operconfid;
			this.theday = theday;
			this.week = week;
			this.online = online;
			this.dayTime= dayTime;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getEndtime() {
			return endtime;
		}

		public void setEndtime(String endtime) {
			this.endtime = endtime;
		}

		public String getBegintime() {
			return begintime;
		}

		public void setBegintime(String begintime) {
			this.begintime = begintime;
		}

		public String getDoctorid() {
			return doctorid;
		}

		public void setDoctorid(String doctorid) {
			this.doctorid = doctorid;
		}

		public String getOperconfid() {
			return operconfid;
		}

		public void setOperconfid(String operconfid) {
			this.operconfid = operconfid;
		}

		public String getTheday() {
			return theday;
		}

		public void setTheday(String theday) {
			this.theday = theday;
		}

		public String getWeek() {
			return week;
		}

		public void setWeek(String week) {
			this.week = week;
		}

		public String getOnline() {
			return online;
		}

		public void setOnline(String online) {
			this.online = online;
		}
		
		public String getDayTime() {
			return dayTime;
		}

		public void setDayTime(String dayTime) {
			this.dayTime = dayTime;
		}
	}
}
