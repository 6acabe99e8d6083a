/*
 * Maps a followed hospital's record to the OrgInfo table through afinal's Table and Property
 * annotations, and renders the same data as one REPLACE statement. A caller joins buildColunm and
 * buildValues to get the full statement, since the column list in one and the value list in the
 * other line up position by position. Text fields are escaped and single-quoted, while LONG, LAT
 * and isDel are written as bare numbers.
 */
package com.torlelio.hospital.db;

import com.torlelio.hospital.tools.Tools;

import net.tsz.afinal.annotation.sqlite.Property;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 关注医院
 * 
 */
@Table(name = "OrgInfo")
public class OrgInfo {
	/**
	 * id is not among the columns buildColunm writes, so the generated statement never sets it.
	 */
	@Property(column = "id", defaultValue = "")
	private int id;
	@Property(column = "orgId", defaultValue = "")
	private String orgId;
	@Property(column = "orgName", defaultValue = "")
	private String orgName;
	@Property(column = "orgShort", defaultValue = "")
	private String orgShort;
	@Property(column = "provinceId", defaultValue = "")
	private String provinceId;
	@Property(column = "province", defaultValue = "")
	private String province;
	@Property(column = "city", defaultValue = "")
	private String city;
	@Property(column = "cityId", defaultValue = "")
	private String cityId;
	@Property(column = "orgBrief", defaultValue = "")
	private String orgBrief;
	@Property(column = "address", defaultValue = "")
	private String address;
	@Property(column = "levelID", defaultValue = "")
	private String levelID;
	@Property(column = "level", defaultValue = "")
	private String level;
	@Property(column = "orgCode", defaultValue = "")
	private String orgCode;
	/**
	 * LONG and LAT default to 0 in the column mapping and are rendered with String.valueOf, so a
	 * latitude of 31.5f appears as 31.5 in the SQL.
	 */
	@Property(column = "LONG", defaultValue = "0")
	private float LONG;
	@Property(column = "LAT", defaultValue = "0")
	private float LAT;
	@Property(column = "photoUri", defaultValue = "")
	private String photoUri;
	/**
	 * Defaults to 0 in the mapping and is written unquoted as an integer.
	 */
	@Property(column = "isDel", defaultValue = "0")
	private int isDel;
	@Property(column = "remark", defaultValue = "")
	private String remark;
	@Property(column = "updateTime", defaultValue = "")
	private String updateTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getOrgShort() {
		return orgShort;
	}

	public void setOrgShort(String orgShort) {
		this.orgShort = orgShort;
	}

	public String getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getOrgBrief() {
		return orgBrief;
	}

	public void setOrgBrief(String orgBrief) {
		this.orgBrief = orgBrief;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLevelID() {
		return levelID;
	}

	public void setLevelID(String levelID) {
		this.levelID = levelID;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getOrgCode() {
		return orgCode;
	}

	public void setOrgCode(String orgCode) {
		this.orgCode = orgCode;
	}

	public float getLONG() {
		return LONG;
	}

	public void setLONG(float lONG) {
		LONG = lONG;
	}

	public float getLAT() {
		return LAT;
	}

	public void setLAT(float lAT) {
		LAT = lAT;
	}

	public String getPhotoUri() {
		return photoUri;
	}

	public void setPhotoUri(String photoUri) {
		this.photoUri = photoUri;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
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

	/**
	 * 列名
	 * 
	 * @return
	 */
	public String buildColunm() {
		StringBuffer buffer = new StringBuffer();
		// In SQLite, REPLACE INTO deletes any existing row that conflicts with the new one on a
		// unique key and then inserts; which columns are unique is decided by the table
		// definition.
		buffer.append("REPLACE INTO OrgInfo (").append("orgId , ")
				.append("orgName , ").append("orgShort , ")
				.append("provinceId , ").append("province , ")
				.append("city , ").append("cityId , ").append("orgBrief , ")
				.append("address , ").append("levelID , ").append("level , ")
				.append("orgCode , ").append("LONG , ").append("LAT , ")
				.append("photoUri , ").append("isDel , ").append("remark , ")
				.append("updateTime)  ");
		return buffer.toString();
	}

	/**
	 * 值
	 * 
	 * @return
	 */
	public String buildValues() {
		StringBuffer buffer = new StringBuffer();
		// SELECT lets the values follow the column list directly; there are eighteen values for
		// the eighteen columns of buildColunm, in the same order, and they must stay aligned.
		buffer.append(" SELECT ")
				.append("'" + Tools.sqliteEscape(orgId) + "' , ")
				.append("'" + Tools.sqliteEscape(orgName) + "' , ")
				.append("'" + Tools.sqliteEscape(orgShort) + "' , ")
				.append("'" + Tools.sqliteEscape(provinceId) + "' , ")
				.append("'" + Tools.sqliteEscape(province) + "' , ")
				.append("'" + Tools.sqliteEscape(city) + "' , ")
				.append("'" + Tools.sqliteEscape(cityId) + "' , ")
				.append("'" + Tools.sqliteEscape(orgBrief) + "' , ")
				.append("'" + Tools.sqliteEscape(address) + "' , ")
				.append("'" + Tools.sqliteEscape(levelID) + "' , ")
				.append("'" + Tools.sqliteEscape(level) + "' , ")
				.append("'" + Tools.sqliteEscape(orgCode) + "' , ")
				.append(String.valueOf(LONG) + " , ")
				.append(String.valueOf(LAT) + " , ")
				.append("'" + Tools.sqliteEscape(photoUri) + "' , ")
				.append(String.valueOf(isDel) + " , ")
				.append("'" + Tools.sqliteEscape(remark) + "' , ")
				.append("'" + Tools.sqliteEscape(updateTime) + "'");
		return buffer.toString();
	}

}
