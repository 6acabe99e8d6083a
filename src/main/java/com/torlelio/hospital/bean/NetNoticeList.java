/*
 * Holds one page of notices: a total-row value kept as text and a list of Notice records, each a
 * plain holder of string fields with getters and setters. Nothing here converts, validates or
 * orders the data, so callers reading the list through getResult must allow for null when it was
 * never set. The nested Notice type is also used by NetOrgInfo as the element type of its own
 * notice list.
 */
package com.torlelio.hospital.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Only the nested Notice implements Serializable, not this outer holder, so a single notice can go
 * where a Serializable is required but this wrapper cannot.
 */
public class NetNoticeList {

    /**
     * Kept as a String, so a caller that needs the count must parse it and handle null or
     * non-numeric text itself.
     */
    private String totalRow;
    /**
     * The field name starts with a capital R while the accessors are getResult and setResult; the
     * setter's parameter differs only in case, so its unqualified assignment reaches this field.
     */
    private List<Notice> Result;


    public String getTotalRow() {
        return totalRow;
    }

    public void setTotalRow(String totalRow) {
        this.totalRow = totalRow;
    }

    public List<Notice> getResult() {
        return Result;
    }

    public void setResult(List<Notice> result) {
        Result = result;
    }

    /**
     * Static nested class, so a Notice can be created without an outer NetNoticeList. Every field
     * is a String, including insertTime and both state fields, and each getter returns its field
     * unchanged.
     */
    public static class Notice implements Serializable {

        private String hospitalId;
        private String doctorUid;
        private String content;
        private String insertTime;
        private String noticeId;
        private String state;
        private String title;
        private String receiveDoctorSn;
        private String receiveDoctorUid;
        private String doctorName;
        private String noticeState;

        public String getNoticeState() {
            return noticeState;
        }

        public void setNoticeState(String noticeState) {
            this.noticeState = noticeState;
        }

        public String getHospitalId() {
            return hospitalId;
        }

        public void setHospitalId(String hospitalId) {
            this.hospitalId = hospitalId;
        }

        public String getDoctorUid() {
            return doctorUid;
        }

        public void setDoctorUid(String doctorUid) {
            this.doctorUid = doctorUid;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getInsertTime() {
            return insertTime;
        }

        public void setInsertTime(String insertTime) {
            this.insertTime = insertTime;
        }

        public String getNoticeId() {
            return noticeId;
        }

        public void setNoticeId(String noticeId) {
            this.noticeId = noticeId;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDoctorName() {
            return doctorName;
        }

        public void setDoctorName(String doctorName) {
            this.doctorName = doctorName;
        }

        public String getReceiveDoctorUid() {
            return receiveDoctorUid;
        }

        public void setReceiveDoctorUid(String receiveDoctorUid) {
            this.receiveDoctorUid = receiveDoctorUid;
        }

        public String getReceiveDoctorSn() {
            return receiveDoctorSn;
        }

        public void setReceiveDoctorSn(String receiveDoctorSn) {
            this.receiveDoctorSn = receiveDoctorSn;
        }
    }
}
