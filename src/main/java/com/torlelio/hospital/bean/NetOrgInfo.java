/*
 * Groups summary values for one organisation, namely department and user counts kept as text, a
 * name and a photo reference, together with a list of notices.
 */
package com.torlelio.hospital.bean;

import java.util.List;

public class NetOrgInfo {

    private String departNum;
    private String userNum;
    private String orgName;
    private String photoUri;
    /**
     * Reuses NetNoticeList.Notice as the element type, so any change to that class changes what
     * this list holds.
     */
    private List<NetNoticeList.Notice> Result;

    public String getDepartNum() {
        return departNum;
    }

    public void setDepartNum(String departNum) {
        this.departNum = departNum;
    }


    public String getUserNum() {
        return userNum;
    }

    public void setUserNum(String userNum) {
        this.userNum = userNum;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }

    public List<NetNoticeList.Notice> getResult() {
        return Result;
    }

    public void setResult(List<NetNoticeList.Notice> result) {
        Result = result;
    }

}
