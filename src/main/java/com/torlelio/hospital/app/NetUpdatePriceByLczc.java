/*
 * Holds three price values as strings, one each for phone, text and department, read and written
 * through plain getters and setters with no checks or conversion.
 */
package com.torlelio.hospital.app;

public class NetUpdatePriceByLczc {
	private String phonePrices;
	private String textPrice;

	private String deptPrice;
	
	public String getPhonePrices() {
		return phonePrices;
	}
	public void setPhonePrices(String phonePrices) {
		this.phonePrices = phonePrices;
	}
	public String getTextPrice() {
		return textPrice;
	}
	public void setTextPrice(String textPrice) {
		this.textPrice = textPrice;
	}
	public String getDeptPrice() {
		return deptPrice;
	}
	public void setDeptPrice(String deptPrice) {
		this.deptPrice = deptPrice;
	}
}
