/*
 * Static helpers for bitmap resources and click throttling. autoSetValue fills one slot of a
 * caller's bitmap array through readBitmap, and recyleAry frees a whole array. Slot writes and
 * recycling share the locker monitor. isFastDoubleClick keeps the previous click time in a static
 * field.
 */
package com.dralatro.lee.tracesplay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class Utils {
    public static final boolean DEBUG = true;
    /**
     * Shared monitor, so recycling an array and reloading one of its slots do not interleave.
     */
    static Object locker = new Object();
    private static long mLastClickTime;

    /**
     * The slot is index modulo the resource count: three resources and index 7 give slot 1. An
     * empty resId makes the modulo throw ArithmeticException. A slot is decoded when it is empty
     * or its bitmap was recycled.
     */
    public static void autoSetValue(Context context, int[] resId, int index, Bitmap[] ary) {
        if (resId != null) {
            if (ary == null) {
                synchronized (locker) {
                    ary = new Bitmap[resId.length];
                }
            }
            int temp = index % resId.length;
            if (ary[temp] == null) {
                synchronized (locker) {
                    ary[temp] = readBitmap(context, resId[temp]);
                }
            } else {
                synchronized (locker) {
                    if (ary[temp].isRecycled()) {
                        ary[temp] = readBitmap(context, resId[temp]);
                    }
                }
            }
        }
    }

    public static void recyleAry(Bitmap[] ary) {
        synchronized (locker) {
            if (ary != null) {
                for (int i = 0; i < ary.length; i++) {
                    recyleBmp(ary[i]);
                }
            }
        }
    }

    public static void recyleBmp(Bitmap tmp) {
        if (tmp != null && !tmp.isRecycled()) {
            tmp.recycle();
        }
    }

    /**
     * Decodes with the 4444 colour config and returns null when opening or decoding throws. Any
     * opened stream is closed in the finally block.
     */
    public static Bitmap readBitmap(Context context, int resId) {
        Bitmap bitmap = null;
        InputStream is = null;
        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPreferredConfig = Bitmap.Config.ARGB_4444;
            opt.inPurgeable = true;
            opt.inInputShareable = true;
            // get resource stream
            is = context.getResources().openRawResource(resId);
            // get bitmap using the stream
            bitmap = BitmapFactory.decodeStream(is, null, opt);
        } catch (Exception e) {
            // decoding failed; the stream is closed below and the partial result returned
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    System.out.print(e.toString());
                }
            }
        }
        return bitmap;
    }

    /**
     * Returns true when 0 to 800 ms (exclusive) passed since the previous call, and stores the
     * time either way. Calls at 1000 and 1500 ms give true. The first call compares against zero
     * and gives false, and so does a clock that steps back.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - mLastClickTime;
        if (0 < timeD && timeD < 800) {
            mLastClickTime = time;
            return true;
        }
        mLastClickTime = time;
        return false;
    }
}
