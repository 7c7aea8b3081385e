/*
 * Static helpers for bitmaps: recycleBitmap frees a bitmap's pixels at most once, and saveBitmap
 * writes a bitmap as JPEG at quality 90 and reports the outcome as a boolean instead of throwing.
 */
package com.dralatro.libcamera;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BitmapUtils {
    private static final String TAG = "BitmapUtils";

    /**
     * Skips null and already recycled bitmaps, so a second call on the same bitmap does nothing.
     */
    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * 以JPEG格式保存图片，已有的文件被覆盖
     *
     * @return true 保存成功
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return false;
        }
        OutputStream os = null;
        try {
            // FileOutputStream truncates an existing file at this path, and the finally block
            // closes the stream whether compress succeeds, fails or throws.
            os = new BufferedOutputStream(new FileOutputStream(path));
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
        } catch (IOException e) {
            Log.e(TAG, "saveBitmap " + path, e);
            return false;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    Log.e(TAG, "saveBitmap close", e);
                }
            }
        }
    }
}
