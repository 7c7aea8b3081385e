/*
 * Opens the system image picker and turns the Uri it returns into a readable file path. A file Uri
 * gives its path directly, and a content Uri goes through the media store's DATA column. Failing
 * both, the image bytes are copied into the app's cache folder. The pick result arrives in
 * onActivityResult under REQUEST_ALBUM, and its data Uri is what getPath expects.
 */
package com.dralatro.libcamera;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 打开系统相册选图，并把选中的图片转换成文件路径
 */
public class AlbumIntentHelper {
    private static final String TAG = "AlbumIntentHelper";
    /** 相册返回时的requestCode */
    public static final int REQUEST_ALBUM = 17;

    public static void chooseFileIntent(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        try {
            // With no app handling ACTION_PICK for images, this throws; a toast is shown instead
            // and no result will come back.
            activity.startActivityForResult(intent, REQUEST_ALBUM);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "Activity not Found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * @return 图片文件的路径。媒体库给不出路径时，把图片复制到缓存目录再返回；失败时为null
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file Uri already carries the path, so no query is needed.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = null;
        try {
            // DATA can be absent, null or point to a file the app cannot read; each of these cases
            // falls through to the copy below.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                path = index < 0 ? null : cursor.getString(index);
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "query " + uri + " fail", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (path != null && new File(path).canRead()) {
            return path;
        }
        return copyToCache(context, uri);
    }

    private static String copyToCache(Context context, Uri uri) {
        // The current millisecond in the name keeps repeated picks apart. The copy stays in the
        // cache folder and is named .jpg whatever the image's real format.
        File out = new File(context.getCacheDir(), "album_" + System.currentTimeMillis() + ".jpg");
        InputStream in = null;
        OutputStream os = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            // Some providers return no stream; that counts as failure and gives null.
            if (in == null) {
                return null;
            }
            os = new FileOutputStream(out);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                os.write(buffer, 0, n);
            }
            return out.getPath();
        } catch (IOException e) {
            Log.w(TAG, "copy " + uri + " fail", e);
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                Log.w(TAG, "close fail", e);
            }
        }
    }
}
