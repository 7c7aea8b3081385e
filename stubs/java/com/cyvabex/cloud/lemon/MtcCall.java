package com.cyvabex.cloud.lemon;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Justalk call SDK's MtcCall (com.cyvabex.cloud.lemon, no registry package). No
 * audio or video engine runs; the calls keep their state here and answer with the SDK's
 * notifications (see MtcNotifier): a call placed with Mtc_CallOut is alerted, connecting and then
 * talking, a step apart; Mtc_CallTerm ends it with MtcCallTermedNotification carrying the status
 * and reason given. The peer's side, which the cloud would deliver, is {@link #referIn}.
 */
public final class MtcCall {

    private static final String TAG = "MtcCall";
    private static final long STEP_MS = 500;

    /** Open calls: call id to the peer's name. */
    private static final Map<Integer, String> sPeers = new HashMap<Integer, String>();
    /** Per open call, the token its pending notifications are posted with. */
    private static final Map<Integer, Object> sTokens = new HashMap<Integer, Object>();
    private static int sNextId = 1;

    private MtcCall() {
    }

    /**
     * Peer side, not an SDK member: the peer (the teacher's client) refers a call to this user, as
     * the cloud would deliver it. Posts MtcCallReferInNotification with the new call id and the
     * peer's user data, and returns the call id.
     */
    public static synchronized int referIn(String peerName, String userData) {
        int callId = sNextId++;
        sPeers.put(callId, peerName);
        sTokens.put(callId, new Object());
        post("MtcCallReferInNotification", callId, 0, "MtcCallIsVideoKey", false, "MtcUserDataKey", userData);
        return callId;
    }

    public static synchronized int Mtc_CallOut(int callId, long cookie) {
        if (!sPeers.containsKey(callId)) {
            return 1;
        }
        post("MtcCallAlertedNotification", callId, STEP_MS, "MtcCallAlertTypeKey", 0);
        post("MtcCallConnectingNotification", callId, 2 * STEP_MS);
        post("MtcCallTalkingNotification", callId, 3 * STEP_MS);
        return 0;
    }

    public static synchronized int Mtc_CallTerm(int callId, int statusCode, String reason) {
        if (sPeers.remove(callId) == null) {
            return 1;
        }
        MtcNotifier.handler().removeCallbacksAndMessages(sTokens.remove(callId));
        post("MtcCallTermedNotification", callId, 0, "MtcCallStatusCodeKey", statusCode,
                "MtcCallDescriptionKey", reason == null ? "" : reason);
        return 0;
    }

    public static synchronized String Mtc_CallGetPeerName(int callId) {
        String name = sPeers.get(callId);
        return name == null ? "" : name;
    }

    public static synchronized int Mtc_CallSetSpkVol(int callId, int volume) {
        return sPeers.containsKey(callId) ? 0 : 1;
    }

    /** No media engine runs here, so nothing is written to the file. */
    public static int Mtc_CallRecCallStart(int callId, String filePath, short fileType) {
        Log.d(TAG, "record call to " + filePath);
        return 0;
    }

    public static int Mtc_CallRecCallStop(int callId) {
        return 0;
    }

    /** keyValues: name, value, name, value... added to the info beside MtcCallIdKey. */
    private static void post(String name, int callId, long delayMs, Object... keyValues) {
        JSONObject info = new JSONObject();
        try {
            info.put("MtcCallIdKey", callId);
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                info.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            Log.e(TAG, "bad notification info", e);
        }
        MtcNotifier.post(name, info, sTokens.get(callId), delayMs);
    }
}
