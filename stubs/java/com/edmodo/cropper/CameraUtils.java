package com.edmodo.cropper;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import java.io.IOException;

/**
 * Stand-in for CameraUtils of the cropper fork the app was built with (the served
 * com.edmodo:cropper 1.0.1 has no such class): turning a bitmap, and reading a photo's EXIF
 * orientation as degrees.
 */
public final class CameraUtils {

    private static final String TAG = "CameraUtils";

    private CameraUtils() {
    }

    /** The bitmap turned clockwise by degrees; the same bitmap when there is nothing to turn. */
    public static Bitmap rotateImage(Bitmap bitmap, int degrees) {
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** 0, 90, 180 or 270: how far the photo at path must turn clockwise to stand upright. */
    public static int getExifOrientation(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            Log.e(TAG, "cannot read EXIF of " + path + ": " + e);
            return 0;
        }
    }
}
