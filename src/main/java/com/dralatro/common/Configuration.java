/*
 * App-wide constants and static settings: ID lengths used by the validators, timing and retry
 * limits in milliseconds or counts, screen and drawing defaults, and server addresses. The isTest
 * flag is read on every URL call, so changing it at run time moves getCGIUrl, getHttpHost and the
 * upload URLs built from the host between two fixed address sets.
 */
package com.dralatro.common;

import android.graphics.Color;

import com.github.gallerio.libDroid.util.StringUtils;

public class Configuration {

    public static final int ORDER_ID_LENGTH = 18;
    public static final int USER_ID_LENGTH = 13;
    public static final int TEACHER_ID_LENGTH = 13;

    public static final String HTTP_SERVRER = "http://api.example:8043/v1";

    public static final int CHAT_REMIND_TIME = 60*1000;//60s
    public static final int MAX_CHAT_TIME = 600*1000;//10 min
    public static int serverPort = 1;
    public static int ThumbnailWidth = 0;
    public static int ThumbnailHeight = 0;
    public static final int MAX_ERROR_TIMES = 2;
    public static final int MAX_ERROR_RETRY = 3;
    public static final long CONTINUOUS_REQUEST = 4000; //4 second
    public static final long LOGIN_TIME_SPAN = 34200000L;

    public static final long HEARTBEAT_TIME = 1000 * 60 * 5;

    public static final float MAX_LOST_PERCENT = 0.2f;

    public static final long MIN_CHAT_TIME = 6000;

    public static int CANVAS_BG = Color.LTGRAY;

    public static boolean isTest = false;

    /**
     * 检查老师id是否合法
     *
     * @param strTeacherID 老师id
     * @return 是否合法
     */
    public static boolean isValidTeacherID(String strTeacherID) {
        // Length is checked on the trimmed text, so surrounding spaces are tolerated. A
        // 13-character ID padded with spaces passes; null, empty or any other length fails.
        return !StringUtils.isNullOrEmpty(strTeacherID) && strTeacherID.trim().length() == TEACHER_ID_LENGTH;
    }

    /**
     * 检查用户id是否合法
     *
     * @param strUserID 用户id
     * @return 是否合法
     */
    public static boolean isValidUserID(String strUserID) {
        return !StringUtils.isNullOrEmpty(strUserID) && strUserID.trim().length() == USER_ID_LENGTH;
    }

    /**
     * 检查订单id是否合法
     *
     * @param strOrderId 订单id
     * @return 是否合法
     */
    public static boolean isValidOrderId(String strOrderId) {
        // Uses the same trimmed-length rule as the other ID checks, against ORDER_ID_LENGTH of 18.
        return !StringUtils.isNullOrEmpty(strOrderId) && strOrderId.trim().length() == ORDER_ID_LENGTH;
    }

    public static boolean isValidGrade(String grade) {
        // Only the exact strings "0", "1" and "2" pass. " 1" or "01" fail, since no trimming or
        // parsing is done.
        return !StringUtils.isNullOrEmpty(grade) && (grade.equals("0") || grade.equals("1") || grade.equals("2"));
    }

    public static String getCGIUrl() {
        if (isTest) {
            return "http://172.16.1.239/cgi-bin/";
        } else {
            return "http://cgi.example/cgi-bin/";
        }
    }

    public static String getHttpHost() {
        if (isTest) {
            return "http://172.16.1.239";
        } else {
            return HTTP_SERVRER;
        }
    }

    public static String getUpdateFileUrl() {
        // Derived from getHttpHost, so it follows isTest as well.
        return getHttpHost() + "/api/app_client_dev/upload_img.php";
    }

    public static String getUploadLogUrl() {
        return getHttpHost() + "/api/app_client_dev/upload_anychat_log.php";
    }

    public static String getSocketServer() {
        return "api.example";
    }

    public static int getAnyChatPort() {
        return 8906;
    }
}
