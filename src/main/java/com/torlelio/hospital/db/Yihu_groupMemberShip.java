package com.torlelio.hospital.db;

import com.torlelio.hospital.bean.NetGroupMemberList;

import net.tsz.afinal.annotation.sqlite.Property;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * A member of a chat group; status '1' is a member, '0' one who has left or was removed.
 */
@Table(name = "yihu_groupMemberShip")
public class Yihu_groupMemberShip {
	@Property(column = "id", defaultValue = "")
	private int id;// 内部id
	@Property(column = "groupId", defaultValue = "")
	private String groupId;
	@Property(column = "userId", defaultValue = "")
	private String userId;
	@Property(column = "userName", defaultValue = "")
	private String userName;
	@Property(column = "photoUri", defaultValue = "")
	private String photoUri;
	@Property(column = "userNamePinyin", defaultValue = "")
	private String userNamePinyin;// 姓名拼音，排序用
	/**
	 * This default sorts before any real stamp, so a member never synced counts as the oldest.
	 */
	@Property(column = "updateTime", defaultValue = "1900-01-01 00:00:00.001")
	private String updateTime;
	/**
	 * New rows count as members unless a status is given.
	 */
	@Property(column = "status", defaultValue = "1")
	private String status;

	/**
	 * Kept for FinalDb, which builds rows read from a query without arguments.
	 */
	public Yihu_groupMemberShip() {
	}

	/**
	 * id stays 0 here.
	 */
	public Yihu_groupMemberShip(String groupId, String userId, String userName, String photoUri,
			String userNamePinyin, String updateTime, String status) {
		this.groupId = groupId;
		this.userId = userId;
		this.userName = userName;
		this.photoUri = photoUri;
		this.userNamePinyin = userNamePinyin;
		this.updateTime = updateTime;
		this.status = status;
	}

	/** Takes the fields of another row for the same member; the id stays. */
	public void changeObject(Yihu_groupMemberShip other) {
		// groupId and userId are copied too. Passing another member's row would silently give this
		// row that member's identity, so other must be the same group and user. id is not copied,
		// so this object keeps its own row.
		groupId = other.groupId;
		userId = other.userId;
		userName = other.userName;
		photoUri = other.photoUri;
		userNamePinyin = other.userNamePinyin;
		updateTime = other.updateTime;
		status = other.status;
	}

	/** Takes the fields of the member as the server sent it, stamped with the server's updateTime. */
	public void changeObject(NetGroupMemberList.NetGroupMember member, String updateTime) {
		// Goes through a temporary row so that both overloads copy the same fields. The member's
		// state becomes status.
		changeObject(new Yihu_groupMemberShip(member.getGroupId(), member.getUserId(), member.getUserName(),
				member.getPhotoUri(), member.getUserNamePinyin(), updateTime, member.getState()));
	}

	public String getGroupId() {
		return groupId;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getPhotoUri() {
		return photoUri;
	}

	public String getUserNamePinyin() {
		return userNamePinyin;
	}

	public String getUpdateTime() {
		return updateTime;
	}
}
