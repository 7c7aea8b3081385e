/*
 * Persists the login session and the user's profile in one private SharedPreferences file named
 * loginPrefs, with one key per value. Most string values go through the generic setPrefs/getPrefs
 * pair. The boolean login flag, the int school and grade ids, the registered phone and password,
 * and the avatar path open the same file directly. Because both routes use the same file name and
 * mode, they share one store. Every write uses apply, which updates the in-memory values at once
 * and writes to disk asynchronously.
 */
package com.dralatro.login.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 *
 * 本工具类主要保存登陆的数据状态，包括：
 *      1.Token，TokenExpireTime 保存登陆的Token信息和有效期
 *      2.phone保存了登陆用的手机号
 *      3.phoneRegistered保存了注册成功的手机号
 *      4.passwordRegistered保存了注册成功的密码
 *      5.是否登陆的标志
 *      6.昵称、学校、年级及头像路径等用户资料
 *
 */
public class LoginPrefsUtils {

    /**
     * Key names must stay unique within the file; renaming one leaves previously saved values
     * unreadable under the new name.
     */
    private static String fileName = "loginPrefs";
    private static String keyToken = "token";
    private static String keyUid = "uid";
    private static String keyPhone = "phone";
    private static String keyTokenExpireTime = "tokenExpireTime";
    private static String keyIsLogin = "isLogin";

    private static String keyPhoneRegistered = "phoneRegistered";
    private static String keyPasswordRegistered = "passwordRegistered";
    private static String keyNickname = "nickname";
    private static String keySchool = "school";
    private static String keySchoolId = "schoolId";
    private static String keyGrade = "grade";
    private static String keyGradeId = "gradeId";

    private static String keyAvatarPath = "avatarPath";


    /**
     * Passing a null value to putString removes the key, so a later getPrefs returns the default.
     */
    public static void setPrefs(Context context, String key, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key,value);
        editor.apply();
    }

    /**
     * getString throws ClassCastException if the key holds a non-string value, such as the int
     * stored under schoolId.
     */
    public static String getPrefs(Context context, String key, String defaultValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                fileName, Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, defaultValue);
    }

    public static void setToken(Context context, String token) {
        setPrefs(context, keyToken, token);
    }

    public static String getToken(Context context) {
        // A null result means no token has been stored, or it was cleared by setting null.
        return getPrefs(context, keyToken, null);
    }

    public static String getUid(Context context) {
        return getPrefs(context, keyUid, null);
    }
    public static void setUid(Context context, String uid) {
        setPrefs(context, keyUid, uid);
    }

    public static void setPhone(Context context, String phone) {
        setPrefs(context, keyPhone, phone);
    }

    public static String getPhone(Context context) {
        return getPrefs(context, keyPhone, null);
    }

    /**
     * The expiry is stored as an opaque string; nothing here parses or compares it.
     */
    public static void setTokenExpireTime(Context context, String tokenExpireTime) {
        setPrefs(context, keyTokenExpireTime, tokenExpireTime);
    }

    public static String getTokenExpireTime(Context context) {
        return getPrefs(context, keyTokenExpireTime, null);
    }

    public static void setIsLogin(Context context, boolean isLogin) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(keyIsLogin,isLogin);
        editor.apply();
    }

    public static boolean getIsLogin(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                fileName, Context.MODE_PRIVATE);
        // Defaults to false, so a fresh install reads as logged out.
        return sharedPreferences.getBoolean(keyIsLogin, false);
    }

    public static String getPhoneRegistered(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                fileName, Context.MODE_PRIVATE);
        // Null when no registration has been saved.
        return sharedPreferences.getString(keyPhoneRegistered, null);
    }

    public static void setPhoneRegistered(Context context, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(keyPhoneRegistered, value);
        editor.apply();
    }

    public static String getPasswordRegistered(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                fileName, Context.MODE_PRIVATE);
        return sharedPreferences.getString(keyPasswordRegistered, null);
    }

    public static void setPasswordRegistered(Context context, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The password is stored as the given string in the preferences file.
        editor.putString(keyPasswordRegistered, value);
        editor.apply();
    }

    // ------------------ Nickname ------------------

    public static void setNickname(Context context, String value) {
        setPrefs(context, keyNickname, value);
    }

    public static String getNickname(Context context) {
        return getPrefs(context, keyNickname, null);
    }

    // ------------------ School ------------------

    public static void setSchool(Context context, String value) {
        setPrefs(context, keySchool, value);
    }

    public static String getSchool(Context context) {
        return getPrefs(context, keySchool, null);
    }

    // ------------------ Grade ------------------

    public static void setGrade(Context context, String value) {
        setPrefs(context, keyGrade, value);
    }

    public static String getGrade(Context context) {
        return getPrefs(context, keyGrade, null);
    }

    // ------------------ School ------------------
    public static void setSchoolId(Context context, int value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(keySchoolId, value);
        editor.apply();
    }

    public static int getSchoolId(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                fileName, Context.MODE_PRIVATE);
        // -123 marks "no school id stored"; callers must compare against it, and a genuinely
        // stored -123 cannot be told apart.
        return sharedPreferences.getInt(keySchoolId, -123);
    }

    // ------------------ Grade ------------------
    public static void setGradeId(Context context, int value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(keyGradeId, value);
        editor.apply();
    }

    public static  int getGradeId(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                fileName, Context.MODE_PRIVATE);
        // Uses the same -123 sentinel as getSchoolId.
        return sharedPreferences.getInt(keyGradeId, -123);
    }

    // 将头像文件的路径保存到SharedPreference
    public static void setAvatarPath(Context context, String avatarPath) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(keyAvatarPath, avatarPath);
        editor.apply();
    }

    // 获取存储头像的本地路径
    public static String getAvatarPath(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName,
                Context.MODE_PRIVATE);
        // Null when no avatar path has been saved.
        return sharedPreferences.getString(keyAvatarPath, null);
    }
}
