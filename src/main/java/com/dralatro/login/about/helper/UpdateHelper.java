/*
 * Wraps a static update agent and forwards update checks and listeners to it. getInstance
 * configures the agent once on first use (no automatic popup, updates allowed on any network,
 * delta updates on) and returns one shared helper. getVersion reads the app's own version name
 * from the package manager.
 */
package com.dralatro.login.about.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;

/**
 *  版本更新
 *
 */
public class UpdateHelper {

    public static UpdateHelper updateHelper = null;

    /**
     * Lazy singleton without locking; init runs only on a call that finds updateHelper null, so
     * the agent settings are applied before the first helper is returned.
     */
    public static UpdateHelper getInstance() {
        if (updateHelper == null) {
            init();
            updateHelper = new UpdateHelper();
        }
        return updateHelper;
    }

    public static void init() {
        UmengUpdateAgent.setDefault();
        UmengUpdateAgent.setUpdateAutoPopup(false);
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.setDeltaUpdate(true);
    }

    // 自动检查更新
    public void autoCheckUpdate(Context context) {
        UmengUpdateAgent.update(context);
    }

    // 手动检查更新
    public void manualCheckUpdate(Context context) {
        UmengUpdateAgent.forceUpdate(context);
    }

    public void setUpdateListener(UmengUpdateListener updateListener) {
        UmengUpdateAgent.setUpdateListener(updateListener);
    }

    public void setDownLoadListener(UmengDownloadListener downloadListener) {
        UmengUpdateAgent.setDownloadListener(downloadListener);
    }

    /**
     * Returns null when the package lookup throws, so callers must handle null as well as a
     * version string.
     */
    public String getVersion(Context appContext) {
        String versionName = null;
        try {
            PackageManager pkm = appContext.getPackageManager();
            PackageInfo pi = pkm.getPackageInfo(
                    appContext.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return versionName;
    }
}
