/*
 * Shrinks bitmaps in two ways. One downsamples by a power of two until both sides fit a limit; the
 * other re-encodes at falling quality until the bytes fit a size cap, then writes them to a file.
 * compressForScreenShot chains the two, then falls back to a JPEG re-encode of the source file and
 * finally a plain copy, checking after each attempt whether the target exists. Once past its
 * argument check, compressAndSave recycles the bitmap it was given, so callers must not use it
 * afterwards.
 */
package com.dralatro.tutor.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.github.gallerio.libDroid.util.BitmapUtils;
import com.github.gallerio.libDroid.util.FileUtils;
import com.github.gallerio.libDroid.util.StringUtils;
import com.github.gallerio.log4android.LogManager;
import com.dralatro.libcommon.Constant;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapCompressHelper {
    final static String TAG = "CameraUtils";

    /**
     * Loads the file and saves it as JPEG under a 153600-byte (150 KB) cap with a quality floor of
     * 60. A load that yields null comes back as -1.
     */
    public static int compressAndSave(String srcFile, String dstFile) {
        android.graphics.Bitmap result = BitmapUtils.load(srcFile);

        return compressAndSave(result, new File(dstFile),
                android.graphics.Bitmap.CompressFormat.JPEG, 153600L, 60);
    }

    /**
     * Returns -1 for bad arguments, with nothing written and the bitmap left alone; 0 on success;
     * 1 when writing the file fails. min is the quality floor and must be in 1..100.
     */
    public static int compressAndSave(android.graphics.Bitmap mBitmap, File pictureFile,
                                      android.graphics.Bitmap.CompressFormat format,
                                      long maxSize,
                                      int min) {
        if (pictureFile == null || mBitmap == null || min > 100 || min <= 0 || format == null) {
            return -1;
        }
        int result = 0;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 80;
        mBitmap.compress(format, options, baos);
        // A non-positive maxSize is replaced by the size at quality 80, so the loop below never
        // runs.
        if (maxSize <= 0) maxSize = baos.toByteArray().length;

        // The floor is checked before lowering, so quality can end one step below min: with min 60
        // the sequence is 80, 75, …, 60, 55. If the cap is still not met by then, the larger
        // result is written anyway.
        while (baos.toByteArray().length > maxSize
                && options >= min) {
            baos.reset();
            options -= 5;
            mBitmap.compress(format, options, baos);
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(pictureFile);
            fos.write(baos.toByteArray());
            fos.flush();
            fos.close();
        } catch (Exception error) {
            LogManager.e("CameraUtils compress file", error);

            /** 压缩图片失败。 */
            result = 1;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
            // The bitmap is recycled on both success and write failure, so ownership passes to
            // this method once the arguments are accepted.
            if (mBitmap != null && !mBitmap.isRecycled()) {
                mBitmap.recycle();
            }
        }
        return result;
    }

    private static byte[] bmpToStream(android.graphics.Bitmap bmp, android.graphics.Bitmap.CompressFormat format) {
        if (bmp == null) {
            return null;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(format, 100, baos);

        return baos.toByteArray();
    }

    /**
     * Returns a new, downsampled bitmap decoded from a full-quality encoding of the input. The
     * input bitmap is not recycled here, and null input gives null.
     */
    public static android.graphics.Bitmap compressFitBestSize(android.graphics.Bitmap bitmap,
                                                              android.graphics.Bitmap.CompressFormat format,
                                                              int worstSize) {
        if (bitmap == null) return null;

        if (format == null) {
            format = android.graphics.Bitmap.CompressFormat.JPEG;
        }

        InputStream is = new ByteArrayInputStream(bmpToStream(bitmap, format));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This first decode reads only the dimensions; the stream is rebuilt for the real decode
        // because this pass consumes it.
        BitmapFactory.decodeStream(is, null, options);
        LogManager.i(TAG, "after decode  .... " +
                options.outWidth + "/" + options.outHeight);
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        int aprWei = 0;

        // Finds the smallest shift aprWei for which both sides >> aprWei are ≤ worstSize. Example:
        // 1080×1920 with worstSize 400: 1920>>2 = 480 is too big and 1920>>3 = 240 fits. So aprWei
        // = 3 and inSampleSize = 8, giving about 135×240.
        while (true) {
            if (options.outWidth >> aprWei > worstSize
                    || options.outHeight >> aprWei > worstSize) {
                aprWei ++;
            } else {
                break;
            }
        }

        is = new ByteArrayInputStream(bmpToStream(bitmap, format));
        options.inSampleSize = (int) Math.pow(2, aprWei);
        options.inJustDecodeBounds = false;

        options.inPurgeable = true;
        options.inInputShareable = true;

        bitmap = BitmapFactory.decodeStream(is, null, options);
        LogManager.i(TAG, aprWei + " out wid/hei:" +
                options.outWidth + "/" + options.outHeight);
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    public static boolean compressForScreenShot(String sourceFile, String dstFile) {
        boolean result = false;

        if (StringUtils.isNullOrEmpty(sourceFile) || !new File(sourceFile).exists()) {
            LogManager.w(TAG, "sendScreenShot: source file is null or empty or not exist.");
            return false;
        }

        if (StringUtils.isNullOrEmpty(dstFile)) {
            LogManager.w(TAG,"target file can't be empty.");
            return false;
        }

        // The size limit is half the screen width, capped at 400, and any result under 200 becomes
        // 400. Width 720 gives 360, 1080 gives 400, 300 gives 400, and width 0 gives 400 directly.
        int safeSize = Constant.Width == 0 ? 400 : Constant.Width / 2;
        if (safeSize > 400) safeSize = 400;
        if (safeSize < 200) {
            safeSize = 400;
        }
        Bitmap src = BitmapUtils.load(sourceFile);
        src = compressFitBestSize(src, Bitmap.CompressFormat.PNG, safeSize );
        File target = new File(dstFile);
        // A failed save removes any partial file, so the fallbacks below run.
        if (compressAndSave(src, target, Bitmap.CompressFormat.PNG, 1024 * 100, 60) != 0) {
            target.delete();
        }
        // Still needed after compressAndSave, which leaves the bitmap unrecycled when it returns
        // -1 for bad arguments.
        if (src != null && !src.isRecycled()) {
            src.recycle();
        }

        // 压缩失败时依次退回到 JPEG 压缩和直接复制
        if (!target.exists()) {
            if (compressAndSave(sourceFile, dstFile) != 0) {
                target.delete();
            }

            if (!target.exists() && !FileUtils.copy(sourceFile, dstFile)) {
                target.delete();
            }
        }
        // Returns true only when one of the paths produced the target file.
        result = target.exists();

        return result;
    }
}
