/*
 * Carries one service's settings as received. Only status, freeCount and openflag have setters, so
 * callers can update those three in place after a change, while every other field keeps the value
 * it was read with.
 */
package com.torlelio.hospital.bean;

/** Price, state and settings of a consultation service. */
public class NetDoctorPriceAndState {
	private String status;
	private String doctorPrice;
	private String phonePrices;
	private String pauseid;
	private String startdate;
	private String enddate;
	/**
	 * dfcId is an int, unlike its String neighbours, so it reads 0 when the reply gives no value
	 * for it.
	 */
	private int dfcId;
	private String freeCount;
	private String searchType;
	private String deptName;
	private String diseaseNames;
	private String openflag;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getDoctorPrice() {
		return doctorPrice;
	}

	public String getPhonePrices() {
		return phonePrices;
	}

	public String getPauseid() {
		return pauseid;
	}

	public String getStartdate() {
		return startdate;
	}

	public String getEnddate() {
		return enddate;
	}

	public int getDfcId() {
		return dfcId;
	}

	public String getFreeCount() {
		return freeCount;
	}

	public void setFreeCount(String freeCount) {
		this.freeCount = freeCount;
	}

	public String getSearchType() {
		return searchType;
	}

	public String getDeptName() {
		return deptName;
	}

	public String getDiseaseNames() {
		return diseaseNames;
	}

	public String getOpenflag() {
		return openflag;
	}

	public void setOpenflag(String openflag) {
		this.openflag = openflag;
	}
}
