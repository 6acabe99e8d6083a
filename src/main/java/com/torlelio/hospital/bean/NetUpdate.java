/*
 * Wraps a list of update entries and decides from their string fields whether an update is needed,
 * forced or incremental. Each check calls equals on a constant and passes the stored text as the
 * argument, so a null field never throws.
 */
package com.torlelio.hospital.bean;

import java.util.List;

public class NetUpdate {

    private List<Update> Result;

    public List<Update> getResult() {
        return Result;
    }

    public void setResult(List<Update> result) {
        Result = result;
    }

    public static class Update {

        //版本号
        private String version;
        //升级主题
        private String verTitle;
        //提示语
        private String verDescp;
        //renewtype 1=强制升级，-1=无需升级
        private String renewtype;
        //升级包url
        private String renewurl;
        private String md5;
        private String isIncremental;

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getVerTitle() {
            return verTitle;
        }

        public void setVerTitle(String verTitle) {
            this.verTitle = verTitle;
        }

        public String getVerDescp() {
            return verDescp;
        }

        public void setVerDescp(String verDescp) {
            this.verDescp = verDescp;
        }

        public String getRenewtype() {
            return renewtype;
        }

        public void setRenewtype(String renewtype) {
            this.renewtype = renewtype;
        }

        public String getRenewurl() {
            return renewurl;
        }

        public void setRenewurl(String renewurl) {
            this.renewurl = renewurl;
        }

        public String getMd5() {
            return md5;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }

        public String getIsIncremental() {
            return isIncremental;
        }

        public void setIsIncremental(String isIncremental) {
            this.isIncremental = isIncremental;
        }

        /**
         * True only for the exact text "1"; "0", "true" or null all give false.
         */
        public boolean isIsIncremental() {
            return "1".equals(getIsIncremental());
        }

        /**
         * Negates a match on "-1", so any other value counts as needing an update: "1" and "0"
         * give true, and so does null when renewtype was never set.
         */
        public boolean needToUpdate() {
            return !"-1".equals(getRenewtype());
        }

        /**
         * Only "1" forces an update, so an entry with "0" needs an update by needToUpdate but is
         * not forced.
         */
        public boolean isForcedToUpdate() {
            return "1".equals(getRenewtype());
        }
    }
}
