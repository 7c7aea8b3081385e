package com.github.gallerio.log4android;

import android.util.Log;

/**
 * Logging front for the library and the app: every call goes to android.util.Log. A message may be
 * any object (a String, an Intent, an exception); a Throwable is logged with its stack trace.
 */
public class LogManager {

    public static void d(String tag, Object msg) {
        if (msg instanceof Throwable) {
            Log.d(tag, String.valueOf(msg), (Throwable) msg);
        } else {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, Object msg) {
        if (msg instanceof Throwable) {
            Log.i(tag, String.valueOf(msg), (Throwable) msg);
        } else {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, Object msg) {
        if (msg instanceof Throwable) {
            Log.w(tag, String.valueOf(msg), (Throwable) msg);
        } else {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, Object msg) {
        if (msg instanceof Throwable) {
            Log.e(tag, String.valueOf(msg), (Throwable) msg);
        } else {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
