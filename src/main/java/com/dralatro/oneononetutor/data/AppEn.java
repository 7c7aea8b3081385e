/*
 * Holds app-wide constants for the local database and two directory names, a shared network flag,
 * and two static helpers. One helper reports whether the active network is available. The other
 * rebuilds the database helper singleton and opens the database unless initialisation failed. The
 * private constructor keeps the class from being instantiated.
 */
package com.dralatro.oneononetutor.data;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dralatro.oneononetutor.helper.DatabaseDealHelper;
import com.dralatro.oneononetutor.helper.DatabaseOpenHelper;

public class AppEn {

    private static final String TAG = AppEn.class.getSimpleName();

    public static final String TARGET_DB_NAME = ".tutor.base";

    public static final int DB_VERSION = 2;

    public static boolean netIsAvailable = false;

    /**
     * Evaluates to 600 (10 * 60).
     */
    public static final long WAITING_TIME = 10 * 60;

    public static final String MYREIVEW_DIR = "/playBack";

    public static final String CASUALLOOK_DIR = "/casualLook";

    private AppEn() {
    }

    /**
     * Returns false when either the connectivity service or the active network info is null, and
     * otherwise NetworkInfo.isAvailable(). It reads the network state but does not write
     * netIsAvailable.
     */
    public static boolean getNetWorkStatus(Context activity) {
        boolean newStatus;
        ConnectivityManager conMgr = (ConnectivityManager) activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMgr != null) {
            NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
            if (netInfo != null) {
                newStatus = netInfo.isAvailable();
            } else {
                newStatus = false;
            }
        } else {
            newStatus = false;
        }
        return newStatus;
    }

    public static void initMicroHelper(Context context) {
        // 初始化资源数据库
        DatabaseDealHelper.getInstance().recycle();
        DatabaseOpenHelper dbHelper = new DatabaseOpenHelper(context,
                TARGET_DB_NAME, DB_VERSION);
        DatabaseDealHelper.getInstance().setDataHelper(dbHelper);

        // Opening the database is skipped when the deal helper reports that initialisation failed.
        if (!DatabaseDealHelper.getInstance().isInitFailed()) {
            dbHelper.getReadableDatabase();
        }
    }
}
