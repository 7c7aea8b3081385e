package com.cyvabex.cloud.zmf;

/**
 * Stand-in for the Justalk media engine's ZmfAudio (com.cyvabex.cloud.zmf, no registry package).
 * The audio engine is not rebuilt: starting a stream is accepted (0) and no sound is moved.
 */
public final class ZmfAudio {

    private ZmfAudio() {
    }

    public static int inputStart(String device, int param1, int param2, int aec, int agc) {
        return 0;
    }

    public static int outputStart(String device, int param1, int param2) {
        return 0;
    }

    public static void inputStopAll() {
    }

    public static void outputStopAll() {
    }
}
