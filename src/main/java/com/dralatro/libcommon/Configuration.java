/*
 * Shared constants and switches: time limits in milliseconds, ID lengths, and server endpoints
 * chosen by the mutable isTest flag, plus validators that check IDs by trimmed length and grades
 * by exact value.
 */
package com.dralatro.libcommon;

import com.github.gallerio.libDroid.util.StringUtils;

public class Configuration {
    public static final int MAX_ERROR_TIMES = 2;
    /**
     * 1000 × 60 × 10 = 600,000 ms, or 10 minutes.
     */
    public static final int MAX_CHAT_TIME = 1000 * 60 * 10;
    public static final int CHAT_REMIND_TIME = 60000;
    /**
     * The long literal keeps this in long arithmetic; 6,000 ms is 6 seconds.
     */
    public static final long MIN_CHAT_TIME = 1000l * 6;

    public static final int USER_ID_LENGTH = 13;
    public static final int TEACHER_ID_LENGTH = 13;
    public static final int ORDER_ID_LENGTH = 18;
    public static final float MAX_LOST_PERCENT = 0.2f;

    public static int serverPort = 1;

    /**
     * Mutable, and read on every call of getCGIUrl and getHttpHost, so changing it redirects every
     * URL built from them from then on.
     */
    public static boolean isTest = false;

    public static int ThumbnailWidth = 0;
    public static int ThumbnailHeight = 0;

    public static int CANVAS_BG = 0xffcccccc;

    /**
     * Computed as a double and then cast: 1000 × 60 × 60 × 9.5 = 34,200,000 ms, or 9.5 hours.
     */
    public static final long LOGIN_TIME_SPAN = (long) (1000l * 60 * 60 * 9.5);

    public static final long HEARTBEAT_TIME = 5 * 60 * 1000l;

    public static final long CONTINUOUS_REQUEST = 4 * 1000l;

    public static final int MAX_ERROR_RETRY = 3;

    /**
     * Null or empty gives false; otherwise only the trimmed length counts, so a padded ID passes
     * and one of spaces alone fails. User and order IDs follow the same rule.
     */
    public static boolean isValidTeacherID(String strTeacherID) {
        if (StringUtils.isNullOrEmpty(strTeacherID)) {
            return false;
        } else if (strTeacherID.trim().length() == TEACHER_ID_LENGTH) {
            return true;
        }

        return false;
    }

    public static boolean isValidUserID(String strUserID) {
        if (StringUtils.isNullOrEmpty(strUserID)) {
            return false;
        } else if (strUserID.trim().length() == USER_ID_LENGTH) {
            return true;
        }

        return false;
    }

    public static boolean isValidOrderId(String strOrderId) {
        if (StringUtils.isNullOrEmpty(strOrderId)) {
            return false;
        } else if (strOrderId.trim().length() == ORDER_ID_LENGTH) {
            return true;
        }

        return false;
    }

    public static boolean isValidGrade(String grade) {
        if (StringUtils.isNullOrEmpty(grade)) {
            return false;
        }

        // Exact matches only, with no trim, so " 1" or "01" is rejected.
        if (grade.equals("0") || grade.equals("1") || grade.equals("2")) {
            return true;
        }
        return false;

    }

    public static String getCGIUrl() {
        return isTest ? "http://172.16.1.239/cgi-bin/" : "http://tutor.example/cgi-bin/";
    }

    public static final String HTTP_SERVRER = "http://accounts.example:8043/v1";

    public static String getHttpHost() {
        return isTest ? "http://172.16.1.239" : HTTP_SERVRER;
    }

    public static String getUpdateFileUrl() {
        // Built on getHttpHost, so it follows isTest too.
        return getHttpHost() + "/api/app_client_dev/upload_img.php";
    }

    public static String getUploadLogUrl() {
        return getHttpHost() + "/api/app_client_dev/upload_anychat_log.php";
    }

    public static String getSocketServer() {
        return "accounts.example";
    }

    public static int getAnyChatPort() {
        return 8906;
    }
}
