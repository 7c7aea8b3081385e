/*
 * Forwards tag and message unchanged to LogManager at debug, info, warning or error level; each
 * upper-case method matches its lower-case twin.
 */
package com.dralatro.yu.feekbackandcomment.helper;

import com.github.gallerio.log4android.LogManager;

/**
 * The library's log calls, all handed to LogManager.
 */
public class LogHelper {

    public static void d(String tag, String msg) {
        LogManager.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        LogManager.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        LogManager.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        LogManager.e(tag, msg);
    }

    /**
     * Same call as d, so logs written through D and d look alike; there is no upper-case W.
     */
    public static void D(String tag, String msg) {
        LogManager.d(tag, msg);
    }

    public static void I(String tag, String msg) {
        LogManager.i(tag, msg);
    }

    public static void E(String tag, String msg) {
        LogManager.e(tag, msg);
    }
}
