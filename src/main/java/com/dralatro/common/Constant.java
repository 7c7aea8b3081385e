/*
 * Caches screen sizes in static fields filled by loadValues and derives pen widths from them.
 * SCRWidth and SCRHeight hold the full display size, while Width is narrowed by two side
 * dimensions. getScreenStr and getMaxPenWidth() return zero-based or fixed defaults until
 * loadValues has run.
 */
package com.dralatro.common;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

public class Constant {
    public static int Width = 0;
    public static int Height = 0;
    public static int SCRWidth = 0;
    public static int SCRHeight = 0;

    public static String getScreenStr() {
        // Zero-pads each value to four digits, e.g. 1620 and 1080 give "1620*1080".
        return String.format("%1$04d*%2$04d", Width, Height);
    }

    public static void loadValues(Activity context, int resLeft, int resRight) {
        // Skips the measurement once a landscape size has been stored. A zero or portrait size is
        // measured again on the next call.
        if (context == null || ((Width != 0) && (Height != 0) && (Width >= Height))) {
            return;
        }

        Window window = context.getWindow();
        if (window == null) return;
        WindowManager wm = context.getWindowManager();
        if (wm == null) return;
        Display display = wm.getDefaultDisplay();
        if (display == null) return;

        Point outSize = new Point();
        display.getSize(outSize);
        SCRWidth = outSize.x;
        SCRHeight = outSize.y;
        Width = outSize.x;
        Height = outSize.y;

        // Example: a 1920x1080 display with left and right dimensions of 100 and 200 px leaves
        // Width at 1620, while SCRWidth stays 1920. A missing resource is simply not subtracted.
        float fFixedWidth = Width;

        try {
            fFixedWidth -= context.getResources().getDimension(resLeft);
        } catch (Resources.NotFoundException e) {
        }
        try {
            fFixedWidth -= context.getResources().getDimension(resRight);
        } catch (Resources.NotFoundException e) {
        }
        Width = (int) fFixedWidth;

    }

    public static int getMaxPenWidth() {
        if (SCRWidth <= 0) {
            return 3;
        }
        // Three pixels per 1000 of screen width, truncated: 1080 gives 3.24, so 3.
        return (int) (SCRWidth / 1000f * 3);
    }

    /**
     * Same rule with four pixels per 1000 and a default of 4, using the width passed in instead of
     * SCRWidth.
     */
    public static int getMaxPenWidth(int scrWidth) {
        int maxWidth;
        if (scrWidth <= 0) {
            maxWidth = 4;
        } else {
            maxWidth = (int) (scrWidth / 1000f * 4);
        }
        return maxWidth;
    }

}
