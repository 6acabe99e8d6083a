/*
 * Models one question record as a total plus a single QuestionContent, not a list. The content
 * object gathers the question's own fields with a nested doctor, patient details, file entries and
 * replies, each a separate static type. Almost every accessor returns or stores its field
 * unchanged. getIllness puts a placeholder in place of an empty value, and each Replys keeps its
 * content as an Object with two getters that read it differently. Replys also carries public
 * fields with starting values that no method here touches, so they are reached only by direct
 * field access.
 */
package com.torlelio.hospital.bean;

import android.text.TextUtils;

import java.util.List;

public class NetQuestionContent {

    /**
     * Kept as text; nothing here ties it to the single Result object.
     */
    private String Total;
    /**
     * A single object rather than a list, so getResult returns null, not an empty collection, when
     * nothing was set.
     */
    private QuestionContent Result;

    public String getTotal() {
        return Total;
    }

    public void setTotal(String total) {
        Total = total;
    }

    public QuestionContent getResult() {
        return Result;
    }

    public void setResult(QuestionContent result) {
        Result = result;
    }

    /**
     * Numeric-looking fields such as price, userBalance, filesCount and docReplayCount are
     * Strings, so callers that compute with them must parse them and handle null themselves.
     */
    public static class QuestionContent {
        private String userid;
        private String quID;
        private String createTime;
        private String platform;
        private String sourceType;
        /**
         * Nested doctor details; getDoctor returns null when no doctor object was set.
         */
        private QuestionDoc doctor;
        private List<Replys> replys;
        private PatientMess patientMess;
        private List<FileMess> fileMess;
        private String filesCount;
        private String handid;
        private String price;
        private String userBalance;
        private String content;
        private String doctorUid;
        private String docReplayCount;
        private String illness;// 既往史
        private String treatmentExperience;//治疗经过
        private String pathogenesisTime;//发病时间
        private String openAuthFlag;//是否上传电子病历


        public String getQuID() {
            return quID;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getPlatform() {
            return platform;
        }

        public String getSourceType() {
            return sourceType;
        }

        /**
         * Returns the stored list itself, not a copy, so a caller that adds or removes replies
         * changes this object's list.
         */
        public List<Replys> getReplys() {
            return replys;
        }

        public void setReplys(List<Replys> replys) {
            this.replys = replys;
        }

        public String getUserid() {
            return userid;
        }

        public PatientMess getPatientMess() {
            return patientMess;
        }

        public void setPatientMess(PatientMess patientMess) {
            this.patientMess = patientMess;
        }

        public QuestionDoc getDoctor() {
            return doctor;
        }

        public void setDoctor(QuestionDoc doctor) {
            this.doctor = doctor;
        }

        public String getContent() {
            return content;
        }

        public String getUserBalance() {
            return userBalance;
        }

        public String getPrice() {
            return price;
        }

        public String getFilesCount() {
            return filesCount;
        }

        public String getHandid() {
            return handid;
        }

        public String getDoctorUid() {
            return doctorUid;
        }

        public String getDocReplayCount() {
            return docReplayCount;
        }

        public void setDocReplayCount(String docReplayCount) {
            this.docReplayCount = docReplayCount;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setUserBalance(String userBalance) {
            this.userBalance = userBalance;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public void setFilesCount(String filesCount) {
            this.filesCount = filesCount;
        }

        public void setHandid(String handid) {
            this.handid = handid;
        }

        public void setDoctorUid(String doctorUid) {
            this.doctorUid = doctorUid;
        }

        /**
         * Like getReplys, hands back the stored list itself, and returns null when none was set.
         */
        public List<FileMess> getFileMess() {
            return fileMess;
        }

        public void setFileMess(List<FileMess> fileMess) {
            this.fileMess = fileMess;
        }

        public void setQuID(String quID) {
            this.quID = quID;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public void setPlatform(String platform) {
            this.platform = platform;
        }

        public void setSourceType(String sourceType) {
            this.sourceType = sourceType;
        }

        /**
         * TextUtils.isEmpty is true for both null and a zero-length string, so either one yields
         * "无". A string of only spaces is not empty and is returned as is. The setter stores the
         * raw value, so the substitution happens only here, and the other history fields such as
         * treatmentExperience get no such default.
         */
        public String getIllness() {
            return TextUtils.isEmpty(illness) ? "无" : illness;
        }

        /**
         * Stores the value unchanged, including null, because the fallback is applied on read.
         */
        public void setIllness(String illness) {
            this.illness = illness;
        }

        /**
         * Mixes two kinds of state. The private fields with accessors hold the reply's data, while
         * the public fields have no accessors and are read and written by direct access. Each new
         * Replys starts from the initial values given on those public fields, and isEnable starts
         * as true.
         */
        public static class Replys {

            public String playTime = "";
            public boolean isEnable = true;
            public String localPath = null;
            public boolean isPlayAnimation = false;
            public int direction = 0;
            private String userType;
            /**
             * Declared as Object so any value type can be stored; the two getContent overloads
             * below decide how it comes back.
             */
            private Object content;
            private String checkTime;
            private String replyid;
            private String filesCount;
            private String rpType;
            private String platform;

            public String getCheckTime() {
                return checkTime;
            }

            public void setCheckTime(String checkTime) {
                this.checkTime = checkTime;
            }

            /**
             * Returns the stored object untouched whatever isObject holds; the argument only
             * selects this overload over the text-returning one.
             */
            public Object getContent(boolean isObject) {
                return content;
            }

            /**
             * Converts through toString, so a stored Integer 5 yields "5", and null yields an
             * empty string rather than null; callers that need the original type must use
             * getContent(true) or getContent(false).
             */
            public String getContent() {
                return content != null ? content.toString() : "";
            }

            /**
             * Accepts any object, including null, which getContent() then reports as "".
             */
            public void setContent(Object content) {
                this.content = content;
            }

            public String getPlatform() {
                return platform;
            }

            public void setPlatform(String platform) {
                this.platform = platform;
            }

            public String getRpType() {
                return rpType;
            }

            public void setRpType(String rpType) {
                this.rpType = rpType;
            }

            public String getFilesCount() {
                return filesCount;
            }

            public void setFilesCount(String filesCount) {
                this.filesCount = filesCount;
            }

            public String getReplyid() {
                return replyid;
            }

            public void setReplyid(String replyid) {
                this.replyid = replyid;
            }

            public String getUserType() {
                return userType;
            }

            public void setUserType(String userType) {
                this.userType = userType;
            }
        }

        /**
         * A String flag with no boolean helper, so callers compare its text themselves.
         */
        public String getOpenAuthFlag() {
            return openAuthFlag;
        }

        public void setOpenAuthFlag(String openAuthFlag) {
            this.openAuthFlag = openAuthFlag;
        }

        public String getTreatmentExperience() {
            return treatmentExperience;
        }

        public void setTreatmentExperience(String treatmentExperience) {
            this.treatmentExperience = treatmentExperience;
        }

        public String getPathogenesisTime() {
            return pathogenesisTime;
        }

        public void setPathogenesisTime(String pathogenesisTime) {
            this.pathogenesisTime = pathogenesisTime;
        }

        /**
         * Exposes only getters, with no setters or constructor arguments, so nothing in this class
         * assigns these fields, and each getter returns null unless the private field was written
         * directly.
         */
        public static class PatientMess {

            private String patcityname;
            private String patsex;
            private String patprvid;
            private String patbirth;
            private String patprvname;
            private String patcityid;

            public String getPatcityname() {
                return patcityname;
            }

            public String getPatsex() {
                return patsex;
            }

            public String getPatprvid() {
                return patprvid;
            }

            public String getPatbirth() {
                return patbirth;
            }

            public String getPatprvname() {
                return patprvname;
            }

            public String getPatcityid() {
                return patcityid;
            }
        }

        /**
         * Every field carries the FILES_ prefix and its getter and setter repeat the name exactly,
         * so getFILES_Path returns FILES_Path. FILES_Size is held as text, not a number.
         */
        public static class FileMess {

            private String FILES_OperatorID;// => 操作人ID
            private String FILES_ObjID;// => 归档对象ID，如电子病例ID，问题ID，回复Id，医护人员ID
            private String FILES_TypeID;// => 归档类型ID，如电子病例，问题，回复，检查检验，医护人员，诊断，治疗方案等
            private String FILES_ID;// => 文档ID
            private String FILES_Status;// => 状态
            private String FILES_CreateTime;// => 创建时间
            private String FILES_ObjTypeID;// => 归档对象类型
            private String FILES_OldName;// => 归档对象原始名称
            private String FILES_NewName;// => 归档对象新名称
            private String FILES_Path;// => 归档对象在存储服务器里的相对路径,
            private String FILES_Size;// => 档对象的大小

            public String getFILES_OperatorID() {
                return FILES_OperatorID;
            }

            public void setFILES_OperatorID(String FILES_OperatorID) {
                this.FILES_OperatorID = FILES_OperatorID;
            }

            public String getFILES_ObjID() {
                return FILES_ObjID;
            }

            public void setFILES_ObjID(String FILES_ObjID) {
                this.FILES_ObjID = FILES_ObjID;
            }

            public String getFILES_TypeID() {
                return FILES_TypeID;
            }

            public void setFILES_TypeID(String FILES_TypeID) {
                this.FILES_TypeID = FILES_TypeID;
            }

            public String getFILES_ID() {
                return FILES_ID;
            }

            public void setFILES_ID(String FILES_ID) {
                this.FILES_ID = FILES_ID;
            }

            public String getFILES_Status() {
                return FILES_Status;
            }

            public void setFILES_Status(String FILES_Status) {
                this.FILES_Status = FILES_Status;
            }

            public String getFILES_CreateTime() {
                return FILES_CreateTime;
            }

            public void setFILES_CreateTime(String FILES_CreateTime) {
                this.FILES_CreateTime = FILES_CreateTime;
            }

            public String getFILES_ObjTypeID() {
                return FILES_ObjTypeID;
            }

            public void setFILES_ObjTypeID(String FILES_ObjTypeID) {
                this.FILES_ObjTypeID = FILES_ObjTypeID;
            }

            public String getFILES_OldName() {
                return FILES_OldName;
            }

            public void setFILES_OldName(String FILES_OldName) {
                this.FILES_OldName = FILES_OldName;
            }

            public String getFILES_NewName() {
                return FILES_NewName;
            }

            public void setFILES_NewName(String FILES_NewName) {
                this.FILES_NewName = FILES_NewName;
            }

            public String getFILES_Path() {
                return FILES_Path;
            }

            public void setFILES_Path(String FILES_Path) {
                this.FILES_Path = FILES_Path;
            }

            public String getFILES_Size() {
                return FILES_Size;
            }

            public void setFILES_Size(String FILES_Size) {
                this.FILES_Size = FILES_Size;
            }


        }

        /**
         * Like PatientMess, has only getters, so nothing in this class sets these fields. Values
         * such as textPrice and doctorQuesCount come back as Strings exactly as stored.
         */
        public static class QuestionDoc {

            private String standardDeptId;// => 标准科室Id,
            private String hospitalId;// => 医院Id,

            private String lczcName; // 临床职称

            private String lczc;// => 临床职称Id
            private String hosDeptId;// => 医院科室Id,
            private String hosDeptGuid;// => 医院科室Guid,
            private String deptName;// => 本地科室名称
            private String hosName;// => 就诊医院
            private String hosGuid;

            private String provinceName;// => 省份名称

            private String photoUri;// => 照片资源Id,
            private String photoPrefix;// => 照片资源前缀,
            private String skill;// => 擅长,
            private String serviceStatus;// => 服务态度评估,
            private String textPrice; // 金额

            private String doctorQuesCount; // 问诊数量
            private String doctorGuid;
            private String doctorUid;
            private String doctorName;
            private String doctorSex;

            public String getHosName() {
                return hosName;
            }

            public String getDeptName() {
                return deptName;
            }

            public String getLczcName() {
                return lczcName;
            }

            public String getLczc() {
                return lczc;
            }

            public String getPhotoPrefix() {
                return photoPrefix;
            }

            public String getHospitalId() {
                return hospitalId;
            }

            public String getProvinceName() {
                return provinceName;
            }

            public String getHosDeptGuid() {
                return hosDeptGuid;
            }

            public String getStandardDeptId() {
                return standardDeptId;
            }

            public String getTextPrice() {
                return textPrice;
            }

            public String getSkill() {
                return skill;
            }

            public String getServiceStatus() {
                return serviceStatus;
            }

            public String getHosGuid() {
                return hosGuid;
            }

            public String getDoctorGuid() {
                return doctorGuid;
            }

            public String getDoctorSex() {
                return doctorSex;
            }

            public String getDoctorUid() {
                return doctorUid;
            }

            public String getHosDeptId() {
                return hosDeptId;
            }

            public String getPhotoUri() {
                return photoUri;
            }

            public String getDoctorName() {
                return doctorName;
            }

            public String getDoctorQuesCount() {
                return doctorQuesCount;
            }
        }
    }

}
