package com.cyvabex.cloud.lemon;

/**
 * Stand-in for the Justalk call SDK's MtcUser (com.cyvabex.cloud.lemon, no registry package): forms
 * a peer address from an id type and an id, the form MtcIm.Mtc_ImSendText takes.
 */
public final class MtcUser {

    private MtcUser() {
    }

    public static String Mtc_UserFormUri(int idType, String id) {
        return idType + ":" + id;
    }
}
