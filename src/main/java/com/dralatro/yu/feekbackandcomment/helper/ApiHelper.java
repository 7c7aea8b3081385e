/*
 * Builds the request URLs and HTTP header maps for the feedback, comment, system-message and
 * user-info calls. Each URL getter joins SERVER_ADDRESS or USER_SERVER_ADDRESS with a resource
 * path and suffix, appends its arguments as query parameters or path segments, logs the result and
 * returns it. The header getters fill a Hashtable from the signed-in user, app info and device
 * info, passing every value through getNotNullValue, and print the map when isPrintLog is set. The
 * user-info headers carry a time-based sign built by createDefaultSign from getDate.
 */
package com.dralatro.yu.feekbackandcomment.helper;

import android.content.Context;
import android.text.TextUtils;

import com.dralatro.personcenter.LibFACPersonalCenterHelper;
import com.dralatro.yu.feekbackandcomment.LibCommentConfiguration;
import com.dralatro.yu.feekbackandcomment.util.AppInfoUtils;
import com.dralatro.yu.feekbackandcomment.util.CommentUtils;
import com.dralatro.yu.feekbackandcomment.util.LibUtils;
import com.dralatro.yu.feekbackandcomment.util.SystemUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

public class ApiHelper {

    /**
     * These are resource paths, and a URL is one of them joined to a suffix below; for example,
     * SERVER_ADDRESS + COMMENT + ADD is the add-comment address.
     */
    public static final String SYSTEM_MSG = "/SystemMessage/message";
    public static final String FEEDBACK = "/Feedback/feedbacks";
    public static final String COMMENT = "/Comment/comments";
    public static final String GET_LIST = "/dream";
    public static final String ADD = "/add";
    public static final String IS_NEW = "/new";
    public static final String GET_CONTENT_LIST = "/messages";
    public static final String GET_CONTENT_LIST2 = "/get_messages";
    public static final String GET_CONTENT = "/content";

    private final static String TAG = "ApiHelper";
    /**
     * Both base addresses are fixed once, when the class is initialised, so the configuration
     * flags they read take effect only if set before ApiHelper is first used.
     */
    public final static String USER_SERVER_ADDRESS = LibCommentConfiguration.useTestAccount ?
            "http://accounts.example:8084/v2" : "http://accounts.example:8086/v2";

    public final static String SERVER_ADDRESS
            = LibCommentConfiguration.isDebug ? "http://172.16.1.38/testapi/index.php" : "http://service.example/api";

    private static String GET_USERINFO = "/consumer/other";

    public static String getAddCommentAddress() {
        String address = SERVER_ADDRESS + COMMENT + ADD;
        LogHelper.i(TAG, "getAddCommentAddress:" + address);
        return address;
    }

    /**
     * Values are appended as given, in the order uid, cid, limit. For example, uid "7", cid "3"
     * and limit 20 yield the comment base followed by /dream?uid=7&cid=3&limit=20.
     */
    public static String getAllCommentListAddress(String uid, String cid, int limit) {
        StringBuilder a = new StringBuilder(SERVER_ADDRESS + COMMENT + GET_LIST);
        a.append("?").append("uid=").append(uid);
        a.append("&").append("cid=").append(cid);
        a.append("&").append("limit=").append(limit);
        LogHelper.i(TAG, "getAllCommentListAddress:" + a.toString());
        return a.toString();
    }

    /*
     * get the feedback list.
     */
    public static String getFeedbackListAddress() {
        String address = SERVER_ADDRESS + FEEDBACK + GET_LIST;
        LogHelper.i(TAG, "getFeedbackListAddress:" + address);
        return address;
    }

    public static String getAddFeedbackAddress() {
        LogHelper.e(TAG, "getAddFeedbackAddress isDebug:" + LibCommentConfiguration.isDebug);
        // Feedback is submitted to the bare feedback path, with no /add suffix, unlike comments.
        String address = SERVER_ADDRESS + FEEDBACK;
        LogHelper.i(TAG, "getAddFeedbackAddress:" + address);
        return address;
    }


    public static String getCheckCommentNeedUpdateAddress(String cid) {
        StringBuilder a = new StringBuilder(SERVER_ADDRESS + COMMENT + IS_NEW);
        a.append("?").append("cid=").append(cid);
        LogHelper.i(TAG, "getCheckCommentNeedUpdateAddress:" + a.toString());
        return a.toString();
    }

    public static String getCheckMsgUpdateAddress(String id) {
        StringBuilder a = new StringBuilder(SERVER_ADDRESS + SYSTEM_MSG + IS_NEW);
        a.append("?").append("id=").append(id);
        LogHelper.i(TAG, "getCheckMsgUpdateAddress:" + a.toString());
        return a.toString();
    }

    /**
     * The arguments become path segments, not query parameters. For example, pkg "a.b", code 12,
     * mc "x" and versionName "1.2" yield the base followed by
     * /SystemMessage/message/messages/a.b/12/x/1.2.
     */
    public static String getMsgListAddress(String pkg, int code, String mc, String versionName) {
        StringBuilder a = new StringBuilder(SERVER_ADDRESS + SYSTEM_MSG + GET_CONTENT_LIST);
        a.append("/").append(pkg);
        a.append("/").append(code);
        a.append("/").append(mc);
        a.append("/").append(versionName);
        LogHelper.i(TAG, "getMsgListAddress:" + a.toString());
        return a.toString();
    }

    public static String getMsgContentAddress(String id) {
        StringBuilder a = new StringBuilder(SERVER_ADDRESS + SYSTEM_MSG + GET_CONTENT);
        a.append("?").append("id=").append(id);
        LogHelper.i(TAG, "getMsgContentAddress:" + a.toString());
        return a.toString();
    }

    /**
     * Returns only the system-message base path, with no suffix or parameters.
     */
    public static String getMsgListAddress() {
        StringBuilder a = new StringBuilder(SERVER_ADDRESS + SYSTEM_MSG);
        LogHelper.i(TAG, "getMsgListAddressPost:" + a.toString());
        return a.toString();
    }

    /**
     * Targets USER_SERVER_ADDRESS rather than SERVER_ADDRESS, with uid as the last path segment.
     */
    public static String getUserInfo(String uid) {
        StringBuilder a = new StringBuilder(USER_SERVER_ADDRESS + GET_USERINFO);
        a.append("/").append(uid);
        LogHelper.i(TAG, "getUserInfo:" + a.toString());
        return a.toString();
    }

    /**
     * Unlike the feedback and comment headers, this map has no mc entry and always uses the
     * signed-in uid.
     */
    public static Map<String, String> getMsgHeaders(Context context) {
        Map<String, String> headers = new Hashtable<>();
        headers.put("uid", getNotNullValue(LibFACPersonalCenterHelper.getUID()));
        headers.put("uname", getNotNullValue(LibFACPersonalCenterHelper.getUserName()));
        headers.put("pkg", getNotNullValue(CommentUtils.getDataPkg(context)));
        headers.put("app_package", getNotNullValue(new AppInfoUtils(context).getAppPkgName()));
        headers.put("mac", getNotNullValue(CommentUtils.getMac(context)));
        headers.put("version", getNotNullValue(new AppInfoUtils(context).getAppVersion()));
        headers.put("rom_version", getNotNullValue(CommentUtils.replaceEmptyChar(SystemUtils.getDisplay())));
        headers.put("version_code", getNotNullValue(String.valueOf(new AppInfoUtils(context).getAppversionCode())));
        if (LibCommentConfiguration.isPrintLog) {
            CommentUtils.printfMaps(headers);
        }
        return headers;
    }

    /**
     * A non-empty uid argument overrides the signed-in user's id; null or empty falls back to that
     * id.
     */
    public static Map<String, String> getFeedbackHeaders(Context context, String uid) {
        Map<String, String> headers = new Hashtable<>();
        headers.put("uid", getNotNullValue(TextUtils.isEmpty(uid) ? LibFACPersonalCenterHelper.getUID() : uid));
        headers.put("uname", getNotNullValue(LibFACPersonalCenterHelper.getUserName()));
        headers.put("mc", getNotNullValue(SystemUtils.getModule()));
        headers.put("pkg", getNotNullValue(CommentUtils.getDataPkg(context)));
        headers.put("app_package", getNotNullValue(new AppInfoUtils(context).getAppPkgName()));
        headers.put("mac", getNotNullValue(CommentUtils.getMac(context)));
        headers.put("version", getNotNullValue(new AppInfoUtils(context).getAppVersion()));
        headers.put("version_code", getNotNullValue(String.valueOf(new AppInfoUtils(context).getAppversionCode())));
        headers.put("rom_version", getNotNullValue(CommentUtils.replaceEmptyChar(SystemUtils.getDisplay())));
        if (LibCommentConfiguration.isPrintLog) {
            CommentUtils.printfMaps(headers);
        }
        return headers;
    }

    /**
     * Carries the same fields as the feedback headers plus the login token. The copy made for
     * logging leaves the token in the returned map.
     */
    public static Map<String, String> getCommentHeaders(Context context, String uid) {
        Map<String, String> headers = new Hashtable<>();
        headers.put("uid", getNotNullValue(TextUtils.isEmpty(uid) ? LibFACPersonalCenterHelper.getUID() : uid));
        headers.put("uname", getNotNullValue(LibFACPersonalCenterHelper.getUserName()));
        headers.put("mc", getNotNullValue(SystemUtils.getModule()));
        headers.put("pkg", getNotNullValue(CommentUtils.getDataPkg(context)));
        headers.put("app_package", getNotNullValue(new AppInfoUtils(context).getAppPkgName()));
        headers.put("mac", getNotNullValue(CommentUtils.getMac(context)));
        headers.put("version", getNotNullValue(new AppInfoUtils(context).getAppVersion()));
        headers.put("rom_version", getNotNullValue(CommentUtils.replaceEmptyChar(SystemUtils.getDisplay())));
        headers.put("version_code", getNotNullValue(String.valueOf(new AppInfoUtils(context).getAppversionCode())));
        headers.put("token", getNotNullValue(LibFACPersonalCenterHelper.getToken()));
        if (LibCommentConfiguration.isPrintLog) {
            // keep the token out of the log
            Map<String, String> logHeaders = new Hashtable<>(headers);
            logHeaders.remove("token");
            CommentUtils.printfMaps(logHeaders);
        }
        return headers;
    }

    public static Map<String, String> getUserInfoHeaders(Context context) {
        Map<String, String> headers = new Hashtable<>();
        // The sign is lower-cased after the null guard, so an empty sign stays empty instead of
        // causing an exception.
        headers.put("sign", getNotNullValue(createDefaultSign(context)).toLowerCase());
        headers.put("pkg", getNotNullValue(CommentUtils.getDataPkg(context)));
        if (LibCommentConfiguration.isPrintLog) {
            CommentUtils.printfMaps(headers);
        }
        return headers;
    }

    /**
     * Hashtable throws NullPointerException on a null value, so every header value passes through
     * here; null and empty both come back as the empty string.
     */
    private static String getNotNullValue(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        return value;
    }

    /**
     * Hashes the data package name, then returns the timestamp followed by a hash of that hash
     * joined with the same timestamp. The first 14 characters of the result are therefore the
     * getDate value.
     */
    protected static String createDefaultSign(Context context) {
        String md5 = LibUtils.stringToMD5(CommentUtils.getDataPkg(context));
        String time = getDate();
        return time + LibUtils.stringToMD5(md5 + time);
    }

    /**
     * Formats the current local time as 14 digits, from year down to seconds. A new formatter is
     * made on each call, so concurrent callers share no SimpleDateFormat state.
     */
    public static String getDate() {
        SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINESE);
        return sf.format(new Date(System.currentTimeMillis()));
    }

}
