/*
 * Holds a response with a String totalRow and three lists: Doctor records, department-user
 * relations, and UserIMRelation entities. Doctor and NetDeptUserRelation each turn themselves into
 * a database entity through parse, converting some String fields to int with Tools.parseInt.
 * Result6 already holds UserIMRelation objects and needs no conversion. Nothing here links the
 * three lists to one another or to totalRow.
 */
package com.torlelio.hospital.bean;

import com.torlelio.hospital.db.DeptUserRelation;
import com.torlelio.hospital.db.UserIMRelation;
import com.torlelio.hospital.db.UserInfo;
import com.torlelio.hospital.tools.Tools;

import java.util.List;

public class NetWokeMateDocList {
    /**
     * Unlike Total in NetWlzx, this count is a String and must be parsed before use.
     */
    private String totalRow;

    public String getTotalRow() {
        return totalRow;
    }

    public void setTotalRow(String totalRow) {
        this.totalRow = totalRow;
    }

    public List<Doctor> getResult() {
        return Result;
    }

    public void setResult(List<Doctor> result) {
        Result = result;
    }

    private List<Doctor> Result;

    /**
     * Doctor has no getters or setters, so its private fields can only be filled by code that
     * writes fields directly, such as reflection. parse is its only public method.
     */
    public static class Doctor {
        private String userAccount;
        private String userName;
        private String userId;
        private String userSex;
        private String photoUri;
        private String lczcName;
        private String appLoginNum;
        private String state;
        private String intro;
        private String skill;
        private String updateTime;
        private String xzzcName;

        public UserInfo parse() {
            UserInfo userInfo = new UserInfo();
            userInfo.setUserAccount(userAccount);
            userInfo.setUserName(userName);
            userInfo.setUserId(userId);
            userInfo.setIsDel(Tools.parseInt(state));
            userInfo.setIsLoginApp(Tools.parseInt(appLoginNum));
            userInfo.setLczc(lczcName);
            userInfo.setPhotoUri(photoUri);
            userInfo.setUserSex(Tools.parseInt(userSex));
            userInfo.setSkill(skill);
            userInfo.setUpdateTime(updateTime);
            // Unlike NetUser.parse, this copies xzzcName into UserInfo's Jxzc, so the two
            // conversions do not produce identical entities.
            userInfo.setJxzc(xzzcName);
            userInfo.setIntro(intro);
            userInfo.setSpells(userNameQuanPin);
            userInfo.setUserTypeName(userTypeName);
            return userInfo;
        }

        private String userNameQuanPin;

        private String userTypeName;
    }

    private List<NetDeptUserRelation> Result1;

    public List<NetDeptUserRelation> getResult1() {
        return Result1;
    }

    public void setResult1(List<NetDeptUserRelation> result1) {
        Result1 = result1;
    }

    public List<UserIMRelation> getResult6() {
        return Result6;
    }

    public void setResult6(List<UserIMRelation> result6) {
        Result6 = result6;
    }

    private List<UserIMRelation> Result6;

    /**
     * Like Doctor, it exposes only parse, so its fields are set by direct field access rather than
     * setters.
     */
    public static class NetDeptUserRelation {
        private String departDoctorId;
        private String departId;
        private String userId;
        private String xzzcName;
        private String orderId;
        private String isMainDept;
        private String state;
        private String updateTime;

        /**
         * Returns a new DeptUserRelation on each call. orderId, isMainDept and state go through
         * Tools.parseInt, and departDoctorId and updateTime are stored under the names
         * DepartUserId and InsertTime.
         */
        public DeptUserRelation parse() {
            DeptUserRelation departUser = new DeptUserRelation();
            departUser.setDepartUserId(departDoctorId);
            departUser.setDeptId(departId);
            departUser.setUserId(userId);
            departUser.setXzzc(xzzcName);
            departUser.setOrderId(Tools.parseInt(orderId));
            departUser.setMain(Tools.parseInt(isMainDept));
            departUser.setState(Tools.parseInt(state));
            departUser.setInsertTime(updateTime);
            return departUser;
        }
    }
}
