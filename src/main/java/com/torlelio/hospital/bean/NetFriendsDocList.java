package com.torlelio.hospital.bean;

import com.torlelio.hospital.db.UserIMRelation;
import com.torlelio.hospital.db.Yihu_userRelation;
import com.torlelio.hospital.tools.Tools;

import java.util.List;

/**
 * Reply of querFriendAndDoctor: friend relations (Result), the friends' users, departments,
 * hospitals, department links and IM client ids. Result5 (medals) is read as raw JSON by
 * UpdateUserInfo, so it has no field here.
 */
public class NetFriendsDocList {
	private List<UserRelation> Result;
	private List<NetUser> Result1;
	private List<NetDept> Result2;
	private List<NetOrg> Result3;
	/**
	 * Reuses NetWokeMateDocList's department link type, so both replies map department links the
	 * same way.
	 */
	private List<NetWokeMateDocList.NetDeptUserRelation> Result4;
	private List<UserIMRelation> Result6; // already in database form

	public List<UserRelation> getResult() {
		return Result;
	}

	public List<NetUser> getResult1() {
		return Result1;
	}

	public List<NetDept> getResult2() {
		return Result2;
	}

	public List<NetOrg> getResult3() {
		return Result3;
	}

	public List<NetWokeMateDocList.NetDeptUserRelation> getResult4() {
		return Result4;
	}

	public List<UserIMRelation> getResult6() {
		return Result6;
	}

	/** One friend (userId) of a doctor (masterUid). */
	public static class UserRelation {
		private String userId;
		private String masterUid;
		private String state;
		private String updateTime;

		/** Builds a new Yihu_userRelation; state becomes its isDel flag. */
		public Yihu_userRelation parse() {
			Yihu_userRelation relation = new Yihu_userRelation();
			// Each call builds a new row, and its id is left unset.
			relation.setUserId(userId);
			relation.setMasterUid(masterUid);
			// Tools.parseInt turns the state text into the int that the isDel column holds.
			relation.setIsDel(Tools.parseInt(state));
			// The time is copied as the server's text, so later comparisons follow the server's
			// clock.
			relation.setUpdateTime(updateTime);
			return relation;
		}
	}
}
