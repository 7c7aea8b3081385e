package com.cyvabex.cloud.lemon;

import android.media.AudioManager;

/**
 * Stand-in for the Justalk call SDK's MtcMdm (com.cyvabex.cloud.lemon, no registry package): the
 * device audio settings the engine would use. With no engine here they are the plain defaults:
 * media stream output, normal audio mode, no OS echo or gain control.
 */
public final class MtcMdm {

    private MtcMdm() {
    }

    public static String Mtc_MdmGetAndroidAudioOutputDevice() {
        return "STREAM_MUSIC";
    }

    public static String Mtc_MdmGetAndroidAudioInputDevice() {
        return "MIC";
    }

    public static int Mtc_MdmGetAndroidAudioMode() {
        return AudioManager.MODE_NORMAL;
    }

    public static boolean Mtc_MdmGetOsAec() {
        return false;
    }

    public static boolean Mtc_MdmGetOsAgc() {
        return false;
    }
}
