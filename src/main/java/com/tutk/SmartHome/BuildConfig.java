package com.tutk.SmartHome;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.intrafragrance.SmartHome";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "intraFragrance";
    public static final int VERSION_CODE = 2018060801;
    public static final String VERSION_NAME = "1.0.2.5";
}
