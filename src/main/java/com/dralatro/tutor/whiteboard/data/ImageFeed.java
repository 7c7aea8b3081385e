/*
 * Holds one image placed on a whiteboard page, with a file path, display position, display mode
 * and page index, and converts it to and from a '*'-separated string. getImageStr writes name, x,
 * y and mode, while parseImageInfo also reads an optional fifth page field, so a round trip leaves
 * the page index at -1. equals and hashCode compare the name without case, the position and the
 * page index, but not the mode.
 */
package com.dralatro.tutor.whiteboard.data;

import android.graphics.Bitmap;

import com.github.gallerio.libDroid.util.BitmapUtils;
import com.github.gallerio.libDroid.util.StringUtils;
import com.github.gallerio.log4android.LogManager;

import java.util.ArrayList;

public class ImageFeed {

    /**
     * MODE_FULL_SCREEN is the same value as MODE_DEFAULT, so the class has only two distinct
     * modes, 0 and 1.
     */
    public static final int MODE_DEFAULT            = 0;           // default
    public static final int MODE_FIT_IMAGE_SIZE     = 1;           // fit image size mode
    public static final int MODE_FULL_SCREEN        = MODE_DEFAULT;


    private String fileName = "";
    private int pageIndex = -1;
    /**
     * image display x,y location
     */
    private float X, Y;

    /**
     * image display mode, {@link #MODE_DEFAULT};{@link #MODE_FULL_SCREEN};{@link #MODE_FIT_IMAGE_SIZE}
     */
    private int mode = MODE_DEFAULT;

    public ImageFeed() {
    }

    /**
     * Stores modeType as given, without the folding that setMode applies.
     */
    public ImageFeed(String fileName, int modeType, float X, float Y, int pageIndex) {
        this.mode = modeType;
        this.fileName = fileName;
        this.X = X;
        this.Y = Y;
        this.pageIndex = pageIndex;
    }

    /**
     * Returns an empty string for null. For name a.png at (1.5, 2.0) in mode 1 the result is
     * a.png*1.5*2.0*1; the page index is not written.
     */
    public static String getImageStr(ImageFeed info) {
        if (info == null) {
            return "";
        }
        return info.getFileName() + "*" + info.getX() + "*" + info.getY() + "*" + info.getMode();
    }

    /**
     * Reads name, x, y, mode and page index in that order. The page index is optional, as
     * getImageStr writes none; fewer than four fields or a bad number is logged and yields null,
     * and a name containing "*" shifts every later field.
     */
    public static ImageFeed parseImageInfo(String ss) {
        ArrayList<String> ximageInfos = StringUtils.split(ss, "*", true);
        if (null == ximageInfos || ximageInfos.isEmpty()) {
            return null;
        }
        try {
            ImageFeed info = new ImageFeed();
            info.setFileName(ximageInfos.get(0));
            info.setX(Float.parseFloat(ximageInfos.get(1)));
            info.setY(Float.parseFloat(ximageInfos.get(2)));
            // Goes through setMode, so an unknown mode in the text becomes 0.
            info.setMode(Integer.parseInt(ximageInfos.get(3)));
            if (ximageInfos.size() > 4) {
                info.setPageIndex(Integer.parseInt(ximageInfos.get(4)));
            }
            return info;
        } catch (Exception e) {
            LogManager.e("imageInfo", e);
        }

        return null;
    }

    public float getX() {
        return X;
    }

    public void setX(float x) {
        X = x;
    }

    public float getY() {
        return Y;
    }

    public void setY(float y) {
        Y = y;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFullName() {
        return fileName;
    }

    public Bitmap loadBitmap() {
        return loadBitmap(-1, -1);
    }

    public Bitmap loadBitmap(int outWidth, int outHeight) {

        return BitmapUtils.load(getFullName(), outWidth, outHeight);
    }

    public Bitmap loadBitmap(String FullName, int outWidth, int outHeight) {
        return BitmapUtils.load(FullName, outWidth, outHeight);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (!(o instanceof ImageFeed)) {
            return false;
        }

        ImageFeed info = (ImageFeed) o;
        // Compares the name without case, the position with Float.compare so NaN matches NaN but
        // 0.0 and -0.0 differ, and the page index; mode is not compared.
        if (info.fileName.equalsIgnoreCase(getFileName())
                && Float.compare(info.getX(), getX()) == 0
                && Float.compare(info.getY(), getY()) == 0
                && info.getPageIndex() == getPageIndex()) {
            return true;
        }


        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Combines x, y and page index in float arithmetic, truncates, multiplies by 43, then adds
        // the case-folded name hash; mode is left out, as in equals. x 0, y 0 and page -1 give
        // ((31*17)*13-1)*43 = 294550 plus the name hash.
        return (int) (((getX() + 31.0F) * 17.0F + getY()) * 13.0F + getPageIndex()) * 43 + ignoreCaseHash(fileName);
    }

    /**
     * Folds each char through upper then lower case, as equalsIgnoreCase compares, so names equal
     * apart from case hash alike; 'A' and 'a' both add 97.
     */
    private static int ignoreCaseHash(String s) {
        int h = 0;
        for (int i = 0; i < s.length(); i++) {
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
        }
        return h;
    }

    public int getMode() {
        return mode;
    }

    /**
     * set image display mode;
     * an unknown mode will be set as {@link #MODE_FULL_SCREEN}
     *
     * @param mode {@link #MODE_FIT_IMAGE_SIZE} or {@link #MODE_FULL_SCREEN}
     */
    public void setMode(int mode) {
        // Any other value, such as 5, becomes 0.
        if (mode != MODE_DEFAULT && mode != MODE_FIT_IMAGE_SIZE) {
            mode = MODE_FULL_SCREEN;
        }
        this.mode = mode;
    }
}
