/*
 * Debounces taps: isFastClick returns true within 500 ms of the last accepted click, and only
 * accepted clicks reset the shared static timestamp.
 */
package com.dralatro.login.tools;

public class ClickUtils {
    private static long lastClickTime = 0;

    public static boolean isFastClick() {
        boolean ret = false;
        long currentClickTime = System.currentTimeMillis();
        long elapsedTime = currentClickTime - lastClickTime;
        if(Math.abs(elapsedTime) < 500) {
            ret = true;
        } else {
            lastClickTime = currentClickTime;
            ret = false;
        }
        return ret;
    }
}
