package com.dralatro.casuallook.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

    private static final long CLICK_SEPARATED = 500;
    private static long lastClick = 0;

    /** True when an active network is available. */
    public static boolean getNetWorkStatus(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conMgr != null ? conMgr.getActiveNetworkInfo() : null;
        return info != null && info.isAvailable();
    }

    /**
     * False for a click within 500 ms of the one before it.
     */
    public static synchronized boolean isEffectClick(long curTime) {
        boolean result = curTime - lastClick > CLICK_SEPARATED;
        lastClick = curTime;
        return result;
    }

    /** MD5 of the bytes as 32 lower-case hex digits. */
    public static String MD5(byte[] data) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                if ((b & 0xFF) < 0x10) {
                    hex.append('0');
                }
                hex.append(Integer.toHexString(b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * The request sign: the 14-digit time stamp T followed by MD5(key + T), as the app's other
     * requests sign with their token.
     */
    public static String genSign(String key) {
        String stamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINESE).format(new Date());
        return stamp + MD5((key + stamp).getBytes());
    }

    /**
     * A duration in milliseconds as mm:ss, or h:mm:ss from an hour up.
     */
    public static String formatLongToTimeStr(long millis) {
        long seconds = Math.max(millis, 0) / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.CHINESE, "%d:%02d:%02d", hours, seconds % 3600 / 60, seconds % 60);
        }
        return String.format(Locale.CHINESE, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * A lesson length for display: a number of seconds becomes mm:ss; text already formatted is
     * shown as it is.
     */
    public static String formatDate(String time) {
        if (TextUtils.isEmpty(time)) {
            return "";
        }
        if (TextUtils.isDigitsOnly(time)) {
            return formatLongToTimeStr(Long.parseLong(time) * 1000);
        }
        return time;
    }
}
