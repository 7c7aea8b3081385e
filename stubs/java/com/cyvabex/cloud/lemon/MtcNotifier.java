package com.cyvabex.cloud.lemon;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;

import org.json.JSONObject;

/**
 * Part of the Justalk call SDK stand-in (com.cyvabex.cloud.lemon, no registry package): delivers
 * the SDK's notifications as local broadcasts named by the notification, with the details as a
 * JSON string in the "extra_info" extra, on the main looper.
 */
final class MtcNotifier {

    static final String EXTRA_INFO = "extra_info";

    private static Handler sHandler;

    private MtcNotifier() {
    }

    static synchronized Handler handler() {
        if (sHandler == null) {
            sHandler = new Handler(Looper.getMainLooper());
        }
        return sHandler;
    }

    /** Posts the notification after delayMs; token lets a later call drop it while pending. */
    static void post(final String name, final JSONObject info, Object token, long delayMs) {
        handler().postAtTime(new Runnable() {
            @Override
            public void run() {
                Context context = ActivityThread.currentApplication();
                if (context == null) {
                    return;
                }
                Intent intent = new Intent(name);
                if (info != null) {
                    intent.putExtra(EXTRA_INFO, info.toString());
                }
                LocalBroadcastManager.getInstance(context).sendBroadcastSync(intent);
            }
        }, token, SystemClock.uptimeMillis() + delayMs);
    }
}
