/*
 * Carries the values of one app crash report, fixed when it is built and read through getters;
 * UIHelper fills it in and sends every field but authenticator to the server.
 */
package com.torlelio.hospital.bean;

import java.io.Serializable;

public class ERR_Record implements Serializable{
    private String authenticator;

    private String userphone;

    private String appName;

    private String version;

    private String phoneType;

    private String errMsg;

    public String getAuthenticator() {
        return authenticator;
    }

    public String getUserphone() {
        return userphone;
    }

    public String getAppName() {
        return appName;
    }

    public String getVersion() {
        return version;
    }

    public String getPhoneType() {
        return phoneType;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public ERR_Record(String authenticator, String userphone, String appName, String version, String phoneType, String errMsg) {
        // The arguments come in the order the fields are declared, and each is stored as given,
        // null included.
        this.authenticator = authenticator;
        this.userphone = userphone;
        this.appName = appName;
        this.version = version;
        this.phoneType = phoneType;
        this.errMsg = errMsg;
    }
}
