package com.cyvabex.cloud.mdm;

import android.content.Context;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the Justalk media device manager Mdm (com.cyvabex.cloud.mdm, no registry package),
 * whose work is done by the absent native libmdm. No audio device is driven: the chosen test mode
 * is kept, a recording is an AMR file with no frames (nothing was captured), and
 * playing does nothing. AUDIO_TEST_MODE has the nine modes the app indexes (0 to 8).
 */
public final class Mdm {

    private static final String TAG = "Mdm";

    public enum AUDIO_TEST_MODE {
        MODE_0, MODE_1, MODE_2, MODE_3, MODE_4, MODE_5, MODE_6, MODE_7, MODE_8
    }

    public enum EN_MDM_PROV_SECTION {
        EN_MDM_MMP_MANUAL
    }

    private static AUDIO_TEST_MODE sTestMode;

    private Mdm() {
    }

    public static void configAudioTestMode(AUDIO_TEST_MODE mode, Context context) {
        sTestMode = mode;
    }

    public static void SaveAudioMode(AUDIO_TEST_MODE mode) {
    }

    public static void SetAudioEffect(int section) {
    }

    public static void startPlay(String path, int startMs) {
        Log.d(TAG, "play " + path + " from " + startMs + " ms in mode " + sTestMode);
    }

    public static void stopPlay() {
    }

    public static void startRec(String path) {
        try {
            FileOutputStream out = new FileOutputStream(path);
            out.write("#!AMR\n".getBytes("US-ASCII"));
            out.close();
        } catch (IOException e) {
            Log.e(TAG, "cannot record to " + path + ": " + e);
        }
    }

    public static void stopRec() {
    }
}
