/*
 * Keeps per-account message counters, flags and read-message ids in a private SharedPreferences
 * file named by the uid passed in, so each account's values stay apart. Every method treats a null
 * context as empty and returns a fixed default. Read message ids are appended to one "|"-separated
 * string. Like counts work as a pair: saveLastAgreedTotal records the newest total,
 * saveHadAgreedTotal copies that total into the seen value, and isHadNewUnAgree and
 * isHadNewUnAgreeNum compare the two.
 */
package com.dralatro.oneononetutor.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PersonalCacheUtil {

    /**
     * The uid is used directly as the preference file name, so the same uid always reaches the
     * same file.
     */
    private static SharedPreferences getSharePref(Context context,String uid) {
        return context.getSharedPreferences(uid, Context.MODE_PRIVATE);
    }

    /**
     * 未读的QA消息数目
     */
    public static void saveQAUnreadMessageTotal(Context context,String uid, int value) {
        if (null != context) {
            // The stored count replaces the previous one; it is not added to it.
            getSharePref(context,uid).edit().putInt("QAUnreadMessageTotal", value).apply();
        }
    }

    public static int getQAUnreadMessageTotal(Context context,String uid) {
        if(null != context){
            // Returns 0 when the account has no stored count.
            return getSharePref(context,uid).getInt("QAUnreadMessageTotal", 0);
        }else{
            return 0;
        }
    }

    /**
     * 此账户的QA未读消息标识
     */
    public static void saveQAUnreadMessageFlag(Context context,String uid, boolean value) {
        if (null != context) {
            getSharePref(context,uid).edit().putBoolean("QAUnreadMessageFlag", value).apply();
        }
    }

    public static boolean getQAUnreadMessageFlag(Context context,String uid) {
        if(null != context){
            // Returns false when the flag has never been saved.
            return getSharePref(context,uid).getBoolean("QAUnreadMessageFlag", false);
        }else{
            return false;
        }
    }

    /**
     * 未读的系统、活动消息数目
     */
    public static void saveSysUnReadMessageTotal(Context context,String uid, int value) {
        if (null != context) {
            getSharePref(context,uid).edit().putInt("SysUnReadMessageTotal", value).apply();
        }
    }

    public static int getSysUnReadMessageTotal(Context context,String uid) {
        if(null != context){
            // Returns 0 when the account has no stored count.
            return getSharePref(context,uid).getInt("SysUnReadMessageTotal", 0);
        }else{
            return 0;
        }
    }

    /**
     * 此账户的系统、活动未读消息标识
     */
    public static void saveSysUnReadMessageFlag(Context context,String uid, boolean value) {
        if (null != context) {
            getSharePref(context,uid).edit().putBoolean("SysUnReadMessageFlag", value).apply();
        }
    }

    public static boolean getSysUnReadMessageFlag(Context context,String uid) {
        if(null != context){
            // Returns false when the flag has never been saved.
            return getSharePref(context,uid).getBoolean("SysUnReadMessageFlag", false);
        }else{
            return false;
        }
    }

    /**
     * 该账户已读的消息id标识
     */
    public static void saveHadReadMessageIdArray(Context context,String uid, String id) {
        if (null != context) {
            // Read-modify-write on the whole string: starting from the default "|", saving "42"
            // stores "||42" and then saving "57" stores "||42|57"; the same id saved twice is
            // appended twice, and a null id is appended as the text "null".
            String idArrayStrTotal = getHadReadMessageArray(context,uid);
            idArrayStrTotal += "|" + id;
            getSharePref(context,uid).edit().putString("HadReadMessage", idArrayStrTotal).apply();
        }
    }

    /**
     * 获取所有的已读消息Id，以"|"为分隔符
     */
    public static String getHadReadMessageArray(Context context,String uid) {
        String result = "|";
        if(null != context){
            // Both a null context and a missing value return "|", so callers always get a string
            // that starts with the separator.
            result = getSharePref(context,uid).getString("HadReadMessage", "|");
        }
        return result;
    }

    /**
     * 已点赞总数
     */
    public static void saveHadAgreedTotal(Context context,String uid) {
        if (null != context) {
            // Takes no count: it copies the newest total into the seen total, marking every like
            // up to now as seen.
            int value = getLastAgreedTotal(context,uid);
            getSharePref(context,uid).edit().putInt("HadAgreedTotal", value).apply();
        }
    }

    public static int getHadAgreedTotal(Context context,String uid) {
        if(null != context){
            return getSharePref(context,uid).getInt("HadAgreedTotal", 0);
        }
        return 0;
    }

    /**
     * 最近一条点赞后的数目总数
     */
    public static void saveLastAgreedTotal(Context context,String uid, int value) {
        if (null != context) {
            getSharePref(context,uid).edit().putInt("LastAgreedTotal", value).apply();
        }
    }

    public static int getLastAgreedTotal(Context context,String uid) {
        if(null != context){
            return getSharePref(context,uid).getInt("LastAgreedTotal", 0);
        }
        return 0;
    }

    /**
     * 是否有新的未读点赞消息
     */
    public static boolean isHadNewUnAgree(Context context,String uid) {
        int hadTotal = getHadAgreedTotal(context,uid);
        int lastTotal = getLastAgreedTotal(context,uid);
        // With seen 3 and latest 5 this returns true; once saveHadAgreedTotal copies 5 into seen,
        // it returns false.
        return hadTotal < lastTotal;
    }

    /**
     * 新的未读点赞消息个数
     */
    public static int isHadNewUnAgreeNum(Context context,String uid) {
        int hadTotal = getHadAgreedTotal(context,uid);
        int lastTotal = getLastAgreedTotal(context,uid);
        // With seen 3 and latest 5 this returns 2; there is no clamping, so a latest total saved
        // lower than the seen one yields a negative number, and a null context yields 0.
        return lastTotal - hadTotal;
    }
}
