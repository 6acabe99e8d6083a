/*
 * Holds a feedback query result: a total kept as text and a list of feedback items, each a holder
 * of string fields for ids, groups, people, status and times. Values pass through the getters and
 * setters as they are, with no parsing of times or status and no check that the total matches the
 * list size. An item can be built empty and filled by setters, or built with only content, status
 * and creation time through the three-argument constructor.
 */
package com.torlelio.hospital.bean;

import java.util.List;

public class NetQueryFeedBack {

    /**
     * Capitalised like the item fields, and setTotal assigns without this because its parameter
     * differs only in case.
     */
    private String Total;
    /**
     * Stays null until set, so callers iterating it need a null check.
     */
    private List<NetQueryFeedBackItem> result;


    public String getTotal() {
        return Total;
    }

    public void setTotal(String total) {
        Total = total;
    }

    public List<NetQueryFeedBackItem> getResult() {
        return result;
    }

    public void setResult(List<NetQueryFeedBackItem> result) {
        this.result = result;
    }

    /**
     * Every field name starts with a capital letter and each setter's parameter uses the same name
     * in lower camel case, so the unqualified assignments inside the setters reach the fields, not
     * the parameters.
     */
    public static class NetQueryFeedBackItem {
        private String Id;
        private String CreateConditionId;
        private String CurrentConditionId;
        private String Level;
        private String FeedbackKinds;
        private String FeedBackType;
        private String Content;
        private String DutyGroupId;
        private String DutyGroupName;
        private String DealGroupId;
        private String DealGroupName;
        private String DealPersonId;
        private String Status;
        private String CreateTime;
        private String DealTime;
        private String OperatorId;
        private String FeedbackObject;
        private String FeedbackObjectId;
        private String Repeated;
        private String DealPersonName;
        private String OperatorName;
        private String OperatorObject;

        /**
         * Declared explicitly because adding the three-argument constructor removes Java's
         * implicit no-argument one; without this line, new NetQueryFeedBackItem() would not
         * compile.
         */
        public NetQueryFeedBackItem() {
        }

        /**
         * Sets only Content, Status and CreateTime. Every other field, such as Id or DealTime,
         * stays null, so an item made this way returns null from those getters.
         */
        public NetQueryFeedBackItem(String content, String status, String createTime) {
            Content = content;
            Status = status;
            CreateTime = createTime;
        }

        public String getId() {
            return Id;
        }

        public void setId(String id) {
            Id = id;
        }

        public String getCreateConditionId() {
            return CreateConditionId;
        }

        public void setCreateConditionId(String createConditionId) {
            CreateConditionId = createConditionId;
        }

        public String getCurrentConditionId() {
            return CurrentConditionId;
        }

        public void setCurrentConditionId(String currentConditionId) {
            CurrentConditionId = currentConditionId;
        }

        /**
         * FeedbackKinds and FeedBackType differ in the case of B, and each getter follows its
         * field's spelling exactly, so callers must match that spelling.
         */
        public String getFeedbackKinds() {
            return FeedbackKinds;
        }

        public void setFeedbackKinds(String feedbackKinds) {
            FeedbackKinds = feedbackKinds;
        }

        public String getFeedBackType() {
            return FeedBackType;
        }

        public void setFeedBackType(String feedBackType) {
            FeedBackType = feedBackType;
        }

        public String getContent() {
            return Content;
        }

        public void setContent(String content) {
            Content = content;
        }

        public String getDutyGroupId() {
            return DutyGroupId;
        }

        public void setDutyGroupId(String dutyGroupId) {
            DutyGroupId = dutyGroupId;
        }

        public String getDutyGroupName() {
            return DutyGroupName;
        }

        public void setDutyGroupName(String dutyGroupName) {
            DutyGroupName = dutyGroupName;
        }

        public String getDealGroupId() {
            return DealGroupId;
        }

        public void setDealGroupId(String dealGroupId) {
            DealGroupId = dealGroupId;
        }

        public String getDealGroupName() {
            return DealGroupName;
        }

        public void setDealGroupName(String dealGroupName) {
            DealGroupName = dealGroupName;
        }

        public String getDealPersonId() {
            return DealPersonId;
        }

        public void setDealPersonId(String dealPersonId) {
            DealPersonId = dealPersonId;
        }

        public String getDealPersonName() {
            return DealPersonName;
        }

        public void setDealPersonName(String dealPersonName) {
            DealPersonName = dealPersonName;
        }

        public String getLevel() {
            return Level;
        }

        public void setLevel(String level) {
            Level = level;
        }

        /**
         * DealTime and CreateTime are both plain strings; nothing here compares them or checks
         * their format.
         */
        public String getDealTime() {
            return DealTime;
        }

        public void setDealTime(String dealTime) {
            DealTime = dealTime;
        }

        public String getStatus() {
            return Status;
        }

        public void setStatus(String status) {
            Status = status;
        }

        public String getCreateTime() {
            return CreateTime;
        }

        public void setCreateTime(String createTime) {
            CreateTime = createTime;
        }

        public String getOperatorId() {
            return OperatorId;
        }

        public void setOperatorId(String operatorId) {
            OperatorId = operatorId;
        }

        public String getFeedbackObject() {
            return FeedbackObject;
        }

        public void setFeedbackObject(String feedbackObject) {
            FeedbackObject = feedbackObject;
        }

        public String getFeedbackObjectId() {
            return FeedbackObjectId;
        }

        public void setFeedbackObjectId(String feedbackObjectId) {
            FeedbackObjectId = feedbackObjectId;
        }

        /**
         * Repeated is a String, not a boolean, and no method here interprets its value.
         */
        public String getRepeated() {
            return Repeated;
        }

        public void setRepeated(String repeated) {
            Repeated = repeated;
        }

        public String getOperatorName() {
            return OperatorName;
        }

        public void setOperatorName(String operatorName) {
            OperatorName = operatorName;
        }

        public String getOperatorObject() {
            return OperatorObject;
        }

        public void setOperatorObject(String operatorObject) {
            OperatorObject = operatorObject;
        }
    }
}
