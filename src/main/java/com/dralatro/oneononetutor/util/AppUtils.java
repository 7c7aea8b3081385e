/*
 * Collects unrelated static helpers: id-to-name lookup, MD5 and Base64 encoding, a blocking HTTP
 * read that returns the body as a string, date formatting, launching another app's activity, a
 * network check, saving screen dimensions into shared config, click debouncing, a coin-refresh
 * event and a compact number format. isEffectClick keeps the last click time in a static field
 * shared by all callers. getScreenInfo writes into AppConfig and Constant for other code to read.
 */
package com.dralatro.oneononetutor.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.Toast;

import com.github.gallerio.log4android.LogManager;
import com.dralatro.justalkstudent.R;
import com.dralatro.libcommon.Constant;
import com.dralatro.oneononetutor.AppConfig;
import com.dralatro.oneononetutor.MainApplication;
import com.dralatro.oneononetutor.event.CoinRequestEvent;
import com.dralatro.yu.feekbackandcomment.util.URLUtils;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AppUtils {
    private static final String TAG = "AppUtils";

    /**
     * The name for a 1-based grade or subject id; an id outside 1 to the array length gives "".
     */
    public static String nameAt(String[] names, int id) {
        // For example, names {"a","b","c"} with id 2 give "b".
        return id >= 1 && id <= names.length ? names[id - 1] : "";
    }

    /**
     * MD5加密字符串
     *
     * @param code
     * @return String
     */
    public static String md5(String code) {
        String result = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(code.getBytes());

            byte[] bt = md.digest();
            StringBuffer sb = new StringBuffer();
            // Each byte is masked to 0–255 and padded to two hex digits, so byte -1 becomes "ff"
            // and byte 10 becomes "0a". The 16-byte digest therefore yields 32 uppercase
            // characters.
            for (byte b : bt) {
                String temp = Integer.toHexString(b & 0xFF);
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                sb.append(temp);

            }
            result = sb.toString().toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 字符串转Base64
     *
     * @param text 字符串
     * @return String
     */
    public static String Text2Base64(String text) {
        String base64 = "";
        if (TextUtils.isEmpty(text)) {
            return base64;
        }

        byte[] bytes = null;
        try {
            bytes = text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // NO_WRAP keeps the output on one line with no trailing newline.
        base64 = Base64.encodeToString(bytes, Base64.NO_WRAP);

        return base64;
    }

    static public boolean ListIsEmpty(List<?> list){
        if (list == null || list.isEmpty()) return true;
        else return false;
    }

    public static String getConResult(String uriAddress) {
        String info = null;
        BufferedReader read = null;
        HttpURLConnection con = null;
        try {
            con = URLUtils.getNormalCon(uriAddress);
            // Waits up to 3 seconds to connect and 10 seconds per read; any failure is logged and
            // returns null.
            con.setConnectTimeout(3000);
            con.setReadTimeout(10000);
            con.connect();
            // The body is decoded with the platform default charset and read in 1024-character
            // chunks.
            read = new BufferedReader(new InputStreamReader(con.getInputStream()));
            char[] bt = new char[1024];
            int len;
            StringBuffer sb = new StringBuffer();
            while ((len = read.read(bt, 0, bt.length)) != -1) {
                sb.append(new String(bt, 0, len));
            }
            info = sb.toString();
        } catch (Exception e) {
            LogManager.e("appUtil", e);
        } finally {
            if (read != null) {
                try {
                    read.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (con != null)
                con.disconnect();
        }
        return info;
    }


    public static String long2Date(Long longTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The argument is unboxed, so it must not be null; the time is formatted in the device's
        // default time zone.
        return sdf.format(new Date(longTime));
    }


    public static void loginPC(Context context) {
        Intent intents = new Intent();
        intents.setClassName("com.dralatro.personalsetting",
                "com.dralatro.personalsetting.activity.LandingActivity");
        try {
            // When the target app is not installed, starting the activity throws; the exception is
            // caught here and shown as a toast.
            context.startActivity(intents);
        } catch (Exception e) {
            Toast.makeText(context, "打开个人中心失败了..", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 判断当前网络是否连接正常
     *
     * @param activity
     * @return true为连接可用
     */
    public static boolean getNetWorkStatus(Context activity) {
        boolean netStatus = false;
        if (activity == null) {
            return netStatus;
        }
        // Returns false for a null context, a missing service or no active network; otherwise it
        // reports whether the active network is available.
        ConnectivityManager conMgr = (ConnectivityManager) activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMgr != null) {
            NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
            if (netInfo != null) {
                netStatus = netInfo.isAvailable();
            }
        }
        return netStatus;
    }

    /**
     * 获取屏幕高宽
     *
     * @return
     */
    public static void getScreenInfo(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(dm);
        AppConfig.screenHeight = dm.heightPixels;
        AppConfig.screenWidth = dm.widthPixels;

        Constant.loadValues(activity, 0, R.dimen.student_chat_rightWidth);
        // Rounds Constant.Width and Height down to a multiple of 6; for example, 1085 becomes
        // 1080.
        if (Constant.Width % 6 != 0) {
            Constant.Width = Constant.Width - Constant.Width % 6;
        }

        if (Constant.Height % 6 != 0) {
            Constant.Height = Constant.Height - Constant.Height % 6;
        }
        LogManager.e(TAG, Constant.getScreenStr());
    }

    private static long lastClick = 0;
    private static final long CLICK_SEPARETED = 500;

    public static boolean isEffectClick(long curTime) {
        boolean result = false;
        // Only a gap greater than 500 ms counts, and lastClick moves on every call, so steady taps
        // keep failing: calls at 1000, 1300, 1700 and 2300 give true, false, false, true.
        if (curTime - lastClick > CLICK_SEPARETED) {
            result = true;
            lastClick = curTime;
        } else {
            lastClick = curTime;
        }

        return result;
    }

    public static void sendCoinRequest(){
        // The flag is set before posting, so subscribers that read it during delivery see it set.
        MainApplication.setIsNeedCoinUpdate(true);
        EventBus.getDefault().post(new CoinRequestEvent());
    }

    public static String abbreviatedNumber(int num){
        String result = null;
        if (num >= 0 && num < 1000){
            result = String.valueOf(num);
        }else if (num >= 1000){
            // Keeps one decimal by truncating: 1250 gives 1.25 * 10 = 12.5, floored to 12, then
            // 1.2, so "1.2k"; 1000 gives "1.0k". Negative input leaves the result null.
            result = String.format("%sk",Math.floor(num / 1000.0 * 10f) / 10.0);
        }

        return result;
    }
}
