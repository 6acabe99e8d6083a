/*
 * Maps rows of the UserInfo table and offers two ways to write a user. The first is a single
 * REPLACE statement built from buildColunm plus buildValues. The second is buildSql, which returns
 * an insert that runs only when the userId is absent, followed by an update of photoUri for that
 * userId. The column lists in buildColunm and buildInsertColunm must both match the value order in
 * buildValues. buildInsertWhere must be appended after buildValues.
 */
package com.torlelio.hospital.db;

import com.torlelio.hospital.tools.Tools;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.sqlite.Property;
import net.tsz.afinal.annotation.sqlite.Table;

@Table(name = "UserInfo")
public class UserInfo {
	@Property(column = "id", defaultValue = "")
	private int id;// 内部id
	@Property(column = "userId", defaultValue = "")
	private String userId;// 用户id
	@Property(column = "userName", defaultValue = "")
	private String userName;// 用户姓名
	/**
	 * Stored as an integer and written to SQL without quotes; the column default is 0.
	 */
	@Property(column = "userSex", defaultValue = "0")
	private int userSex;// 用户性别
	@Property(column = "photoUri", defaultValue = "")
	private String photoUri;// 用户头像路径
	@Property(column = "lczc", defaultValue = "")
	private String lczc;
	@Property(column = "jxzc", defaultValue = "")
	private String jxzc;
	@Property(column = "skill", defaultValue = "")
	private String skill;// 擅长
	@Property(column = "userAccount", defaultValue = "")
	private String userAccount;// 用户账号
	@Property(column = "isLoginApp", defaultValue = "0")
	private int isLoginApp;// 是否是APP登录用户：0否；1是
	@Property(column = "isDel", defaultValue = "0")
	private int isDel;// 是否删除：0还原；1删除
	/**
	 * Stored and compared as text, with an early timestamp as the column default.
	 */
	@Property(column = "updateTime", defaultValue = "1900-01-01 00:00:00.000")
	private String updateTime;// 更新时间
	@Property(column = "spells", defaultValue = "")
	private String spells;// 拼音
	@Property(column = "intro", defaultValue = "")
	private String intro;// 介绍
	@Property(column = "userTypeName", defaultValue = "")
	private String userTypeName;// 医生用户类型

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getUserSex() {
		return userSex;
	}

	public void setUserSex(int userSex) {
		this.userSex = userSex;
	}

	public String getPhotoUri() {
		return photoUri;
	}

	public void setPhotoUri(String photoUri) {
		this.photoUri = photoUri;
	}

	public String getLczc() {
		return lczc;
	}

	public void setLczc(String lczc) {
		this.lczc = lczc;
	}

	public String getJxzc() {
		return jxzc;
	}

	public void setJxzc(String jxzc) {
		this.jxzc = jxzc;
	}

	public String getSkill() {
		return skill;
	}

	public void setSkill(String skill) {
		this.skill = skill;
	}

	public String getUserAccount() {
		return userAccount;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	public int getIsLoginApp() {
		return isLoginApp;
	}

	public void setIsLoginApp(int isLoginApp) {
		this.isLoginApp = isLoginApp;
	}

	public int getIsDel() {
		return isDel;
	}

	public void setIsDel(int isDel) {
		this.isDel = isDel;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getSpells() {
		return spells;
	}

	public void setSpells(String spells) {
		this.spells = spells;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getUserTypeName() {
		return userTypeName;
	}

	public void setUserTypeName(String userTypeName) {
		this.userTypeName = userTypeName;
	}

	/**
	 * Column half of the REPLACE form, listing 14 columns in the same order that buildValues
	 * emits.
	 */
	public static String buildColunm() {
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("REPLACE INTO UserInfo (")
				.append("userId , ")
				.append("userName , ")
				.append("userSex , ")
				.append("photoUri , ")
				.append("lczc , ")
				.append("jxzc , ")
				.append("skill , ")
				.append("userAccount , ")
				.append("isLoginApp , ")
				.append("isDel , ")
				.append("updateTime , ")
				.append("spells , ")
				.append("intro , ")
				.append("userTypeName)  ");
		return strBuf.toString();
	}

	/**
	 * userSex, isLoginApp and isDel are written as bare numbers, and the other eleven fields are
	 * escaped and single-quoted. For example, userSex 1, isLoginApp 0 and isDel 0 appear as "... ,
	 * 1 , ... , 0 , 0 , ...".
	 */
	public String buildValues() {
		StringBuffer strBuf = new StringBuffer();
		strBuf.append(" SELECT ")
				.append("'" + Tools.sqliteEscape(userId) + "' , ")
				.append("'" + Tools.sqliteEscape(userName) + "' , ")
				.append(userSex + " , ")
				.append("'" + Tools.sqliteEscape(photoUri) + "' , ")
				.append("'" + Tools.sqliteEscape(lczc) + "' , ")
				.append("'" + Tools.sqliteEscape(jxzc) + "' , ")
				.append("'" + Tools.sqliteEscape(skill) + "' , ")
				.append("'" + Tools.sqliteEscape(userAccount) + "' , ")
				.append(isLoginApp + " , ")
				.append(isDel + " , ")
				.append("'" + Tools.sqliteEscape(updateTime) + "' , ")
				.append("'" + Tools.sqliteEscape(spells) + "' , ")
				.append("'" + Tools.sqliteEscape(intro) + "' , ")
				.append("'" + Tools.sqliteEscape(userTypeName) + "'");
		return strBuf.toString();
	}

	/**
	 * Returns two statements, and they are meant to run in list order. For a new userId the insert
	 * adds the full row and the update then sets the same photoUri again. For a userId already
	 * stored, the insert selects no row, so only photoUri changes and every other column keeps its
	 * old value.
	 */
	public List<String> buildSql() {
		List<String> listTemp = new ArrayList<String>();
		// 添加新数据
		String insertSql = buildInsertColunm();
		// The result has the form "insert into UserInfo(...)  SELECT '...' , ... where not exists
		// (...)". The WHERE applies to the bare SELECT, which therefore yields one row or none.
		insertSql += buildValues();
		insertSql += buildInsertWhere();
		listTemp.add(insertSql);
		// 更新已经存在的数据
		String updateSql = buildUpdateColunm();
		listTemp.add(updateSql);
		return listTemp;
	}

	/**
	 * The plain insert counterpart of buildColunm, with the same 14 columns. It must stay in step
	 * with buildValues.
	 */
	private static String buildInsertColunm() {
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("insert into UserInfo(")
				.append("userId , ")
				.append("userName , ")
				.append("userSex , ")
				.append("photoUri , ")
				.append("lczc , ")
				.append("jxzc , ")
				.append("skill , ")
				.append("userAccount , ")
				.append("isLoginApp , ")
				.append("isDel , ")
				.append("updateTime , ")
				.append("spells , ")
				.append("intro , ")
				.append("userTypeName)  ");
		return strBuf.toString();
	}

	/**
	 * The existence check matches on userId alone, so any stored row with that userId blocks the
	 * insert whatever its other columns hold.
	 */
	private String buildInsertWhere() {
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("where not exists ( select * from UserInfo where userId = ");
		strBuf.append("'" + Tools.sqliteEscape(userId) + "')");
		return strBuf.toString();
	}

	/**
	 * Touches only photoUri. When no row has this userId, the statement updates zero rows and does
	 * not fail.
	 */
	private String buildUpdateColunm() {
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("update UserInfo set ")
				.append(" photoUri = '" + Tools.sqliteEscape(photoUri) + "'")
				.append(" where ")
				.append(" userId = '" + Tools.sqliteEscape(userId) + "'");
		return strBuf.toString();
	}

}
