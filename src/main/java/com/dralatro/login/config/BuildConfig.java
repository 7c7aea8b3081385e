package com.dralatro.login.config;

public class BuildConfig {
    public static boolean DEBUG;

    public static String APPLICATION_ID;
    public static String BUILD_TYPE;
    public static String FLAVOR;
    public static int VERSION_CODE;
    public static String VERSION_NAME;

    public static String CHANNEL;
    public static int serverType;
}
