/*
 * Holds a list response made of an int Total plus a list of WlzxListItem records, each a flat set
 * of String properties with getters and setters. Nothing here ties Total to the list size,
 * converts values or validates them. Callers read the items and parse any field they need
 * themselves. WlzxListItem is a static nested class, so items can be created without a NetWlzx
 * instance.
 */
package com.torlelio.hospital.bean;

import java.util.List;

/**
 * Until set, Total is 0 and Result is null. A caller that iterates Result without a null check
 * will throw NullPointerException on an unset list.
 */
public class NetWlzx {

    public int getTotal() {
        return Total;
    }

    public void setTotal(int total) {
        Total = total;
    }

    /**
     * Total is an int while every item field is a String. A count read here needs no parsing, but
     * an unset value cannot be told apart from a real zero.
     */
    private int Total;
    /**
     * The field name starts with a capital R, while the getter and setter give the JavaBeans
     * property name result. A tool binding by field name sees Result; one binding through
     * accessors sees result.
     */
    private List<WlzxListItem> Result;

    public List<WlzxListItem> getResult() {
        return Result;
    }

    public void setResult(List<WlzxListItem> result) {
        Result = result;
    }


    /**
     * Being static, it keeps no reference to an enclosing NetWlzx and has the implicit public
     * no-argument constructor, so new NetWlzx.WlzxListItem() works on its own.
     */
    public static class WlzxListItem {
        public String getWaittime() {
            return waittime;
        }

        public void setWaittime(String waittime) {
            this.waittime = waittime;
        }

        /**
         * Fields sit in mixed order next to their accessors; the order has no effect. Each field
         * is private and reachable only through its own getter and setter.
         */
        private String waittime;
        private String ifcheck;

        public String getIfcheck() {
            return ifcheck;
        }

        public void setIfcheck(String ifcheck) {
            this.ifcheck = ifcheck;
        }

        public String getOvertime() {
            return overtime;
        }

        public void setOvertime(String overtime) {
            this.overtime = overtime;
        }

        private String overtime;

        /**
         * Accessor names keep the underscore, as in getQuesmain_content. The bean property name is
         * therefore quesmain_content, exactly matching the field.
         */
        public String getQuesmain_content() {
            return quesmain_content;
        }

        public void setQuesmain_content(String quesmain_content) {
            this.quesmain_content = quesmain_content;
        }

        private String quesmain_content;

        /**
         * Like every item field this is raw text. A caller needing a number or a time must parse
         * it and handle null for a value never set.
         */
        public String getQd_doctorgetprice() {
            return qd_doctorgetprice;
        }

        public void setQd_doctorgetprice(String qd_doctorgetprice) {
            this.qd_doctorgetprice = qd_doctorgetprice;
        }

        private String qd_doctorgetprice;

        public String getQuesmain_createtime() {
            return quesmain_createtime;
        }

        public void setQuesmain_createtime(String quesmain_createtime) {
            this.quesmain_createtime = quesmain_createtime;
        }

        private String quesmain_createtime;

        public String getAsk_provincename() {
            return ask_provincename;
        }

        public void setAsk_provincename(String ask_provincename) {
            this.ask_provincename = ask_provincename;
        }

        public String getAsk_cityname() {
            return ask_cityname;
        }

        public void setAsk_cityname(String ask_cityname) {
            this.ask_cityname = ask_cityname;
        }

        private String ask_provincename;
        private String ask_cityname;

        public String getQuesmain_id() {
            return quesmain_id;
        }

        public void setQuesmain_id(String quesmain_id) {
            this.quesmain_id = quesmain_id;
        }

        private String quesmain_id;

        public String getPatient_birth() {
            return patient_birth;
        }

        public void setPatient_birth(String patient_birth) {
            this.patient_birth = patient_birth;
        }

        public String getPatient_sex() {
            return patient_sex;
        }

        public void setPatient_sex(String patient_sex) {
            this.patient_sex = patient_sex;
        }

        private String patient_sex;
        private String patient_birth;

        public String getQd_sourcetype() {
            return qd_sourcetype;
        }

        public void setQd_sourcetype(String qd_sourcetype) {
            this.qd_sourcetype = qd_sourcetype;
        }

        public String getOpertype() {
            return opertype;
        }

        public void setOpertype(String opertype) {
            this.opertype = opertype;
        }

        public String getOpenauthflag() {
            return openauthflag;
        }

        public void setOpenauthflag(String openauthflag) {
            this.openauthflag = openauthflag;
        }

        private String qd_sourcetype;

        /**
         * reply_createTime mixes an underscore with camel case, so its property name is
         * reply_createTime as written. By contrast, quesmain_createtime is all lower case; code
         * looking properties up by name must match each spelling exactly.
         */
        public String getReply_createTime() {
            return reply_createTime;
        }

        public void setReply_createTime(String reply_createTime) {
            this.reply_createTime = reply_createTime;
        }

        private String openauthflag;
        private String opertype;

        private String reply_createTime;

        /**
         * questatus and qestatus, declared further down, are two separate fields with separate
         * accessors. Setting one leaves the other unchanged, so a caller must pick the one it
         * means.
         */
        public String getQuestatus() {
            return questatus;
        }

        public void setQuestatus(String questatus) {
            this.questatus = questatus;
        }

        private String questatus;

        public String getSourcememo() {
            return sourcememo;
        }

        public void setSourcememo(String sourcememo) {
            this.sourcememo = sourcememo;
        }

        private String sourcememo;

        public String getLasttime() {
            return lasttime;
        }

        public void setLasttime(String lasttime) {
            this.lasttime = lasttime;
        }

        private String lasttime;

        public String getConsultDetailTitle() {
            return consultDetailTitle;
        }

        public void setConsultDetailTitle(String consultDetailTitle) {
            this.consultDetailTitle = consultDetailTitle;
        }

        private String consultDetailTitle;

        public String getQd_docreplaycount() {
            return qd_docreplaycount;
        }

        public void setQd_docreplaycount(String qd_docreplaycount) {
            this.qd_docreplaycount = qd_docreplaycount;
        }

        private String qd_docreplaycount;

        public String getQd_checkstatus() {
            return qd_checkstatus;
        }

        public void setQd_checkstatus(String qd_checkstatus) {
            this.qd_checkstatus = qd_checkstatus;
        }

        private String qd_checkstatus;

        public String getIffavorable() {
            return iffavorable;
        }

        public void setIffavorable(String iffavorable) {
            this.iffavorable = iffavorable;
        }

        private String iffavorable;

        public String getIffreelovevalue() {
            return iffreelovevalue;
        }

        public void setIffreelovevalue(String iffreelovevalue) {
            this.iffreelovevalue = iffreelovevalue;
        }

        private String iffreelovevalue;

        public String getIffirstlovevalue() {
            return iffirstlovevalue;
        }

        public void setIffirstlovevalue(String iffirstlovevalue) {
            this.iffirstlovevalue = iffirstlovevalue;
        }

        private String iffirstlovevalue;

        public String getQd_questype() {
            return qd_questype;
        }

        public void setQd_questype(String qd_questype) {
            this.qd_questype = qd_questype;
        }

        private String qd_questype;

        private String qestatus;

        public String getQestatus() {
            return qestatus;
        }

        public void setQestatus(String qestatus) {
            this.qestatus = qestatus;
        }

        /**
         * Last item property. Like the rest it applies no default, so getQd_ordersstatus returns
         * null until the setter runs.
         */
        public String getQd_ordersstatus() {
            return qd_ordersstatus;
        }

        public void setQd_ordersstatus(String qd_ordersstatus) {
            this.qd_ordersstatus = qd_ordersstatus;
        }

        private String qd_ordersstatus;

    }
}
