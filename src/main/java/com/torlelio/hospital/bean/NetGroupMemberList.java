/*
 * Holds a group's members together with a server time. NetGroupMember carries no time of its own,
 * so Yihu_groupMemberShip.changeObject takes a member and a time string separately and stamps the
 * stored row with that time.
 */
package com.torlelio.hospital.bean;

import java.util.List;

/** Members of a group and the server time of the reply. */
public class NetGroupMemberList {
	private String currentTime;
	private List<NetGroupMember> Result;

	public String getCurrentTime() {
		return currentTime;
	}

	public List<NetGroupMember> getResult() {
		return Result;
	}

	public static class NetGroupMember {
		private String groupId;
		private String userId;
		private String userName;
		private String userNamePinyin;
		private String photoUri;
		/**
		 * When a member is stored through changeObject, state becomes the row's status, where '1'
		 * is a member and '0' is one who left or was removed.
		 */
		private String state;

		public String getGroupId() {
			return groupId;
		}

		public String getUserId() {
			return userId;
		}

		public String getUserName() {
			return userName;
		}

		public String getUserNamePinyin() {
			return userNamePinyin;
		}

		public String getPhotoUri() {
			return photoUri;
		}

		public String getState() {
			return state;
		}
	}
}
