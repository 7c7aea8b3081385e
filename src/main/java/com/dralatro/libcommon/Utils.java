/*
 * Static helpers for Android views and device identity. Image and list helpers recycle bitmaps or
 * wrap adapters in a swing-in animation adapter. Identity helpers read the Wi-Fi MAC, falling back
 * to parsing shell command output, and build a machine ID from a hardware serial or the telephony
 * device ID. Other helpers turn a URL into a file name and grade the signal of the connected Wi-Fi
 * network from scan results.
 */
package com.dralatro.libcommon;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.github.gallerio.libDroid.util.FileUtils;
import com.github.gallerio.libDroid.util.StringUtils;
import com.github.gallerio.log4android.LogManager;
import com.nhaarman.listviewanimations.itemmanipulation.ExpandableListItemAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.List;

public class Utils {

    static final String TAG = "Utils";

    /**
     * Recycles the bitmap of the foreground and of the background, but only when each is a
     * BitmapDrawable, and then detaches it so the view never draws a recycled bitmap; other
     * drawable types are left in place.
     */
    public static void disposeImage(ImageView img) {
        if (img != null) {
            Drawable d = img.getDrawable();
            if (d != null) {
                if (d instanceof BitmapDrawable) {
                    BitmapDrawable drawable = (BitmapDrawable) d;
                    if (drawable.getBitmap() != null) {
                        drawable.getBitmap().recycle();
                    }
                    img.setImageDrawable(null);
                }
            }

            d = img.getBackground();

            if (d != null && d instanceof BitmapDrawable) {
                BitmapDrawable drawable = (BitmapDrawable) d;
                if (drawable.getBitmap() != null) {
                    drawable.getBitmap().recycle();
                }
                img.setBackgroundDrawable(null);
            }
        }
    }

    /**
     * 获取本机的Mac地址
     *
     * @return 本机Mac 如:”4c:0f:6e:67:fd:fb”
     */
    public static String getLocalMacAddressFromBusybox() {
        // callCmd returns the first output line containing "HWaddr", null if no line matches, or
        // "" if running the command failed.
        String result = callCmd("busybox ifconfig", "HWaddr");
        //如果返回的result == null，则说明网络不可取
        if (result == null) {
            return "";
        }
        //对该行数据进行解析
        //例如：eth0      Link encap:Ethernet  HWaddr 00:16:E8:3E:DF:67
        if (result.length() > 0 && result.contains("HWaddr")) {
            // Takes the text from just after the marker up to, but not including, the line's last
            // character, without trimming, so any spaces before the address are kept.
            String Mac = result.substring(result.indexOf("HWaddr") + 6, result.length() - 1);
            result = Mac;
            return result;
        }
        return result;
    }

    /**
     * The loop stops at the first line containing filter or at end of stream, so result is that
     * line or null; an exception leaves the initial "". The process is destroyed in every case.
     */
    private static String callCmd(String cmd, String filter) {
        String result = "";
        String line = "";
        Process proc = null;
        try {
            proc = Runtime.getRuntime().exec(cmd);
            InputStreamReader is = new InputStreamReader(proc.getInputStream());
            BufferedReader br = new BufferedReader(is);
            //执行命令cmd，只取结果中含有filter的这一行
            while ((line = br.readLine()) != null && line.contains(filter) == false) {
                // 跳过不含 filter 的行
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

    /**
     * Tries the Wi-Fi manager first, then busybox output, then a constant zero address, so the
     * result is never null or empty.
     */
    public static String loadMac(Context context) {
        String mac = null;
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifi = wifiManager.getConnectionInfo();
            mac = wifi.getMacAddress();
        } catch (Exception e) {
            LogManager.e(TAG, e.toString());
        }

        if (StringUtils.isNullOrEmpty(mac)) {
            mac = getLocalMacAddressFromBusybox();
        }

        if (StringUtils.isNullOrEmpty(mac)) {
            mac = "00:00:00:00:00:00";
        }
        return mac;
    }

    /**
     * Keeps the part between the last slash before the query and the query, for example
     * "/a/b.png?x=1" gives "b.png", and "a.png?x" with no slash gives "a.png"; null or empty input
     * is returned as it is.
     */
    public static String analysisHttpUrlToFileName(String url) {
        if (StringUtils.isNullOrEmpty(url)) {
            return url;
        }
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
        return FileUtils.removeInvalidSeprator(FileUtils.getFileName(result));
    }

    /**
     * 获取网络质量
     *
     * @return -1 未连上，0 信号正常或未找到当前网络，1 信号较弱，2 信号很弱
     */
    public static int isWifiSupported(Context context) {
        if (context == null) {
            return -1;
        }
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // No BSSID means not connected, so -1.
        if (wifiInfo == null || wifiInfo.getBSSID() == null) {
            return -1;
        }
        String connectedWifi = wifiInfo.getSSID();
        // getSSID wraps UTF-8 names in double quotes, which must be stripped before comparing with
        // ScanResult.SSID.
        if (connectedWifi != null && connectedWifi.length() > 1 && connectedWifi.startsWith("\"") && connectedWifi.endsWith("\"")) {
            connectedWifi = connectedWifi.substring(1, connectedWifi.length() - 1);
        }
        List<ScanResult> scanResults = wifiManager.getScanResults();
        for (ScanResult result : scanResults) {
            if (connectedWifi.equals(result.SSID)) {
                // The scan entry for the connected SSID decides the grade: -105 gives 2, -80 gives
                // 1, -60 gives 0; no matching entry also gives 0.
                if (result.level < -100) {
                    return 2;
                } else if (result.level <= -77.5) {
                    return 1;
                }
                return 0;
            }
        }
        return 0;
    }

    /**
     * 获取到IMEI或者SERIAL作为机器的MAC ID
     *
     * @return MachineID
     */
    public static String getMachineMode(Context context) {
        String mcMode = "unknown";

        if (context == null) {
            return mcMode;
        }

        // Tablets whose model name contains the marker below read the serial from /proc/cpuinfo,
        // other tablets use Build.SERIAL, and phones use the telephony device ID, keeping
        // "unknown" when that is empty.
        if (isTablet(context)) {
            if (Build.MODEL.contains("Dralatro")) {
                mcMode = getserial();
            } else {
                mcMode = android.os.Build.SERIAL;
            }

        } else {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (!TextUtils.isEmpty(telephonyManager.getDeviceId()))
                mcMode = telephonyManager.getDeviceId();
        }
        return mcMode;
    }

    public static String getserial() {
        String str = "";
        String macSerial = "unknown";
        Process pp = null;
        try {
            pp = Runtime.getRuntime().exec("cat /proc/cpuinfo");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);

            // str starts as "", so the loop always runs at least once; it ends on end of stream or
            // on the first line containing "Serial".
            while (str.contains("Serial") == false) {
                str = input.readLine();
                if (str == null) {
                    break;
                }

                if (str.contains("Serial")) {
                    // Removes the word and every colon and then trims, so "Serial\t\t: 1234"
                    // becomes "1234"; with no such line or on an IO error, "unknown" is returned.
                    macSerial = str.replace("Serial", "").replace(":", "").trim();
                    break;
                }
            }
            input.close();
        } catch (IOException ex) {
            // 保留默认值
            ex.printStackTrace();
        } finally {
            if (pp != null) {
                pp.destroy();
            }
        }
        return macSerial;
    }

    public static boolean isTablet(Context context) {
        // True for the large and xlarge size buckets, as the masked size values are ordered.
        return (context.getResources().getConfiguration().screenLayout & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK) >= android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * 设置 ListView滑动动画
     *
     * @return 设置成功
     */
    public static boolean setAbsListViewAnimations(AbsListView listView, BaseAdapter adapter) {
        // Returns false and changes nothing if either argument is null.
        if (listView != null && adapter != null) {
            SwingBottomInAnimationAdapter animationAdapter = new SwingBottomInAnimationAdapter(adapter);
            // The wrapper must know the list view before it becomes the list's adapter.
            animationAdapter.setAbsListView(listView);
            listView.setAdapter(animationAdapter);
            return true;
        }
        return false;
    }

    public static boolean setExpendListViewAnimations(AbsListView listView, ExpandableListItemAdapter expandableItemAdapter) {
        if (listView != null && expandableItemAdapter != null) {
            SwingBottomInAnimationAdapter animationAdapter = new SwingBottomInAnimationAdapter(expandableItemAdapter);
            // Here the list view goes to the inner expandable adapter and to the wrapper, while
            // the wrapper becomes the list's adapter.
            expandableItemAdapter.setAbsListView(listView);
            animationAdapter.setAbsListView(listView);
            listView.setAdapter(animationAdapter);
            return true;
        }
        return false;
    }

    public static void setDialogAnimations(Dialog dialog) {
        if (dialog != null) {
            // Sets the dialog window's enter and exit animation style; the dialog must already
            // have a window.
            dialog.getWindow().getAttributes().windowAnimations = R.style.dialogAlphaInOut;
        }
    }

}
