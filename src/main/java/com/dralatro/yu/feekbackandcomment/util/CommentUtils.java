/*
 * Static helpers for the feedback and comment screens: HTTP GET and form POST returning the body
 * as a string, a network check, a MAC lookup that falls back from the Wi-Fi service to a shell
 * command, relative and absolute time formatting, text with an inline icon, and MD5 hex digests.
 * The only shared state is the cached MAC and the package-name override DATA_PKG; getConResult,
 * getConResultbyPost and callCmd block, so they belong off the main thread.
 */
package com.dralatro.yu.feekbackandcomment.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.dralatro.yu.feekbackandcomment.helper.LogHelper;
import com.dralatro.yu.feekbackandcomment.view.CenteredImageSpan;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CommentUtils {

    /**
     * When set non-empty, getDataPkg returns this in place of the app's own package name.
     */
    public static String DATA_PKG;


    private static String mac;

    private static final String TAG="CommentUtils";

    public static String getDataPkg(Context context){
        // A null or empty override falls back to a fresh AppInfoUtils lookup on every call, which
        // yields null if that lookup fails.
        return TextUtils.isEmpty(DATA_PKG)?new AppInfoUtils(context).getAppPkgName():DATA_PKG;
    }
    /**
     *获取当前网络状态
     * @param activity
     * @return true or false
     */
    public static boolean getNetWorkStatus(Context activity) {

        boolean newStatus = false;

        if (activity == null) {
            newStatus = false;
            return newStatus;
        }

        ConnectivityManager conMgr = (ConnectivityManager) activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (conMgr != null) {
            NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
            // No active network gives a null NetworkInfo, which also counts as offline.
            if (netInfo != null) {
                newStatus = netInfo.isAvailable();
            }
        }
        return newStatus;
    }

    public static String getConResult(String uriAddress){
        HttpURLConnection con=null;
        BufferedReader bufferedReader=null;
        try {
            con=URLUtils.getNormalCon(uriAddress);
            // Connect waits up to 20 s and each read up to 10 s before throwing, which lands in
            // the catch and yields null.
            con.setConnectTimeout(20000);
            con.setReadTimeout(10000);
            con.connect();
            // The reader decodes with the platform default charset, whereas the POST variant
            // decodes UTF-8.
            bufferedReader=new BufferedReader(new InputStreamReader(con.getInputStream()));

            char[] buffer =new char[1024];
            StringBuffer sb = new StringBuffer();
            while(true){
                // Reads up to 1024 chars per pass until -1 marks end of stream; a 2500-char body
                // takes reads of 1024, 1024 and 452.
                int count = bufferedReader.read(buffer, 0, buffer.length);
                if(count==-1){
                    break;
                }
                sb.append(new String(buffer, 0, count));
            }
            return sb.toString();
        }  catch (Exception e){
            // Any failure, including an HTTP error status for which getInputStream throws, is
            // logged and the method falls through to return null.
            LogHelper.e(TAG, e.toString());
        } finally {
            if(bufferedReader!=null){
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(con!=null){
                con.disconnect();
            }
        }

        return null;
    }

    public static String getConResultbyPost(String uriAddress,String params){
        HttpURLConnection connection = null;
        DataOutputStream dos = null;
        String result=null;
        try {
            connection =URLUtils.getNormalCon(uriAddress,true);

            // Output must be enabled before connecting, or getOutputStream cannot be used.
            connection.setDoOutput(true);
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(10000);
            connection.setInstanceFollowRedirects(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.connect();


            //获取URLConnection对象对应的输出流
            dos = new DataOutputStream(connection.getOutputStream());
            //发送请求参数
            dos.write(params.getBytes());
            //flush输出流的缓冲
            dos.flush();
            dos.close();
            // getResponseCode waits for the reply to the written body; only status 200 yields a
            // result, any other status leaves null.
            int statusCode = connection.getResponseCode();
            if(statusCode== HttpURLConnection.HTTP_OK){
                byte[]data = readStream(connection.getInputStream());
                result=new String(data, "UTF-8");
                LogHelper.i("---------","javaHttpPost请求方式成功，返回数据如下：" + result);
            }else{
                LogHelper.I("---------","javaHttpPost方式请求失败: "+statusCode );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            if(connection!=null){
                connection.disconnect();
            }
            if(dos!=null){
                try {
                    dos.flush();
                    dos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        return result;
    }
    /**
     * Buffers the whole stream in memory 1024 bytes at a time and closes the input stream itself,
     * so the caller must not read it afterwards.
     */
    public static byte[] readStream(InputStream inputStream) throws Exception {
        byte[] buffer = new byte[1024];
        int len = 0;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        while((len = inputStream.read(buffer)) != -1){
            bos.write(buffer, 0, len);
        }
        byte[] data = bos.toByteArray();
        inputStream.close();
        bos.close();
        return data;
    }


    public static String getMac(Context context) {

        // Null or empty triggers loadMac; once loaded, the cached value is returned with no
        // further lookups.
        if(TextUtils.isEmpty(mac)){
            loadMac(context);
        }
        LogHelper.d(TAG, "mac:"+mac);
        return mac;
    }
    static void loadMac(Context context) {
        if (mac != null) {
            return;
        }
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifi = wifiManager.getConnectionInfo();
            // The Wi-Fi service is tried first; any exception, e.g. from a null WifiManager,
            // resets mac to null so the fallbacks run.
            mac= wifi.getMacAddress();
        } catch (Exception e) {
            mac = null;
            e.printStackTrace();
        }
        // Fallback order is Wi-Fi, then the shell command, then a fixed placeholder, so the cache
        // never stays empty.
        if (TextUtils.isEmpty(mac)) {
            mac = getLocalMacAddressFromBusybox();
        }
        if (TextUtils.isEmpty(mac)) {
            mac = "00:00:00:00:00:00";
        }
    }

    public static String getLocalMacAddressFromBusybox() {
        String result = "";
        String Mac = "";
        // Takes the first output line containing "HWaddr"; callCmd returns null when no line
        // matches and an empty string when the command fails.
        result = callCmd("busybox ifconfig", "HWaddr");

        if (result == null) {
            return "";
        } else if (result.length() > 0 && result.contains("HWaddr")) {
            // Keeps everything after the 6-character "HWaddr" tag up to, but not including, the
            // line's last character, so a separator space after the tag stays in the result.
            Mac = result.substring(result.indexOf("HWaddr") + 6, result.length() - 1);
        }

        return Mac;
    }
    private static String callCmd(String cmd,String filter) {
        String result = "";
        String line = "";
        Process proc = null;
        try {
            proc = Runtime.getRuntime().exec(cmd);
            InputStreamReader is = new InputStreamReader(proc.getInputStream());
            BufferedReader br = new BufferedReader (is);

            // Consumes lines until one contains filter; if none does, line ends as null and so
            // does the result.
            while ((line = br.readLine()) != null && line.contains(filter)== false) {
                // 跳过不含过滤字符串的行
            }

            result = line;
            br.close();
            is.close();

        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            if (proc != null) {
                proc.destroy();
            }
        }

        return result;
    }
    /**
     * 根据评论时间判断当前评论是否需要重新更新
     * */
    public static boolean isNeedUpdate(long commentLastUpdateTime) {

        long curTime = System.currentTimeMillis();
        // 300000 ms is 5 minutes; the absolute difference also treats a stored time more than 5
        // minutes ahead of now as stale.
        if (Math.abs(curTime - commentLastUpdateTime) > 300000) {

            return true;
        } else {

            return false;
        }

    }
    /**
     * Millisecond spans for getTimeFormatText; month needs 31L because 31 × 86,400,000 =
     * 2,678,400,000 exceeds the int range.
     */
    private static final long day=24*3600*1000;
    private static final long hour=3600*1000;
    private static final long month=31L*24*3600*1000;
    private static final long week=24*3600*7*1000;
    private static final long minute=60*1000;
    private static final long year=12*month;
    /**
     *传入时间 返回格式化时间内容
     * @param  startDate
     * @return 格式化后的时间文字
     *
     * */
    public static String getTimeFormatText(Date startDate) {

        if (startDate == null) {
            return null;
        }
        Date endDate=new Date();
        // Thresholds are tested from largest down with strict >, so exactly seven days still shows
        // "7天前"; 90 minutes gives 90/60 = 1 "小时前", and under one minute or a future start gives
        // "刚刚".
        long diff= endDate.getTime()-startDate.getTime();
        long r=0;
        if(diff>week){
            return  parseTime(startDate);
        }
        if(diff>day){
            r = (diff / day);
            return  r + "天前";
        }
        if(diff>hour){
            r = (diff / hour);
            return r + "小时前";
        }
        if(diff>minute){
            r = (diff / minute);
            return  r + "分钟前";
        }
        return "刚刚";
    }


    /**
     * long型转化成时间
     *
     * @param sdate
     * @return
     */
    public static Date toDate(Long sdate) {
        Date time = new Date();
        time.setTime(sdate);
        return time;
    }

    /**
     * 格式化时间
     *
     * @param date
     * @return
     */
    public static String parseTime(Date date) {
        String time = "";
        SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            time = sp.format(date);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // substring(5) drops the four-digit year and its dash, leaving "MM-dd HH:mm".
        return time.substring(5); // 去掉年

    }
    /*
     * 格式化时间戳
     */
    public static String parseTime(long mis) {
        String time = "";
        SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = new Date(mis);
            time = sp.format(date);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * 判断列表是否为空
     * */
    public static boolean listisEmpty(List<?> list){

        return list==null||list.isEmpty();

    }

    public static void loginPC(Context context) {
        Intent intent=new Intent();
        // Launches another app's activity by explicit package and class name; if that app is
        // absent, startActivity throws and a toast is shown instead.
        intent.setClassName("com.dralatro.personalsetting", "com.dralatro.personalsetting.activity.LandingActivity");
        try {
            context.startActivity(intent);

        } catch (Exception e) {
            Toast.makeText(context, "打开个人中心失败了..", Toast.LENGTH_LONG).show();
        }

    }

    public static void hideInput(View v, Context context) {
        // A null view makes this a no-op; exceptions from the service lookup are printed, not
        // rethrown.
        if (v != null) {
            try {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 替换掉字符串中间的空格
     * */
    public static String replaceEmptyChar(String str) {

        // Replaces every literal space, e.g. "a b  c" becomes "a_b__c"; tabs and other whitespace
        // are left as they are.
        return str.replaceAll(" ", "_");
    }

    /**
     * 返回带有图标的文字内容
     * */
    public static CharSequence formatTextWithIcon(Context context,
                                                  String text, int resIc) {
        // The trailing " X" is a placeholder. The icon span covers only the final "X", so the
        // space separates icon from text. On failure the plain text is returned.
        SpannableStringBuilder sp = new SpannableStringBuilder(text + " X");
        Drawable d;
        CenteredImageSpan span = null;
        try {
            d = context.getResources().getDrawable(resIc);
            // Without bounds the drawable has zero size and the span draws nothing; the intrinsic
            // size keeps the icon at its resource dimensions.
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());

            span = new CenteredImageSpan(d);
            sp.setSpan(span, sp.length() - 1, sp.length(), 0);
        }catch (Exception e){
            e.printStackTrace();
            return text;
        }

        return sp;
    }
    /**
     * 打印hashmap
     * */
    public static void printfMaps(Map<String, ?> getParam) {
        StringBuilder sBuilder = new StringBuilder("parms:");
        Set<String> key = getParam.keySet();

        // Joins entries as key=value with "&" only between them, e.g. {a=1, b=2} logs
        // "parms:a=1&b=2"; order follows the map's key set.
        for (Iterator<String> it = key.iterator(); it.hasNext(); ) {
            String s = it.next();
            sBuilder.append(s).append("=").append(getParam.get(s));
            if (it.hasNext()) {
                sBuilder.append("&");
            }
        }
        LogHelper.d(TAG, sBuilder.toString());
    }

    /**
     * MD5加密
     * */
    public static String md5(String code) {
        try {
        // An unavailable algorithm or any other exception is printed and the method returns null.
        MessageDigest digest = MessageDigest.getInstance("MD5");
        digest.reset();
        digest.update(code.getBytes());
        byte[] bt = digest.digest();
        StringBuffer sb = new StringBuffer();
        for (byte aBt : bt) {
            // Masking with 0xff maps the signed byte to 0–255: byte -1 becomes "ff", byte 10 gives
            // "a" padded to "0a", so each byte yields two hex digits and the result is 32
            // uppercase characters.
            int bit = (aBt & 0xff);
            String temp = Integer.toHexString(bit);
            if (temp.length() == 1) {
                temp = "0" + temp;
            }
            sb.append(temp);
        }
        return sb.toString().toUpperCase();
     } catch (Exception e){
            e.printStackTrace();
     }


        return null;
    }


}
