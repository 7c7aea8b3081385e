/*
 * Sets up server addresses in static initializers and hands out one shared IAConfig instance with
 * device helpers. Network state is refreshed only when checkNetStatus is called, and
 * isNetAvailable reports that last result. isClickAble throttles repeated taps using the last
 * accepted click time held in the instance.
 */
package com.dralatro.login.config;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;

import cn.dorvemex.android.fullmark.libserveraddress.ServerAddressFactory;

import com.dralatro.oneononetutor.config.BuildConfig;

import java.io.File;

/**
 * 用来管理一些常量及版本机型适配定义
 */
public class AppConfig implements IAConfig{

    //**************************************************************************************
    //                                 url define
    //**************************************************************************************
    public static String URL;//题目URL地址
    public static String USER_URL_HEAD;//用户URL头部地址
    public static String STUDENT_URL_HEAD;//学生URL头部地址

    static {
        // A serverType of 0 picks a fixed account address and leaves STUDENT_URL_HEAD null; any
        // other value takes both addresses from the ServerAddressFactory builder.
        if(BuildConfig.serverType == 0){
            USER_URL_HEAD = "http://172.16.1.237:8086/v2";
        }else{
            USER_URL_HEAD = ServerAddressFactory.getBuilder().getAccountHttpServer();
            STUDENT_URL_HEAD = ServerAddressFactory.getBuilder().getHttpServer();
        }
    }

    public static String[][] URLDEBUG = {
            {"wenzuoye" , "http://paiti.question-bank.example/tiku/index.php/Index"},
            {"164" , "http://192.168.16.164/tiku/index.php/Index"},
            {"164" , "http://192.168.16.164/tiku/index.php/Index"},
            {"166" , "http://192.168.16.166/tiku/index.php/Index"},
            {"145" , "http://192.168.16.145/tiku/index.php/Index"},
            {"www" , "http://www.question-bank.example/tiku/index.php/Index"}};
    static {
        // Uses the second column of the first row, so reordering URLDEBUG changes the active
        // address.
        URL = URLDEBUG[0][1];
    }

    private static IAConfig apConfig = null;

    /**
     * Synchronized so that concurrent first calls cannot create two instances; later calls return
     * the same object.
     */
    public static synchronized IAConfig getApConfig(){
        if(apConfig == null){
            apConfig = new AppConfig();
        }
        return apConfig;
    }

    private long mLastClickTime = 0;

    private static int GET_DEFAULT_ANIMATION_TIME(){
        return 400;
    }

    /**
     * #Function 获取动画时间
     * @param dis 动画距离
     * @return 动画时间
     */
    public static int getAnimationDuration(int dis){
        final float defaultTime = GET_DEFAULT_ANIMATION_TIME();
        // Divides and then multiplies by the same 400 in float, so for example 1000 gives 2.5 ×
        // 400 = 1000.
        return (int)(dis / defaultTime * defaultTime);
    }

    private boolean netAvailable = false;

    private boolean getNetWorkStatus(Context c){
        final ConnectivityManager conMgr =
                (ConnectivityManager)c.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean status = false;
        if(conMgr != null){
            final NetworkInfo info = conMgr.getActiveNetworkInfo();
            // False when there is no manager, no active network, or the active network is not
            // available.
            status = info != null && info.isAvailable();
        }
        return status;
    }

    private static long getAvailableSize(String path){
        StatFs stat = new StatFs(path);
        long block = stat.getBlockSize();
        long blocks = stat.getAvailableBlocks();
        // Free space in bytes: available blocks times block size, both held as long so the product
        // is computed in long.
        return (blocks * block);
    }

    public static long getAvailableSize(File file){
        return file != null ? getAvailableSize(file.getAbsolutePath()) : 0;//bytes
    }

    private final static File BG_FILE = Environment.getDownloadCacheDirectory();

    @Override
    public String getBackgroundPath() {
        String path = "";
        if(BG_FILE != null && BG_FILE.exists()){
            // Gives an empty string when the download cache directory is missing, so callers must
            // handle an empty path.
            path = BG_FILE.getAbsolutePath() + "/OhLogin/***";
        }
        return path;
    }

    @Override
    public void release() {
        //nothing
    }

    @Override
    public boolean isNetAvailable() {
        return netAvailable;
    }

    @Override
    public void checkNetStatus(Context c) {
        netAvailable = getNetWorkStatus(c);
    }

    @Override
    public boolean isClickAble() {
        boolean clickable = false;
        // With CLICK_DELAY_TIME at 180 ms, a click accepted at 1000 ms blocks a call at 1100 (100
        // < 180) without moving the mark. A call at 1200 is accepted (200 >= 180) and becomes the
        // new mark.
        if (SystemClock.elapsedRealtime() - mLastClickTime >= CLICK_DELAY_TIME) {
            mLastClickTime = SystemClock.elapsedRealtime();
            clickable = true;
        }
        return clickable;
    }
}
