/*
 * Carries organisation data and turns it into a fresh OrgInfo through parse, copying text fields
 * across and passing jd, wd and state through Tools.parseFloat and Tools.parseInt first.
 */
package com.torlelio.hospital.bean;

import com.torlelio.hospital.db.OrgInfo;
import com.torlelio.hospital.tools.Tools;

/**
 * There are no getters, setters or constructor arguments, so parse copies whatever was written
 * into the private fields from outside, and text fields left unset arrive in OrgInfo as null.
 */
public class NetOrg {

    private String orgId;
    private String orgName;
    private String provinceId;
    private String provinceName;
    private String cityId;
    private String cityName;
    private String shortName;
    private String intro;
    private String address;
    private String jd;
    private String wd;
    private String levelId;
    private String photoUri;
    private String state;
    private String updateTime;


    /**
     * Each call builds a new OrgInfo, and several fields change name on the way: provinceName goes
     * to setProvince, shortName to setOrgShort, intro to setOrgBrief and state to setIsDel.
     */
    public OrgInfo parse() {
        OrgInfo orgInfo = new OrgInfo();
        orgInfo.setOrgId(this.orgId);
        orgInfo.setOrgName(this.orgName);
        orgInfo.setProvince(this.provinceName);
        orgInfo.setProvinceId(this.provinceId);
        orgInfo.setCityId(this.cityId);
        orgInfo.setCity(this.cityName);
        orgInfo.setOrgShort(this.shortName);
        orgInfo.setOrgBrief(this.intro);
        orgInfo.setAddress(this.address);
        orgInfo.setLONG(Tools.parseFloat(this.jd));
        orgInfo.setLAT(Tools.parseFloat(this.wd));
        orgInfo.setLevelID(this.levelId);
        orgInfo.setPhotoUri(this.photoUri);
        orgInfo.setIsDel(Tools.parseInt(this.state));
        orgInfo.setUpdateTime(this.updateTime);
        return orgInfo;
    }


}
