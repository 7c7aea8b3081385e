/*
 * Builds the byte frames sent over the tutoring socket. Each method fills a JSON object with a
 * command number and, depending on the method, the user id and token from PersonalCenterHelper
 * plus request fields. It then wraps the JSON text in a 9-byte header: the five bytes of "dream",
 * followed by the four bytes Utils.intToByte yields for the body length. The body starts at offset
 * 9. The methods share no state. UserSocketManager passes each result to writeAndWait together
 * with the command number whose reply it waits for.
 */
package com.dralatro.oneononetutor.socket;

import com.dralatro.encrypt.PersonalCenterHelper;
import com.dralatro.oneononetutor.Utils;
import com.dralatro.oneononetutor.activities.WhiteBoardActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketUtils {

    /**
     * Sends only the command number unless PersonalCenterHelper.isLogin() is true, in which case
     * uid and token are added too. The command is written as a string, so 5 becomes "5".
     */
    public static byte[] getSocketParams(int processor) {
        JSONObject object = new JSONObject();
        try {
            object.put("cmd", processor + "");
            if (PersonalCenterHelper.isLogin()) {
                object.put("uid", PersonalCenterHelper.getUserid());
                object.put("token", PersonalCenterHelper.getToken());
            }

        } catch (JSONException e) {
            // A failed put is only printed, and the frame is still built from whatever keys were
            // added before the failure.
            e.printStackTrace();
        }

        // The array size, the length field and the copy count all use the JSON text's byte count.
        // For {"cmd":"5"} that is 11, so the frame is 20 bytes.
        byte[] body = object.toString().getBytes();
        byte[] params = new byte[9 + body.length];
        System.arraycopy("dream".getBytes(), 0, params, 0, 5);
        // Copies exactly four bytes, so Utils.intToByte must return at least four. The length
        // counts only the JSON body, not the 9 header bytes.
        System.arraycopy(Utils.intToByte(body.length), 0, params, 5, 4);
        System.arraycopy(body, 0, params, 9, body.length);

        return params;
    }

    /**
     * Builds the same frame as the one-argument form. pkg is added only alongside uid and token,
     * so a logged-out caller's pkg does not appear in the frame.
     */
    public static byte[] getSocketParams(int processor, String pkg) {
        JSONObject object = new JSONObject();
        try {
            object.put("cmd", processor + "");
            if (PersonalCenterHelper.isLogin()) {
                object.put("uid", PersonalCenterHelper.getUserid());
                object.put("token", PersonalCenterHelper.getToken());
                object.put("pkg", pkg);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        byte[] body = object.toString().getBytes();
        byte[] params = new byte[9 + body.length];
        System.arraycopy("dream".getBytes(), 0, params, 0, 5);
        System.arraycopy(Utils.intToByte(body.length), 0, params, 5, 4);
        System.arraycopy(body, 0, params, 9, body.length);

        return params;
    }

    /**
     * Always sends cmd "102". The uid written comes from PersonalCenterHelper. bespeakId is read
     * from WhiteBoardActivity's static strReservationId and is included only when a user is logged
     * in and that field is non-null.
     */
    public static byte[] getCallPrams(String id, String TeacherId) {
        JSONObject object = new JSONObject();
        try {
            object.put("cmd", "102");
            if (PersonalCenterHelper.isLogin()) {
                object.put("uid", PersonalCenterHelper.getUserid());
                object.put("teacherId", TeacherId);
                object.put("token", PersonalCenterHelper.getToken());
                if (WhiteBoardActivity.strReservationId != null) {
                    object.put("bespeakId",
                            WhiteBoardActivity.strReservationId);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        byte[] body = object.toString().getBytes();
        byte[] params = new byte[9 + body.length];
        System.arraycopy("dream".getBytes(), 0, params, 0, 5);
        System.arraycopy(Utils.intToByte(body.length), 0, params, 5, 4);
        System.arraycopy(body, 0, params, 9, body.length);

        return params;
    }


    /**
     * Unlike the getSocketParams forms, writes uid and token without checking isLogin, so they are
     * always part of the JSON.
     */
    public static byte[] getReservationPrams(int cmd, String pkg,
                                             String teacherId) {
        JSONObject object = new JSONObject();
        try {
            object.put("cmd", String.valueOf(cmd));
            object.put("uid", PersonalCenterHelper.getUserid());
            object.put("teacherId", teacherId);
            object.put("pkg", pkg);
            object.put("token", PersonalCenterHelper.getToken());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        byte[] body = object.toString().getBytes();
        byte[] params = new byte[9 + body.length];
        System.arraycopy("dream".getBytes(), 0, params, 0, 5);
        System.arraycopy(Utils.intToByte(body.length), 0, params, 5, 4);
        System.arraycopy(body, 0, params, 9, body.length);
        return params;
    }

    /**
     * Also skips the isLogin check. It carries uid, pkg and token but no teacherId.
     */
    public static byte[] getCancelReservationPrams(int processorType,
                                                   String appkey) {
        JSONObject object = new JSONObject();
        try {
            object.put("cmd", String.valueOf(processorType));
            object.put("uid", PersonalCenterHelper.getUserid());
            object.put("pkg", appkey);
            object.put("token", PersonalCenterHelper.getToken());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        byte[] body = object.toString().getBytes();
        byte[] params = new byte[9 + body.length];
        System.arraycopy("dream".getBytes(), 0, params, 0, 5);
        System.arraycopy(Utils.intToByte(body.length), 0, params, 5, 4);
        System.arraycopy(body, 0, params, 9, body.length);
        return params;
    }

    /**
     * Carries the command number alone, with no user fields, whether or not a user is logged in.
     */
    public static byte[] getWonderfulParams(int processor) {
        JSONObject object = new JSONObject();
        try {
            object.put("cmd", processor + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        byte[] body = object.toString().getBytes();
        byte[] params = new byte[9 + body.length];
        System.arraycopy("dream".getBytes(), 0, params, 0, 5);
        System.arraycopy(Utils.intToByte(body.length), 0, params, 5, 4);
        System.arraycopy(body, 0, params, 9, body.length);

        return params;
    }

    /***
     * 学生拒绝预约
     */
    public static byte[] getStudentNotAcceptReservationParams(int processor,
                                                              String pkg, String bespeakId) {
        // bespeakId is put outside the login check, so it is sent even when uid, token and pkg are
        // left out.
        JSONObject object = new JSONObject();
        try {
            object.put("cmd", processor + "");
            if (PersonalCenterHelper.isLogin()) {
                object.put("uid", PersonalCenterHelper.getUserid());
                object.put("token", PersonalCenterHelper.getToken());
                object.put("pkg", pkg);
            }
            object.put("bespeakId", bespeakId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        byte[] body = object.toString().getBytes();
        byte[] params = new byte[9 + body.length];
        System.arraycopy("dream".getBytes(), 0, params, 0, 5);
        System.arraycopy(Utils.intToByte(body.length), 0, params, 5, 4);
        System.arraycopy(body, 0, params, 9, body.length);

        return params;
    }

    /**
     * Sends the command and teacherId only, with no uid or token.
     */
    public static byte[] getTeacherVideoPrams(int processor, String tutorId) {
        JSONObject object = new JSONObject();
        try {
            object.put("cmd", processor + "");
            object.put("teacherId", tutorId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        byte[] body = object.toString().getBytes();
        byte[] params = new byte[9 + body.length];
        System.arraycopy("dream".getBytes(), 0, params, 0, 5);
        System.arraycopy(Utils.intToByte(body.length), 0, params, 5, 4);
        System.arraycopy(body, 0, params, 9, body.length);

        return params;
    }
}
