/*
 * Camera and activity helpers. startOpenCameraGetPhoto asks a camera app to write its photo to
 * img.jpg in the activity's external cache directory, using request code RESULT_CAMERA_IMAGE. It
 * launches through startActivitySafe, which shows a toast and returns false when no activity can
 * handle the intent. The result handler can read the image back from getImgPath.
 */
package com.dralatro.login.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;

public class Utils {
    public static final boolean DEBUG = false;
    public static final int RESULT_CAMERA_IMAGE = 0x350;
    public static final int RESULT_CROPPER = 0x351;
    private static String imgName = "img.jpg";

    public static String getImgPath(Activity activity) {
        // getExternalCacheDir can return null when external storage is unavailable, which makes
        // this call throw.
        return activity.getExternalCacheDir().getAbsolutePath() + "/" + imgName;
    }

    /**
     * 从相机中获取图片,图片的存储路径为外部缓存目录下的img.jpg
     */
    public static boolean startOpenCameraGetPhoto(Activity activity) {
        final Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(getImgPath(activity))));
        return startActivitySafe(activity, imageCaptureIntent, RESULT_CAMERA_IMAGE);
    }
    /**
     * 安全的启动一个Activity
     */
    public static boolean startActivitySafe(Activity context, Intent intent, int request) {
        boolean started = false;
        try {
            context.startActivityForResult(intent, request);
            started = true;
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "Activity not Found", Toast.LENGTH_SHORT).show();
        }
        return started;
    }

    public static void dismissDialog(Dialog dialog) {
        // Does nothing when the dialog is null or already hidden.
        if(dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
