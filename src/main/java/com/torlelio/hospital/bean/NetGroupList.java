/*
 * Holds the reply listing chat groups. Each GroupListItem is read-only and keeps every value as a
 * String, counts and times included, so callers must parse them themselves and allow for null when
 * a key is missing.
 */
package com.torlelio.hospital.bean;

import java.util.List;

/** Chat groups of the current user. */
public class NetGroupList {
	private List<GroupListItem> Result;

	public List<GroupListItem> getResult() {
		return Result;
	}

	public static class GroupListItem {
		private String groupId;
		private String groupClientId;
		private String groupName;
		private String groupPhoto;
		private String createUserId;
		private String createUserName;
		/**
		 * staffCount is text. A caller that needs the number has to parse it and handle null or
		 * non-numeric input.
		 */
		private String staffCount;
		private String createTime;
		private String closeTime;
		private String state;
		private String isIn;

		public String getGroupId() {
			return groupId;
		}

		public String getGroupClientId() {
			return groupClientId;
		}

		public String getGroupName() {
			return groupName;
		}

		public String getGroupPhoto() {
			return groupPhoto;
		}

		public String getCreateUserId() {
			return createUserId;
		}

		public String getCreateUserName() {
			return createUserName;
		}

		public String getStaffCount() {
			return staffCount;
		}

		public String getCreateTime() {
			return createTime;
		}

		public String getCloseTime() {
			return closeTime;
		}

		public String getState() {
			return state;
		}

		public String getIsIn() {
			return isIn;
		}
	}
}
