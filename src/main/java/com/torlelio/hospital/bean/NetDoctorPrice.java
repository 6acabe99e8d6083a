package com.torlelio.hospital.bean;

import java.util.List;

/** Price records of a service; size is the number of records the server counts. */
public class NetDoctorPrice {
	/**
	 * Kept as the server's text. It is not derived from the size of Result.
	 */
	private String size;
	/**
	 * The capital R matches the reply's key. Renaming the field leaves the list unfilled.
	 */
	private List<DoctorPriceItem> Result;

	public String getSize() {
		return size;
	}

	public List<DoctorPriceItem> getResult() {
		return Result;
	}

	public static class DoctorPriceItem {
		private String serviceId;
		private String doctorPrice;
		private String status;

		public String getServiceId() {
			return serviceId;
		}

		public String getDoctorPrice() {
			return doctorPrice;
		}

		public String getStatus() {
			return status;
		}
	}
}
