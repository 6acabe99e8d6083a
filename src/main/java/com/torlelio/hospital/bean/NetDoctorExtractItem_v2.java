/*
 * One withdrawal as three strings with getters only: money and realMoney as separate amounts, and
 * insertTime. It is Serializable so that NetDoctorAccountInfo, which lists it, can be serialized.
 */
package com.torlelio.hospital.bean;

import java.io.Serializable;

/** One withdrawal. */
public class NetDoctorExtractItem_v2 implements Serializable {
	private String money;
	private String realMoney;
	private String insertTime;

	public String getMoney() {
		return money;
	}

	public String getRealMoney() {
		return realMoney;
	}

	public String getInsertTime() {
		return insertTime;
	}
}
