package com.cyvabex.cloud.lemon;

import org.json.JSONObject;

/**
 * Stand-in for the Justalk call SDK's MtcApi (com.cyvabex.cloud.lemon, no registry package). The
 * call cloud is a sign-in service that cannot be reached, so login is accepted for any non-empty
 * account: the call returns 0 and MtcLoginOkNotification follows on the main looper; logout
 * likewise answers MtcDidLogoutNotification.
 */
public final class MtcApi {

    private MtcApi() {
    }

    public static int login(String user, JSONObject params) {
        if (user == null || user.length() == 0) {
            return 1;
        }
        MtcNotifier.post("MtcLoginOkNotification", null, null, 0);
        return 0;
    }

    public static int logout() {
        MtcNotifier.post("MtcDidLogoutNotification", null, null, 0);
        return 0;
    }
}
