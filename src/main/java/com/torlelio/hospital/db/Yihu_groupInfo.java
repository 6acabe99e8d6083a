/*
 * Maps one group record to the yihu_groupInfo table through afinal @Property annotations, and
 * implements Serializable, so an instance can go through Java serialization. Most fields are text,
 * including counts and flags such as staffCount, state and isIn, so callers compare strings like
 * "0" and "1" rather than numbers. The full constructor sets every column except id; the empty
 * constructor leaves every field null or zero.
 */
package com.torlelio.hospital.db;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Property;
import net.tsz.afinal.annotation.sqlite.Table;

/** 描述：保存个人组与组之间的
 */
@Table(name = "yihu_groupInfo")
public class Yihu_groupInfo implements Serializable{
    /**
     * Neither constructor sets id; it stays 0 until setId is called.
     */
    @Property(column = "id", defaultValue = "")
    private int id;
    @Property(column = "groupId", defaultValue = "")
    private String groupId;//组ID
    @Property(column = "groupClientId", defaultValue = "")
    private String groupClientId;//IM组ID
    @Property(column = "groupName", defaultValue = "")
    private String groupName;//组名
    @Property(column = "groupPhoto", defaultValue = "")
    private String groupPhoto;//组头像
    @Property(column = "publishId", defaultValue = "")
    private String publishId;//服务id
    @Property(column = "publishName", defaultValue = "")
    private String publishName;//服务name
    /**
     * Member count kept as text, not an int.
     */
    @Property(column = "staffCount", defaultValue = "")
    private String staffCount;//成员
    @Property(column = "ownerId", defaultValue = "")
    private String ownerId;//owner表示发送者，自己为-1
    @Property(column = "createTime", defaultValue = "")
    private String createTime;//创建时间
    @Property(column = "closeTime", defaultValue = "")
    private String closeTime;//服务结束时间
    @Property(column = "state", defaultValue = "")
    private String state;//服务状态 3表示已结束
    /**
     * Declared column default is "1", meaning in the group.
     */
    @Property(column = "isIn", defaultValue = "1")
    private String isIn;//是否在组 0表示不在组 1表示在组

    /**
     * All twelve parameters are Strings, so swapping two of them still compiles; the order must
     * match the field order shown here.
     */
    public Yihu_groupInfo(String groupId, String groupClientId, String groupName, String groupPhoto,
                          String publishId, String publishName, String staffCount, String ownerId, String createTime,
                          String closeTime, String state, String isIn)
    {
        this.groupId = groupId;
        this.groupClientId = groupClientId;
        this.groupName = groupName;
        this.groupPhoto = groupPhoto;
        this.publishId = publishId;
        this.publishName = publishName;
        this.staffCount = staffCount;
        this.ownerId = ownerId;
        this.createTime = createTime;
        this.closeTime = closeTime;
        this.state = state;
        this.isIn = isIn;
    }

    /**
     * Leaves all fields unset, so isIn is null here rather than its column default.
     */
    public Yihu_groupInfo() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupClientId() {
        return groupClientId;
    }

    public void setGroupClientId(String groupClientId) {
        this.groupClientId = groupClientId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupPhoto() {
        return groupPhoto;
    }

    public void setGroupPhoto(String groupPhoto) {
        this.groupPhoto = groupPhoto;
    }

    public String getPublishId() {
        return publishId;
    }

    public void setPublishId(String publishId) {
        this.publishId = publishId;
    }

    public String getPublishName() {
        return publishName;
    }

    public void setPublishName(String publishName) {
        this.publishName = publishName;
    }

    public String getStaffCount() {
        return staffCount;
    }

    public void setStaffCount(String staffCount) {
        this.staffCount = staffCount;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    /**
     * Returns the raw text, "0" or "1" by the field comment, or null if never set.
     */
    public String getIsIn() {
        return isIn;
    }

    public void setIsIn(String isIn) {
        this.isIn = isIn;
    }

    public String getCloseTime() {
        return closeTime;
    }

    public void setCloseTime(String closeTime) {
        this.closeTime = closeTime;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
