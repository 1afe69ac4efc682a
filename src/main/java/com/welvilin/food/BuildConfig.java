package com.welvilin.food;

/**
 * Build constants, kept in step with src/main/AndroidManifest.xml (versionCode, versionName,
 * package). DEBUG selects the test server in Constants.URL_BASE.
 */
public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String APPLICATION_ID = "com.welvilin.food";
    public static final String BUILD_TYPE = "debug";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0.0";

    private BuildConfig() {
    }
}
