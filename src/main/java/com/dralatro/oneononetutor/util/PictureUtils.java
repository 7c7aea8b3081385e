/*
 * Creates, writes, reads, shrinks and deletes picture files on external storage, and resolves a
 * content Uri to a file path. saveBitmap gets a fresh file from createPictureTempFile and returns
 * its absolute path. loadBitmap, compressPicture and deleteImage take such a path back, and
 * loadBitmap and deleteImage treat a null path as "no picture". compressPicture decodes twice:
 * first only the bounds, then the pixels at a sample size from computeInSampleSize.
 */
package com.dralatro.oneononetutor.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PictureUtils {

    /**
     * Target bound in pixels for both width and height passed to computeInSampleSize; the decoded
     * size is only approximate because the scale is rounded.
     */
    private static final int MAX_IMAGE_SIDE_LENGTH = 200;

    public static File createPictureTempFile() throws IOException {

        // The prefix carries the current local time to the second, and File.createTempFile adds a
        // generated number before the suffix, so two calls within the same second still get
        // distinct files.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        return image;
    }

    public static String saveBitmap(Bitmap bitmap){
        File image = null;
        String path = null;
        FileOutputStream outputStream = null;
        try {
            // Any IOException from creating or writing the file leaves path null, so a null return
            // means the save failed; the file may already exist on disk by then.
            image = createPictureTempFile();
            outputStream = new FileOutputStream(image);
            // Encoded as PNG; the quality argument is ignored for this lossless format.
            bitmap.compress(Bitmap.CompressFormat.PNG,100,outputStream);
            path = image.getAbsolutePath();
        }catch (IOException e){
            e.printStackTrace();
        }finally {
            // Closed in finally so the stream is released on both success and failure; a close
            // error is only logged.
            if (outputStream != null){
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return path;
    }

    public static Bitmap loadBitmap(String path){
        if (path == null){
            return null;
        }

        // Returns null when the file is missing or is not a decodable image.
        return BitmapFactory.decodeFile(path);
    }

    public static void deleteImage(String path){
        if (path == null){
            return;
        }

        File file = new File(path);
        if (file.exists()){
            // The outcome is only printed to standard output, and callers get no result; a path
            // that does not exist is skipped without any message.
            if (file.delete()) {
                System.out.println("头像图像文件删除成功");
            } else {
                System.out.println("头像图像文件删除失败");
            }
        }
    }

    public static String getPicturePath(Context context, Uri uri) {
        String[] filePathColumn = { MediaStore.Images.Media.DATA };
        ContentResolver resolver = context.getContentResolver();
        String path = null;
        Cursor cursor = null;
        try {
            // Any exception here, including a null cursor from the resolver or a missing DATA
            // column, is caught and leaves path null.
            cursor = resolver.query(uri, filePathColumn, null, null, null );
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
            path = cursor.getString(columnIndex);
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }

    public static Bitmap compressPicture(String path){
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass: with inJustDecodeBounds set, decodeFile only fills outWidth and outHeight
        // and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = computeInSampleSize(options,
                MAX_IMAGE_SIDE_LENGTH, MAX_IMAGE_SIDE_LENGTH);
        // Must be reset before the second decode, otherwise it would again return no bitmap.
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);

        return bitmap;
    }


    /**
     * Returns 1 when options is null or the image fits both bounds, otherwise the larger rounded
     * ratio. With bounds of 200, a 1000x600 image gives widthScale round(5.0)=5 and heightScale
     * round(3.0)=3, so 5. A 150x500 image leaves widthScale at 0 and gives round(2.5)=3.
     */
    private static int computeInSampleSize(BitmapFactory.Options options, int maxWidth, int maxHeight){
        int inSampleSize = 1;
        if (options != null){
            int width = options.outWidth;
            int height = options.outHeight;
            int widthScale = 0;
            int heightScale = 0;
            if (width > maxWidth || height > maxHeight){
                if (width > maxWidth){
                    widthScale = Math.round((float) width / maxWidth);
                }

                if (height > maxHeight){
                    heightScale = Math.round((float) height / maxHeight);
                }

                inSampleSize = Math.max(widthScale, heightScale);
            }
        }

        return inSampleSize;

    }
}
