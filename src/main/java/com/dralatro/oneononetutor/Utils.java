package com.dralatro.oneononetutor;

import android.content.Context;

import com.dralatro.yu.feekbackandcomment.util.LibUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

    /**
     * The 14-digit local time stamp that signs requests, e.g. "20160102030405".
     */
    public static String getDate() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINESE).format(new Date());
    }

    /** MD5 as 32 lower-case hex digits. */
    public static String stringToMD5(String string) {
        return LibUtils.stringToMD5(string);
    }

    public static int dip2px(Context context, int dip) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dip * scale + 0.5f);
    }

    /**
     * Four bytes, high byte first, as BaseSocketManager.byteArrayToInt reads a frame length.
     */
    public static byte[] intToByte(int value) {
        byte[] b = new byte[4];
        for (int i = 0; i < 4; i++) {
            b[i] = (byte) (value >>> (24 - i * 8));
        }
        return b;
    }

    /**
     * Eight bytes, low byte first, so the first six hold the low 48 bits that a whiteboard
     * coordinate uses.
     */
    public static byte[] longToByte(long value) {
        byte[] b = new byte[8];
        for (int i = 0; i < 8; i++) {
            b[i] = (byte) (value >>> (i * 8));
        }
        return b;
    }
}
