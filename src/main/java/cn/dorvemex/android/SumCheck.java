/*
 * Loads the native library "Dream" when the class initialises, so that the native method can be
 * bound.
 */
package cn.dorvemex.android;

public class SumCheck {

    static {
        System.loadLibrary("Dream");
    }

    public static native boolean GetCheckResult(Object o);
}
