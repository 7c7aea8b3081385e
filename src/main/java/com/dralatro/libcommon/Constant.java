/*
 * Measures the device screen once, in landscape terms, and keeps the result in static fields that
 * other code reads. loadValues finds the full physical size, subtracts two dimension resources
 * from the width, then removes the system bar by comparing the physical size with the app's
 * display metrics. The pen width helpers scale with the stored screen width.
 */
package com.dralatro.libcommon;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.github.gallerio.log4android.LogManager;

import java.lang.reflect.Method;

public class Constant {

    private static final String TAG = "Constant";
    public static int Width = 0;
    public static int Height = 0;
    public static int SCRHeight = 0;
    public static int SCRWidth = 0;

    public static String getScreenStr() {
        // Zero-padded four-digit fields: 1794 and 1080 become "1794*1080".
        return String.format("%1$04d*%2$04d", Width, Height);
    }

    public static void loadValues(Activity context, int lastActionBarHeight, int intRightWidth) {
        // Runs only while Width and Height are unset or not landscape (Width < Height), so later
        // calls do nothing; an early return on a missing window, manager or display leaves the
        // fields unchanged.
        if (context == null || (Width != 0 && Height != 0 && Width >= Height)) {
            return;
        }

        Window window = context.getWindow();
        if (window == null) {
            return;
        }

        int rw, rh, nb;
        float w;
        rw = 0;
        rh = 0;
        nb = 0;
        w = 0;

        WindowManager m = context.getWindowManager();
        if (m == null) {
            return;
        }

        Display d = m.getDefaultDisplay();
        if (d == null) {
            return;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        d.getMetrics(metrics);
        rh = metrics.heightPixels;
        rw = metrics.widthPixels;
        LogManager.d(TAG, "Build.VERSION.SDK_INT" + Build.VERSION.SDK_INT);
        // The real size is read by reflection, getRawHeight/getRawWidth on API 14 to 16 and
        // getRealSize from 17; if the call fails, the metrics values above stay.
        if (Build.VERSION.SDK_INT >= 14 && Build.VERSION.SDK_INT < 17) {
            try {
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                rh = (Integer) mGetRawH.invoke(d);
                rw = (Integer) mGetRawW.invoke(d);
            } catch (Exception e) {

            }
        } else if (Build.VERSION.SDK_INT >= 17) {
            try {
                Point realSize = new Point();
                Display.class.getMethod("getRealSize", Point.class).invoke(d, realSize);
                rh = realSize.y;
                rw = realSize.x;
            } catch (Exception e) {

            }
        }

        // Swap so rw is the longer side, making the result landscape whatever the current
        // orientation.
        if (rw < rh) {
            int temp = rh;
            rh = rw;
            rw = temp;
        }
        SCRHeight = rh;
        SCRWidth = rw;
        LogManager.d(TAG, "rw:" + rw + ",rh:" + rh);
        // 总高度的差异，包括横竖屏
        Height = rh;

        // 总宽度差异,包括横竖屏显示
        w = rw;
        try {
            // A missing resource is skipped and leaves w as it was.
            w -= context.getResources().getDimension(lastActionBarHeight);
        } catch (Resources.NotFoundException e) {

        }
        try {
            w -= context.getResources().getDimension(intRightWidth);
        } catch (Resources.NotFoundException e) {

        }
        DisplayMetrics mdisplayMetrics = context.getResources().getDisplayMetrics();
        int whit = mdisplayMetrics.heightPixels;
        int hei = mdisplayMetrics.widthPixels;
        if (hei < whit) {
            int temp = whit;
            whit = hei;
            hei = temp;
        }

        // nb is the gap between physical and app-visible size. Example: physical 1920×1080 with
        // metrics 1794×1080 gives whit 1080 and hei 1794, so rh - whit is 0 and nb = 1920 - 1794 =
        // 126.
        nb = 0;
        if (rh - whit != 0) {
            nb = Math.abs(rh - whit);
        } else if (rw - hei != 0) {
            nb = Math.abs(rw - hei);
        }

        boolean isTabletpad = isTablet(context);
        // Tablets lose nb from the height, phones from the width; in the example with nothing
        // subtracted, a phone gets Width 1794 and Height 1080.
        if (isTabletpad) {
            Width = (int) w;
            Height -= nb;
        } else {
            Width = ((int) w) - nb;
            Height = rh;
        }

        LogManager.d(TAG, "w:" + Width + ",h:" + Height + ",whit:" + whit + ",hei:" + whit);
    }

    public static int getMaxPenWidth() {
        // Before loadValues sets SCRWidth, a fixed 3 is returned.
        if (SCRWidth <= 0) {
            return 3;
        }
        // 3 per 1000 pixels, truncated: SCRWidth 1920 gives 5.76, then 5.
        return (int) (((float) SCRWidth / (float) 1000) * 3f);
    }

    public static int getMaxPenWidth(int scrWidth) {
        if (scrWidth <= 0) {
            return 4;
        }
        // 4 per 1000 pixels: 1920 gives 7.68, truncated to 7; input of zero or less gives 4.
        return (int) (((float) scrWidth / (float) 1000) * 4f);
    }

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK) >= android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

}
