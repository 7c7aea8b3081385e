package com.cyvabex.cloud.lemon;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Justalk call SDK's MtcIm (com.cyvabex.cloud.lemon, no registry package). A text
 * sent to a peer is kept in order, as {peer uri, text}, where a test or a peer stand-in reads it
 * with {@link #getSentTexts()}.
 */
public final class MtcIm {

    private static final List<String[]> sSent = new ArrayList<String[]>();

    private MtcIm() {
    }

    public static int Mtc_ImSendText(long cookie, String peerUri, String text, String info) {
        if (peerUri == null || text == null) {
            return 1;
        }
        synchronized (sSent) {
            sSent.add(new String[]{peerUri, text});
        }
        return 0;
    }

    /** Not an SDK member: the texts sent so far, oldest first. */
    public static List<String[]> getSentTexts() {
        synchronized (sSent) {
            return new ArrayList<String[]>(sSent);
        }
    }
}
