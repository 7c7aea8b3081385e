package com.dream.appupdate.AppUpdate;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Helpers of the self-update module: versions, network state, file names, MD5 and install.
 */
public class Utils {
    private static final String TAG = "ApUpdateUtils";

    /** The versionCode of this app, 0 if it cannot be read. */
    public static int getAPKVersion(Context context) {
        return getAPKVersion(context, context.getPackageName());
    }

    /** The versionCode of an installed package, 0 if it is not installed. */
    public static int getAPKVersion(Context context, String pkg) {
        try {
            return context.getPackageManager().getPackageInfo(pkg, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "package not found: " + pkg);
            return 0;
        }
    }

    /** Whether a network is connected and usable. */
    public static boolean getNetWorkStatus(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isAvailable();
    }

    /** null, or an empty String. */
    public static boolean isNull(Object object) {
        return object == null || (object instanceof String && ((String) object).length() == 0);
    }

    /** null, blank, or the text "null". */
    public static boolean isNullValue(String value) {
        return value == null || value.trim().length() == 0 || "null".equalsIgnoreCase(value.trim());
    }

    /**
     * The last path segment of the URL without its query, e.g. "http://h/update/file/a-2.apk?x=1"
     * gives "a-2.apk"; the fallback when the URL names no file.
     */
    public static String getFileNameFromUrl(String url, String fallback) {
        if (isNullValue(url)) {
            return fallback;
        }
        String path = url;
        int cut = path.indexOf('?');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        cut = path.indexOf('#');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        return name.length() == 0 ? fallback : name;
    }

    /** Hands the APK to the system installer. */
    public static void install(File file, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no installer: " + e.getMessage());
        } catch (RuntimeException e) {
            // Newer systems refuse file:// URIs handed to other apps.
            Log.e(TAG, "install failed: " + e.getMessage());
        }
    }

    /** The file's MD5 as 32 lower-case hex digits, null if it cannot be read. */
    public static String MD5Hex(File file) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (IOException e) {
            return null;
        } catch (NoSuchAlgorithmException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** Free bytes on the file system holding the file, 0 if it cannot be read. */
    public static long getAvailaleSize(File file) {
        try {
            StatFs stat = new StatFs(file.getPath());
            return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "no file system at " + file);
            return 0;
        }
    }

    /** Whether the screen is in landscape. */
    public static boolean isScreenChange(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
