package com.torlelio.hospital;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
