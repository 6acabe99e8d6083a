/*
 * Holds the doctor's profile fields. Setters exist for loginId, sex, photo, department, the three
 * titles, userType, userTypeName, skill and intro, so these can be changed after reading; userId,
 * orgId, cityId and the other fields keep the values they were read with.
 */
package com.torlelio.hospital.bean;

import com.torlelio.hospital.contant.Constant;

import java.io.Serializable;

/**
 * The logged-in doctor: read from the appLogin reply with Gson, kept in AppContext.user and saved
 * to a file by CommonTools.userToFile.
 */
public class User implements Serializable {
	/**
	 * serialVersionUID is fixed at 1 so that a User saved by CommonTools.userToFile still reads
	 * back after compatible class changes, such as added fields. Without it, the computed id would
	 * change with the class and reading the saved file would fail.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * userId has no setter, unlike loginId, so it stays as it was read.
	 */
	private String userId;
	private String loginId; // account typed at login
	private String userName;
	private String sex;
	private String photoUri;
	private String orgId;
	private String orgName;
	private String cityId;
	private String departId;
	private String departName;
	private String bigDepartmentSn;
	private String twoStandardDeptId;
	private String lczcName; // clinical title
	private String jxzcName; // teaching title
	private String xzzcName; // administrative title
	private String userType; // "1" physician
	private String userTypeName;
	private String skill;
	private String intro;
	private String honorPhoto;
	private String url; // QR card link

	/**
	 * The built-in demo account (login 99999999999 / 999999, see Login), made from the LULU_
	 * constants; it belongs to the built-in customer service organisation.
	 */
	public User getLulu() {
		// getLulu is an instance method but ignores this object. It returns a fresh User and
		// leaves the caller's own User untouched.
		User user = new User();
		user.userId = Constant.LULU_ID;
		user.loginId = Constant.LULU_ACCOUNT;
		user.userName = Constant.LULU_NAME;
		user.sex = Constant.LULU_SEX;
		user.photoUri = Constant.LULU_PHOTOURI;
		user.orgId = Constant.LULU_ORGID;
		user.orgName = Constant.LULU_ORGNAME;
		// getLulu sets only these eight fields. departName, the titles, userType and the rest stay
		// null, so code reading them for the demo account must allow for null.
		user.departId = Constant.LULU_DEPTID;
		return user;
	}

	public String getUserId() {
		return userId;
	}

	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public String getUserName() {
		return userName;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getPhotoUri() {
		return photoUri;
	}

	public void setPhotoUri(String photoUri) {
		this.photoUri = photoUri;
	}

	public String getOrgId() {
		return orgId;
	}

	public String getOrgName() {
		return orgName;
	}

	public String getCityId() {
		return cityId;
	}

	public String getDepartId() {
		return departId;
	}

	public void setDepartId(String departId) {
		this.departId = departId;
	}

	public String getDepartName() {
		return departName;
	}

	public void setDepartName(String departName) {
		this.departName = departName;
	}

	public String getBigDepartmentSn() {
		return bigDepartmentSn;
	}

	public String getTwoStandardDeptId() {
		return twoStandardDeptId;
	}

	public String getLczcName() {
		return lczcName;
	}

	public void setLczcName(String lczcName) {
		this.lczcName = lczcName;
	}

	public String getJxzcName() {
		return jxzcName;
	}

	public void setJxzcName(String jxzcName) {
		this.jxzcName = jxzcName;
	}

	public String getXzzcName() {
		return xzzcName;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public void setUserTypeName(String userTypeName) {
		this.userTypeName = userTypeName;
	}

	public String getSkill() {
		return skill;
	}

	public void setSkill(String skill) {
		this.skill = skill;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getHonorPhoto() {
		return honorPhoto;
	}

	public String getUrl() {
		return url;
	}
}
