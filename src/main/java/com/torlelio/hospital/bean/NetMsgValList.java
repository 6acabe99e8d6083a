/*
 * Holds friend requests. Of an item's fields only state has a setter, so a request's state can be
 * changed in place while the rest stays as received.
 */
package com.torlelio.hospital.bean;

import java.util.List;

/** Friend requests. */
public class NetMsgValList {
	private List<NetMsgValItem> Result;

	public List<NetMsgValItem> getResult() {
		return Result;
	}

	public static class NetMsgValItem {
		private String inviteId;
		private String userName;
		private String photoUri;
		private String state;

		public String getInviteId() {
			return inviteId;
		}

		public String getUserName() {
			return userName;
		}

		public String getPhotoUri() {
			return photoUri;
		}

		public String getState() {
			return state;
		}

		public void setState(String state) {
			this.state = state;
		}
	}
}
