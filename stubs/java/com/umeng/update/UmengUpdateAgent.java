package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

/**
 * Stand-in for the Umeng update SDK's UmengUpdateAgent (not served by any registry). The update
 * service behind it cannot be reached, so every check answers "no update": status 1 goes to the
 * listener, later, on the main looper, as the service's answer would. Nothing is downloaded.
 * Only the members the app calls.
 */
public class UmengUpdateAgent {

    private static UmengUpdateListener sUpdateListener;

    public static void setDefault() {
        sUpdateListener = null;
    }

    public static void setUpdateAutoPopup(boolean autoPopup) {
    }

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    public static void setDeltaUpdate(boolean deltaUpdate) {
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        sUpdateListener = listener;
    }

    public static void setDownloadListener(UmengDownloadListener listener) {
    }

    public static void update(Context context) {
        answerNoUpdate();
    }

    public static void forceUpdate(Context context) {
        answerNoUpdate();
    }

    /**
     * The file a finished download of this response left, or null. This stand-in downloads
     * nothing, so there is never one.
     */
    public static File downloadedFile(Context context, UpdateResponse response) {
        return null;
    }

    private static void answerNoUpdate() {
        final UmengUpdateListener listener = sUpdateListener;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onUpdateReturned(1, null);
            }
        });
    }
}
