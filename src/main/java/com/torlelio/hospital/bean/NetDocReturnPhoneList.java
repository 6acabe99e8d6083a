/*
 * Wraps the booked calls under Result. Each entry holds a booking id, the customer's name and
 * province, dateWeek, a start and an end time, and a remark, all kept as received.
 */
package com.torlelio.hospital.bean;

import java.util.List;

/** Booked phone-clinic calls. */
public class NetDocReturnPhoneList {
	private List<NetDocReturnPhone> Result;

	public List<NetDocReturnPhone> getResult() {
		return Result;
	}

	public static class NetDocReturnPhone {
		private String bookenrolid;
		private String custName;
		private String provincename;
		private String dateWeek;
		private String startTime;
		/**
		 * Start and end are separate strings, so a caller that shows a slot must join them itself.
		 */
		private String endTime;
		private String remark;

		public String getBookenrolid() {
			return bookenrolid;
		}

		public String getCustName() {
			return custName;
		}

		public String getProvincename() {
			return provincename;
		}

		public String getDateWeek() {
			return dateWeek;
		}

		public String getStartTime() {
			return startTime;
		}

		public String getEndTime() {
			return endTime;
		}

		public String getRemark() {
			return remark;
		}
	}
}
