package com.dralatro.yu.feekbackandcomment.util;

import android.os.Build;

public class SystemUtils {

    /** The device model, e.g. for the "mc" header. */
    public static String getModule() {
        return Build.MODEL;
    }

    /** The ROM's display build id. */
    public static String getDisplay() {
        return Build.DISPLAY;
    }
}
