package com.github.gallerio.libDroid.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.github.gallerio.log4android.LogManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {
    private static final String TAG = "BitmapUtils";

    public static Bitmap load(String path) {
        return load(path, -1, -1);
    }

    /**
     * Decodes the file, sampled down by powers of two while it stays at least width x height; a
     * size of 0 or less decodes it whole. The result may be larger than asked (callers scale it),
     * and is null when the file is missing or cannot be decoded.
     */
    public static Bitmap load(String path, int width, int height) {
        if (StringUtils.isNullOrEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            if (width > 0 && height > 0) {
                opts.inJustDecodeBounds = true;
                decode(path, opts);
                int sample = 1;
                while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
                    sample *= 2;
                }
                opts = new BitmapFactory.Options();
                opts.inSampleSize = sample;
            }
            return decode(path, opts);
        } catch (OutOfMemoryError e) {
            LogManager.e(TAG, "out of memory loading " + path);
            return null;
        }
    }

    private static Bitmap decode(String path, BitmapFactory.Options opts) {
        InputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(path));
            return BitmapFactory.decodeStream(in, null, opts);
        } catch (IOException e) {
            LogManager.e(TAG, e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Writes the bitmap as JPEG when the name ends in .jpg or .jpeg, else as PNG, creating the
     * folder. True when the file was written.
     */
    public static boolean writeToFile(Bitmap bitmap, String path) {
        if (bitmap == null || bitmap.isRecycled() || StringUtils.isNullOrEmpty(path)) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        String lower = path.toLowerCase();
        Bitmap.CompressFormat format = lower.endsWith(".jpg") || lower.endsWith(".jpeg")
                ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            boolean ok = bitmap.compress(format, 100, out);
            out.flush();
            return ok;
        } catch (IOException e) {
            LogManager.e(TAG, e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
