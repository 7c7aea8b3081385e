package com.dralatro.justalkstudent;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "cn.dorvemex.android.fullMark.Client";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "360";
    public static final int VERSION_CODE = 3702;
    public static final String VERSION_NAME = "3.1.0";
    public static final String GIT_REV = "328136c";
    public static final String CHANNEL = "360";
    public static final String USE_PKG = "cn.dorvemex.android.fullMark.Client";
}
