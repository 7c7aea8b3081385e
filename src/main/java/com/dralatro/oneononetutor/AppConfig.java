package com.dralatro.oneononetutor;

/**
 * The app's settings: the login library's AppConfig (getApConfig().isClickAble()) plus the screen
 * size, account type and server type the app keeps.
 */
public class AppConfig extends com.dralatro.login.config.AppConfig {

    /** Screen size in pixels, filled by AppUtils.getScreenInfo. */
    public static int screenWidth;
    public static int screenHeight;

    public static int accountType;

    /** 1 = Publish servers, 2 = Develop servers; set by MainApplication at start. */
    public static int serverType;
}
