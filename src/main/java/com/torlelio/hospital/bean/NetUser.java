/*
 * Holds one user record as plain String properties and turns it into a UserInfo entity. The
 * setters fill the fields, and parse then copies a subset into a new UserInfo. On the way, parse
 * converts state, appLoginNum and userSex to int with Tools.parseInt and passes the other copied
 * fields as text. Each call builds a fresh UserInfo, so later changes to this bean do not alter a
 * UserInfo already returned.
 */
package com.torlelio.hospital.bean;

import com.torlelio.hospital.db.UserInfo;
import com.torlelio.hospital.tools.Tools;

import java.io.Serializable;

/**
 * Java serialization of this class works because every field is a String; adding a field of a
 * non-serializable type would make it fail.
 */
public class NetUser implements Serializable {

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

    public String getDepartName() {
        return departName;
    }

    public void setDepartName(String departName) {
        this.departName = departName;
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

    public String getUserSex() {
        return userSex;
    }

    public void setUserSex(String userSex) {
        this.userSex = userSex;
    }

    public String getLczcName() {
        return lczcName;
    }

    public void setLczcName(String lczcName) {
        this.lczcName = lczcName;
    }

    public String getXzzcName() {
        return xzzcName;
    }

    public void setXzzcName(String xzzcName) {
        this.xzzcName = xzzcName;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPhotoUri() {
        return this.photoUri;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }

    public String getAppLoginNum() {
        return this.appLoginNum;
    }

    public void setAppLoginNum(String appLoginNum) {
        this.appLoginNum = appLoginNum;
    }

    public String getUserAccount() {
        return this.userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public String getIsFirend() {
        return this.isFirend;
    }

    public void setIsFirend(String isFirend) {
        this.isFirend = isFirend;
    }

    public String getIsFirendInvite() {
        return this.isFirendInvite;
    }

    public void setIsFirendInvite(String isFirendInvite) {
        this.isFirendInvite = isFirendInvite;
    }

    public String getDiseaseNames() {
        return this.diseaseNames;
    }

    public void setDiseaseNames(String diseaseNames) {
        this.diseaseNames = diseaseNames;
    }

    public String getEnabled() {
        return this.enabled;
    }

    public void setEnabled(String enabled) {
        this.enabled = enabled;
    }

    public String getIntro() {
        return this.intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getDepartId() {
        return this.departId;
    }

    public void setDepartId(String departId) {
        this.departId = departId;
    }

    public String getSkill() {
        return this.skill;
    }

    public void setSkill(String skill) {
        this.skill = skill;
    }

    public String getState() {
        return this.state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getUpdateTime() {
        return this.updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getSpells() {
        return this.spells;
    }

    public void setSpells(String spells) {
        this.spells = spells;
    }

    public String getUserNameQuanPin() {
        return this.userNameQuanPin;
    }

    public void setUserNameQuanPin(String userNameQuanPin) {
        this.userNameQuanPin = userNameQuanPin;
    }

    /**
     * parse skips orgId, orgName, departName, xzzcName, orderId, isFirend, isFirendInvite,
     * diseaseNames, enabled, departId and spells. Values set in these fields stay on this bean
     * only and never reach UserInfo.
     */
    private String orgId;
    private String orgName;
    private String departName;
    private String userId;
    private String userName;
    private String userSex;
    private String lczcName;
    private String xzzcName;
    private String orderId;
    private String photoUri;
    private String appLoginNum;
    private String userAccount;
    private String isFirend;
    private String isFirendInvite;
    private String diseaseNames;
    private String enabled;
    private String intro;
    private String departId;
    private String skill;
    private String state;
    private String updateTime;
    private String spells;
    private String userNameQuanPin;

    public String getUserTypeName() {
        return userTypeName;
    }

    public void setUserTypeName(String userTypeName) {
        this.userTypeName = userTypeName;
    }

    private String userTypeName;
    /**
     * userType is not copied by parse either; only userTypeName is, so the two can differ freely
     * without affecting the converted entity.
     */
    private String userType;

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    /**
     * Builds a new UserInfo from the current field values and returns it without modifying this
     * bean. Calling it twice gives two separate objects with equal values. String fields go
     * straight to the UserInfo setters with no checks or trimming.
     */
    public UserInfo parse() {
        UserInfo userInfo = new UserInfo();
        userInfo.setUserAccount(userAccount);
        userInfo.setUserName(userName);
        userInfo.setUserId(userId);
        // The text in state is converted by Tools.parseInt and stored as UserInfo's IsDel value.
        // Whatever parseInt returns for null or non-numeric text is what gets stored.
        userInfo.setIsDel(Tools.parseInt(state));
        // appLoginNum is stored under a differently named property, IsLoginApp, after the same int
        // conversion.
        userInfo.setIsLoginApp(Tools.parseInt(appLoginNum));
        userInfo.setLczc(lczcName);
        userInfo.setPhotoUri(photoUri);
        // userSex is the third and last field turned into an int here.
        userInfo.setUserSex(Tools.parseInt(userSex));
        userInfo.setSkill(skill);
        userInfo.setUpdateTime(updateTime);
        // UserInfo's Spells value comes from userNameQuanPin, not from this class's own spells
        // field. A value set only through setSpells therefore never reaches UserInfo.
        userInfo.setSpells(userNameQuanPin);
        userInfo.setIntro(intro);
        // UserTypeName is copied as text, and the separate userType field is left out.
        userInfo.setUserTypeName(userTypeName);
        return userInfo;

    }
}
