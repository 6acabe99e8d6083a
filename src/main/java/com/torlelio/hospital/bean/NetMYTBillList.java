/*
 * Holds bill records, each with the customer's phone, the price and the insertime value, all kept
 * as Strings.
 */
package com.torlelio.hospital.bean;

import java.util.List;

public class NetMYTBillList {
	private List<NetMYTBillListItem> Result;

	public List<NetMYTBillListItem> getResult() {
		return Result;
	}

	public static class NetMYTBillListItem {
		private String custPhone;
		private String price;
		private String insertime;

		public String getCustPhone() {
			return custPhone;
		}

		public String getPrice() {
			return price;
		}

		public String getInsertime() {
			return insertime;
		}
	}
}
