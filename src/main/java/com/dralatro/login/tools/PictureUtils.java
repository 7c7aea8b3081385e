/*
 * Image file helpers. They create uniquely named temp files in the public Pictures directory, save
 * a Bitmap there, load and delete files by path, and resolve a content Uri to a file path through
 * MediaStore. compressPicture decodes a file downsampled toward 200 px per side. It decodes twice:
 * first only the bounds, then the pixels, using an inSampleSize from computeInSampleSize.
 */
package com.dralatro.login.tools;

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

    private static final int MAX_IMAGE_SIDE_LENGTH = 200;   // 压缩图片时宽或高的目标长度

    public static File createPictureTempFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The timestamp has one-second resolution; createTempFile adds random characters to the
        // prefix, so two calls in the same second still get distinct files.
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        return File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
    }

    // 将bitmap 对象转换成图片输出，并保存到公共图片目录，最后返回文件路径 过程
    public static String saveBitmap(Bitmap bitmap) {
        FileOutputStream stream = null;
        String imagePath = null;
        try {
            // Returns the absolute path on success, or null if creating or opening the file
            // throws; the stream is closed in finally either way.
            File myImageFile = createPictureTempFile();
            stream = new FileOutputStream(myImageFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            imagePath = myImageFile.getAbsolutePath();
            return imagePath;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 加载本地文件到bitmap对象 过程
    public static Bitmap loadBitmap(String imagePath) {
        // decodeFile returns null when the file is missing or not a decodable image.
        return imagePath == null? null: BitmapFactory.decodeFile(imagePath);
    }

    // 删除指定路径的图片文件
    public static void deleteImage(String imagePath) {
        if (imagePath == null) {
            return;
        }
        File file = new File(imagePath);
        if (!file.exists()) {
            return;
        }
        boolean deleted = file.delete();
        if (deleted) {
            System.out.println("头像图像文件删除成功");
        } else {
            System.out.println("头像图像文件删除失败");
        }
    }

    public static String getPicturePath(Context context, Uri uri) {
        String imagePath = null;
        Cursor cursor = null;
        try {
            // DATA is the MediaStore column holding the file system path of the image.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            ContentResolver contentResolver = context.getContentResolver();
            cursor = contentResolver.query(
                    uri, filePathColumn, null, null, null
            );
            // If the query returns null or no rows, the following calls throw; the catch swallows
            // this and null is returned.
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
            imagePath = cursor.getString(columnIndex);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return imagePath;
    }

    public static Bitmap compressPicture(String filePath) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only pass fills outWidth and outHeight without allocating pixel memory.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        // Calculate inSampleSize
        options.inSampleSize = computeInSampleSize(options, MAX_IMAGE_SIDE_LENGTH, MAX_IMAGE_SIDE_LENGTH);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    private static int computeInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        if (options == null) return 1;
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // Example: 1000x600 gives widthRatio round(5.0)=5 and heightRatio round(3.0)=3, so
        // inSampleSize is 5, which the decoder may round down to a power of two.
        if (width > reqWidth || height > reqHeight) {
            int widthRatio = 0;
            int heightRatio = 0;

            // A side within the limit keeps a ratio of 0, so only oversized sides count; 300x150
            // gives round(1.5)=2 and 0, so the result is 2.
            if (width > reqWidth) {
                widthRatio = Math.round((float) width / (float) reqWidth);
            }

            if (height > reqHeight) {
                heightRatio = Math.round((float) height / (float) reqHeight);
            }

            // Rounding can give 1, as for 250x100 (round(1.25)=1), meaning no downsampling.
            inSampleSize = Math.max(widthRatio, heightRatio);
        }
        return inSampleSize;
    }

}
