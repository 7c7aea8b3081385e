/*
 * Static device and view helpers. loadMac gets the MAC address from the Wi-Fi service first, then
 * from "busybox ifconfig" output scanned through callCmd, then falls back to a fixed placeholder.
 * getMachineMode chooses between the CPU serial read by getserial, the build serial and the
 * telephony device ID, depending on isTablet. The other helpers free ImageView bitmaps, turn a URL
 * into a file name and grade the signal of the connected Wi-Fi network.
 */
package com.dralatro.common;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.ImageView;

import com.github.gallerio.libDroid.util.FileUtils;
import com.github.gallerio.libDroid.util.StringUtils;
import com.github.gallerio.log4android.LogManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.List;

public class Utils {

    static final String TAG = "Utils";

    /**
     * 释放图片内存
     *
     * @param img view
     */
    @SuppressWarnings("deprecation")
    public static void disposeImage(ImageView img) {
        if (img != null) {
            Drawable d = img.getDrawable();
            if (d != null && d instanceof BitmapDrawable) {
                BitmapDrawable bd = (BitmapDrawable) d;
                if (bd.getBitmap() != null) {
                    // Both the foreground drawable and the background are recycled and then
                    // detached, so the view never draws a bitmap whose memory has been released.
                    bd.getBitmap().recycle();
                }
                img.setImageDrawable(null);
            }

            d = img.getBackground();
            if (d != null && d instanceof BitmapDrawable) {
                BitmapDrawable bd = (BitmapDrawable) d;
                if (bd.getBitmap() != null) {
                    bd.getBitmap().recycle();
                }
                img.setBackgroundDrawable(null);
            }
        }
    }

    public static String getLocalMacAddressFromBusybox() {
        String result = callCmd("busybox ifconfig", "HWaddr");

        // 如果返回的result == null，则说明网络不可取
        if (result == null) {
            return "";
        }

        // 对该行数据进行解析
        // 例如：eth0 Link encap:Ethernet HWaddr 00:16:E8:3E:DF:67
        if (result.length() > 0 && result.contains("HWaddr")) {
            // Keeps the text from just after the marker up to, but not including, the last
            // character. The space that follows the marker is kept.
            String Mac = result.substring(result.indexOf("HWaddr") + 6, result.length() - 1);
            result = Mac;
        }
        return result;
    }

    /**
     * Runs a shell command and returns the first output line containing filter. It returns null if
     * the output ends without such a line, or an empty string if starting or reading the process
     * throws. A started process is destroyed in the finally block.
     */
    private static String callCmd(String cmd, String filter) {
        String result = "";
        String line;
        Process proc = null;
        try {
            proc = Runtime.getRuntime().exec(cmd);

            InputStreamReader is = new InputStreamReader(proc.getInputStream());
            BufferedReader br = new BufferedReader(is);

            // skip lines until one contains the filter
            while ((line = br.readLine()) != null && line.contains(filter) == false) {
            }

            result = line;

            br.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (proc != null) {
                proc.destroy();
            }
        }
        return result;
    }

    public static String loadMac(Context context) {
        String mac;
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifi = wifiManager.getConnectionInfo();
            mac = wifi.getMacAddress();
        } catch (Exception e) {
            mac = null;
            LogManager.e(TAG, e.toString());
        }
        // A failed service lookup and an empty answer both fall through to the shell scan. An
        // empty scan result then falls through to the placeholder.
        if (StringUtils.isNullOrEmpty(mac)) {
            mac = getLocalMacAddressFromBusybox();
        }
        if (StringUtils.isNullOrEmpty(mac)) {
            mac = "00:00:00:00:00:00";
        }
        return mac;
    }

    /**
     * Takes the segment between the last slash before the query and the "?" mark, then passes it
     * through the FileUtils name helpers. Example: "a/b.png?x=1" yields "b.png" before those
     * helpers. With no slash, everything before "?" is kept. Null or empty input is returned
     * unchanged.
     */
    public static String analysisHttpUrlToFileName(String url) {
        if (!StringUtils.isNullOrEmpty(url)) {
            String result = url;
            int queryIndex = url.lastIndexOf("?");
            int slashIndex = queryIndex != -1 ? url.lastIndexOf("/", queryIndex) : url.lastIndexOf("/");
            if (slashIndex != -1) {
                if (queryIndex != -1) {
                    result = url.substring(slashIndex + 1, queryIndex);
                } else {
                    result = url.substring(slashIndex + 1);
                }
            } else if (queryIndex != -1) {
                result = url.substring(0, queryIndex);
            }
            url = FileUtils.getFileName(result);
            url = FileUtils.removeInvalidSeprator(url);
        }
        return url;
    }

    /**
     * Returns -1 without a context or without a connected network (no BSSID). Otherwise it grades
     * the scan entry whose SSID matches the connected one: below -100 dBm gives 2, -100 to -77.5
     * gives 1, stronger gives 0. For example, -80 gives 1 and -60 gives 0; no matching entry
     * leaves 0.
     */
    public static int isWifiSupported(Context context) {

        if (context == null) {
            return -1;
        }
        int levelValue = 0;
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null || wifiInfo.getBSSID() == null) {
            levelValue = -1;
        } else {
            // If wifi is connected now, only care about the RSSI level of this network.
            String strSSID = wifiInfo.getSSID();
            // Strips surrounding double quotes, when present, so the name can match the bare SSID
            // of a scan result.
            if (strSSID.length() > 1 && strSSID.startsWith("\"") && strSSID.endsWith("\"")) {
                strSSID = strSSID.substring(1, strSSID.length() - 1);
            }
            List<ScanResult> scanResults = wifiManager.getScanResults();
            for (ScanResult scanResult : scanResults) {
                if (strSSID.equals(scanResult.SSID)) {
                    if (scanResult.level < -100) {
                        levelValue = 2;
                    } else if (scanResult.level <= -77.5) {
                        levelValue = 1;
                    } else {
                        levelValue = 0;
                    }
                    return levelValue;
                }
            }
        }
        return levelValue;
    }


    public static String getMachineMode(Context context) {
        String mcMode = "unknown";

        if (null == context) {
            return mcMode;
        }

        // Tablets whose model name contains the fixed marker use the CPU serial, and other tablets
        // use Build.SERIAL. Non-tablets use the telephony device ID, keeping "unknown" when it is
        // empty.
        if (isTablet(context)) {
            if (Build.MODEL.contains("Dralatro")) {
                mcMode = getserial();
            } else {
                mcMode = Build.SERIAL;
            }
        } else {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (!TextUtils.isEmpty(telephonyManager.getDeviceId())) {
                mcMode = telephonyManager.getDeviceId();
            }
        }
        return mcMode;
    }

    /**
     * Reads /proc/cpuinfo line by line and stops at the first line containing "Serial", removing
     * that word and any colons and trimming the rest. For example, "Serial : 0001" becomes "0001".
     * Without such a line, or on a read error, it returns "unknown".
     */
    public static String getserial() {
        String str = "", strCPU = "", cpuAddress = "unknown";
        Process pp = null;
        try {
            pp = Runtime.getRuntime().exec("cat /proc/cpuinfo");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            for (; ; ) {
                if (str.contains("Serial")) {
                    break;
                }
                str = input.readLine();
                if (str == null) {
                    break;
                }

                if (str.contains("Serial")) {
                    strCPU = str;

                    cpuAddress = strCPU.replace("Serial", "");
                    cpuAddress = cpuAddress.replace(":", "");
                    cpuAddress = cpuAddress.trim();
                    break;
                }

            }
            input.close();
        } catch (IOException ex) {
            // 赋予默认值
            ex.printStackTrace();
        } finally {
            if (pp != null) {
                pp.destroy();
            }
        }
        return cpuAddress;
    }

    public static boolean isTablet(Context context) {
        // Compares the size bits of screenLayout with the large size class, so large and
        // extra-large layouts count as tablets.
        return (context.getResources().getConfiguration().screenLayout
                & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK)
                >= android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
