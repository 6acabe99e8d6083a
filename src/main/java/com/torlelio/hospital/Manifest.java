/*
 * Declares the app's custom push-message permission name as a string constant.
 */
package com.torlelio.hospital;

public final class Manifest {
    public static final class permission {
        public final static java.lang.String JPUSH_MESSAGE="com.torlelio.hospital.permission.JPUSH_MESSAGE";
    }
}
