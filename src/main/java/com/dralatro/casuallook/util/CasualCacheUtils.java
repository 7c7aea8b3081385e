/*
 * Keeps three small values, each in its own SharedPreferences file: a maximum version, a current
 * version, and a flag marking that caching has finished. A caller saves the maximum version and
 * asks isNeedUpdateCasualLook whether the current one differs. After refreshing its cache, it
 * calls updateCasualLookVersion to copy the maximum into the current slot. Writes go through
 * apply, so the new value is visible to reads in this process at once and is saved to disk later.
 */
package com.dralatro.casuallook.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 趣味看点部分缓存的工具类
 */

public class CasualCacheUtils {

    /**
     * 保存趣味看点最大版本号
     */
    public static void saveMaxCasualLookVersion(Context context, int wonderful_max_version_id) {

        // Mode 0 is MODE_PRIVATE; both version files store their number under the same key
        // "version".
        SharedPreferences maxCasualLookVersion = context.getSharedPreferences("MaxWonderfulVersion", 0);
        SharedPreferences.Editor edit = maxCasualLookVersion.edit();
        edit.putInt("version", wonderful_max_version_id);
        edit.apply();
    }

    /**
     * 获取最大趣味看点版本号
     */
    public static int getMaxCasualLookVersion(Context context) {
        SharedPreferences maxCasualLookVersion = context.getSharedPreferences("MaxWonderfulVersion", 0);
        // Returns -1 when nothing was saved or after clear.
        return maxCasualLookVersion.getInt("version", -1);
    }

    /**
     * 保存趣味看点当前版本号
     */
    public static void saveCurrentCasualLookVersion(Context context, int version) {
        SharedPreferences currentCasualLookVersion = context.getSharedPreferences("CurrentWonderfulVersion", 0);
        SharedPreferences.Editor edit = currentCasualLookVersion.edit();
        edit.putInt("version", version);
        edit.apply();
    }

    /**
     * 获取当前趣味看点的版本号
     */
    public static int getCurrentCasualLookVersion(Context context) {
        SharedPreferences currentCasualLookVersion = context.getSharedPreferences("CurrentWonderfulVersion", 0);
        return currentCasualLookVersion.getInt("version", -1);
    }

    /**
     * 更新当前缓存的版本号
     */
    public static void updateCasualLookVersion(Context context) {
        int version = getMaxCasualLookVersion(context);
        // If no maximum was ever saved, this stores -1 as the current version.
        saveCurrentCasualLookVersion(context, version);
    }

    /**
     * 判断当前缓存版本是否需要更新
     * @return true，当前版本与最大版本不同，需要更新，false，不需要更新
     */
    public static boolean isNeedUpdateCasualLook(Context context){
        // Both getters default to -1, so a fresh install reports no update until a maximum is
        // saved: max 5 with current unset gives 5 != -1, true; both unset gives false.
        return getCurrentCasualLookVersion(context) != getMaxCasualLookVersion(context);
    }

    /**
     * 是否完成对消息的缓存
     */
    public static boolean isFinishCacheCasualLook(Context context) {
        SharedPreferences finishCacheCasualLook = context.getSharedPreferences("FinishCacheCasualLook", 0);
        // Reads false when the flag was never set or after clear.
        return finishCacheCasualLook.getBoolean("IsFinishCacheCasualLook", false);
    }

    /**
     * 设置完成对消息缓存的标志
     */
    public static void setIsFinishCacheCasualLook(Context context, boolean isFinish) {
        SharedPreferences finishCacheCasualLook = context.getSharedPreferences("FinishCacheCasualLook", 0);
        SharedPreferences.Editor edit = finishCacheCasualLook.edit();
        edit.putBoolean("IsFinishCacheCasualLook", isFinish);
        edit.apply();
    }

    /**
     * 清除所有的SharedPreferences的缓存
     */
    public static void clear(Context context) {
        SharedPreferences maxCasualLookVersion = context.getSharedPreferences("MaxWonderfulVersion", 0);
        // Each file is emptied, not deleted, so the getters afterward return their defaults: -1,
        // -1 and false.
        maxCasualLookVersion.edit().clear().apply();

        SharedPreferences currentCasualLookVersion = context.getSharedPreferences("CurrentWonderfulVersion", 0);
        currentCasualLookVersion.edit().clear().apply();

        SharedPreferences finishCacheCasualLook = context.getSharedPreferences("FinishCacheCasualLook", 0);
        finishCacheCasualLook.edit().clear().apply();
    }
}
