/*
 * Holds one shared screen wake lock: acquireLock creates it on first use and takes it only when
 * not held, and releaseLock lets it go only when held. Both are synchronized on the class, so
 * calls from several threads act on the same lock.
 */
package com.github.gallerio.libDroid.util;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the screen on while a lesson or a playback runs (needs android.permission.WAKE_LOCK).
 */
public class LightUtils {

    private static PowerManager.WakeLock sWakeLock;

    @SuppressWarnings("deprecation")
    public static synchronized void acquireLock(Context context) {
        if (sWakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            sWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                    | PowerManager.ON_AFTER_RELEASE, "libDroid:LightUtils");
            // Not reference-counted, so any number of acquire calls is undone by one release.
            sWakeLock.setReferenceCounted(false);
        }
        if (!sWakeLock.isHeld()) {
            sWakeLock.acquire();
        }
    }

    public static synchronized void releaseLock(Context context) {
        if (sWakeLock != null && sWakeLock.isHeld()) {
            sWakeLock.release();
        }
    }
}
