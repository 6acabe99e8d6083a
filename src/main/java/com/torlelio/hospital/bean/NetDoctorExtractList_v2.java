/*
 * Holds a paged reply: a list of NetDoctorExtractItem_v2 with the row count, which is kept as a
 * String rather than a number.
 */
package com.torlelio.hospital.bean;

import java.util.List;

public class NetDoctorExtractList_v2 {
	private String totalRow;
	private List<NetDoctorExtractItem_v2> Result;

	public String getTotalRow() {
		return totalRow;
	}

	public List<NetDoctorExtractItem_v2> getResult() {
		return Result;
	}
}
