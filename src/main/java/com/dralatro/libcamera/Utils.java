/*
 * Static helpers for the camera module: finding and creating the picture directory on external
 * storage, free space, camera feature checks, closing dialogs and one process-wide guard against
 * fast repeated clicks.
 */
package com.dralatro.libcamera;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;

/**
 * 相机模块的工具方法：存储目录、剩余空间、相机特性、防连击
 */
public class Utils {
    /** 外部存储的根目录 */
    public static final String CacheHead = Environment.getExternalStorageDirectory().getPath();
    /** 两次点击的最小间隔(ms) */
    private static final long CLICK_INTERVAL = 500;
    /**
     * Shared by every caller of isFastClick, so the guard is one for the whole process.
     */
    private static long lastClickTime;

    /**
     * 目录不存在时创建
     *
     * @return 目录路径，无法创建时为null
     */
    public static String checkDir(String path) {
        File dir = new File(path);
        // Returns the path when it already is a directory or mkdirs creates it; a path taken by a
        // plain file gives null.
        if (dir.isDirectory() || dir.mkdirs()) {
            return dir.getPath();
        }
        return null;
    }

    /**
     * @return path所在分区的可用字节数
     */
    public static long getAvailaleSize(String path) {
        return new File(path).getUsableSpace();
    }

    /**
     * @return 图片保存的目录，没有外部存储时为null
     */
    public static String getSDCacheDir() {
        // Read-only storage is not MEDIA_MOUNTED, so it also gives null.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        return checkDir(CacheHead + File.separator + Environment.DIRECTORY_PICTURES);
    }

    public static boolean checkCameraHardware(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    public static boolean cameraHasAutoFocus(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS);
    }

    public static void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * @return true 距上一次有效点击不到500ms
     */
    public static boolean isFastClick() {
        long now = System.currentTimeMillis();
        // Only accepted clicks move lastClickTime: taps at 0, 300 and 600 ms pass, block and pass.
        // The abs also blocks when the clock has moved back by less than 500 ms.
        if (Math.abs(now - lastClickTime) < CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
