package com.cyvabex.cloud.lemon;

/**
 * Stand-in for the Justalk call SDK's MtcIm (com.cyvabex.cloud.lemon, no registry package). There
 * is no message service behind it: a text sent to a peer goes nowhere, and the send answers 0.
 */
public final class MtcIm {

    private MtcIm() {
    }

    public static int Mtc_ImSendText(long cookie, String peerUri, String text, String info) {
        if (peerUri == null || text == null) {
            return 1;
        }
        return 0;
    }
}
