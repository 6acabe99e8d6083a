/*
 * Holds organisations with a String Total. isAttention is an int with a setter, so a change in
 * following can be applied to an item in place without reading the list again.
 */
package com.torlelio.hospital.bean;

import java.util.List;

/** Organisations and whether the doctor follows them. */
public class NetOrgAttentionList {
	private String Total;
	private List<AttentionOrg> Result;

	public String getTotal() {
		return Total;
	}

	public List<AttentionOrg> getResult() {
		return Result;
	}

	public static class AttentionOrg {
		private String orgId;
		private String orgName;
		private String photoUri;
		/**
		 * isAttention reads 0 when the reply leaves it out.
		 */
		private int isAttention;

		public String getOrgId() {
			return orgId;
		}

		public String getOrgName() {
			return orgName;
		}

		public String getPhotoUri() {
			return photoUri;
		}

		public int getIsAttention() {
			return isAttention;
		}

		public void setIsAttention(int isAttention) {
			this.isAttention = isAttention;
		}
	}
}
