/*
 * Keeps up to MAX_PAGE_SIZE pages in a SparseArray keyed by page index. Each Page is created on
 * first access with the current sub-page size and a PNG cache file named after its index in the
 * cache directory. initRuntime, or init, sets that size; pages created before then get zero sizes
 * and no bitmap. Images are decoded at a size scaled to the page and drawn behind the page
 * content. Page labels are repainted through PageNumberPainter whenever a page is drawn on or the
 * page count grows.
 */
package com.dralatro.tutor2.whiteboard.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.util.SparseArray;

import com.github.gallerio.libDroid.util.BitmapUtils;
import com.github.gallerio.log4android.LogManager;
import com.dralatro.tutor2.whiteboard.data.ImageFeed;

import java.io.File;

/**
 * 屏幕管理，缓存相应的图片
 */
public class PageManager {
    public static final int DEFAULT_PAGE_COUNT = 3;
    /**
     * getPage accepts only indices 0 to 7, and maxHeight is eight page heights.
     */
    public static final int MAX_PAGE_SIZE = 8;
    static final String TAG = "ScreenManager";
    /**
     * 当前显示的pages
     */
    protected SparseArray<Page> screens = new SparseArray<>(16);
    /**
     * Height of each new Page in pixels, after fitting to the view and rounding down to a multiple
     * of six.
     */
    int subHeight;
    int subWidth;
    /**
     * 所有屏页的总高度，不超过MAX_PAGE_SIZE屏
     */
    protected int maxHeight = 0;
    protected float scaleWidth = 1f;
    protected float scaleHeight = 1f;
    /**
     * A relative default; setCacheDir replaces it and creates the directory.
     */
    String cacheDir = "mnt/sdcard/";
    volatile int offsetPercentVal = 0;
    private int mBaseHeight;
    private int mBaseWidth;
    private float actualSubHeight;//取整前的单页高度
    private int mSubImgMaxWidth, mSubImgMaxHeight;


    public float getActualSubHeight() {
        return actualSubHeight;
    }

    public SparseArray<Page> getPages() {
        return screens;
    }

    public int getOffsetPercent() {
        return offsetPercentVal;
    }

    public void setOffsetPercent(int offsetPercentVal) {
        this.offsetPercentVal = offsetPercentVal;
    }

    public int getPageCount() {
        return screens.size();
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public int getSubHeight() {
        return subHeight;
    }

    public int getSubWidth() {
        return subWidth;
    }

    public int getBaseHeight() {
        return mBaseHeight;
    }

    public int getBaseWidth() {
        return mBaseWidth;
    }

    /**
     * Fits the base size to the view width first. If the resulting height is taller than the view,
     * it fits to the view height instead, keeping the aspect ratio. Example: base 1200x1600 in an
     * 800x1000 view gives height 1066, which is over 1000, so the height becomes 1000, the scale
     * 0.625 and the width 750. Rounding then gives 750x996 and maxHeight 7968. A base size that is
     * not positive leaves every earlier value unchanged.
     */
    public void initRuntime(int width, int height, int viewWidth, int viewHeight) {
        if (width <= 0 || height <= 0) {
            //init failed
            LogManager.e(TAG, "init failed... base wid/height=" + width + "/" + height);
            return;
        }
        this.mBaseHeight = height;// 设置图片的初始大小
        this.mBaseWidth = width;
        subWidth = viewWidth;
        scaleWidth = viewWidth * 1.0f / mBaseWidth;// 满宽的缩放比例
        scaleHeight = scaleWidth; //等比缩放
        actualSubHeight = mBaseHeight * scaleWidth;
        subHeight = (int) (actualSubHeight);//取整
        if (subHeight > viewHeight) {
            subHeight = viewHeight;
            scaleWidth = subHeight * 1.0f / mBaseHeight;
            scaleHeight = scaleWidth;
            actualSubHeight = viewHeight;
            subWidth = subHeight * mBaseWidth / height;
        }
        //为六的倍数
        if (subWidth % 6 != 0) {
            subWidth = subWidth - subWidth % 6;
        }
        if (subHeight % 6 != 0) {
            subHeight = subHeight - subHeight % 6;
        }
        maxHeight = subHeight * MAX_PAGE_SIZE;
        calcSubIMGSize();
    }

    void calcSubIMGSize() {
        mSubImgMaxWidth = subWidth;
        mSubImgMaxHeight = subHeight;
    }

    /**
     * Sets the sizes directly, with no fitting or rounding, and leaves the scale factors and
     * maxHeight as they were.
     */
    public void init(int screenWid, int screenHei, int wid, int hei) {
        this.mBaseHeight = screenHei;// 设置图片的初始大小
        this.mBaseWidth = screenWid;
        subWidth = wid;
        subHeight = hei;
        calcSubIMGSize();
    }

    /**
     * Creates the page if it is missing, marks it dirty and repaints its label. Page skips the
     * draw when its bitmap is not in memory, yet true is still returned for any valid index.
     */
    public synchronized boolean setPartBitmap(int screenIndex, Bitmap pic, float left, float top) {
        boolean re = false;
        Page screen = getPage(screenIndex);
        if (screen != null) {
            re = true;
            screen.setPartBitmap(pic, left, top);
            screen.setDirty(true);
            PageNumberPainter.paintPageNo(screen, getPageCount());
        }
        return re;
    }

    public Bitmap loadImageInfoBitmap(ImageFeed imageInfo) {
        return loadImageInfoBitmap(imageInfo, imageInfo.getFileName());
    }

    public Bitmap loadImageInfoBitmap(ImageFeed imageInfo, String fileName) {
        return imageInfo == null ? null : scalePic(imageInfo, fileName);
    }

    /**
     * Unlike setPartBitmap, Page.setBackground loads or creates the page bitmap, so the image is
     * drawn even on a page whose bitmap was not in memory.
     */
    private boolean addForBackground(int screenIndex, Bitmap pic, float left,
                                     float top) {
        boolean re = false;
        Page screen = getPage(screenIndex);
        if (screen != null) {
            re = true;
            screen.setHasImageFile(true);
            screen.setBackground(pic, left, top);
            screen.setDirty(true);
            PageNumberPainter.paintPageNo(screen, getPageCount());
        }

        return re;

    }

    /**
     * Image X and Y are multiplied by the page size, so X 0.5 on a 750-pixel-wide page puts the
     * left edge at 375. The decoded picture is recycled once its pixels have been drawn onto the
     * page.
     */
    public boolean addImage(ImageFeed imageInfo) {
        Bitmap pic = loadImageInfoBitmap(imageInfo);
        if (pic == null) {
            return false;
        }
        boolean re = addForBackground(imageInfo.getPageIndex(), pic,
                imageInfo.getX() * getSubWidth(),
                imageInfo.getY() * getSubHeight());
        if (re) {
            getPage(imageInfo.getPageIndex()).setHasImageFile(true);
        }
        if (pic != null && !pic.isRecycled()) {
            pic.recycle();
        }
        pic = null;
        System.gc();

        return re;
    }

    /**
     * 最后一个空页码
     *
     * @return 如果<0, 表示没有空
     */
    public int getNextEmptyPage() {
        // Scans down from the last index and stops at the first dirty page, so the result is the
        // lowest index of the trailing run of missing or clean pages. Example: with pages 0 and 1
        // dirty and 2 to 7 absent or clean, it returns 2; if page 7 is dirty, it returns -1.
        int re = -1;
        for (int i = (MAX_PAGE_SIZE - 1); i >= 0; i--) {
            Page page = screens.get(i);
            if (page == null || !page.isDirty()) {
                re = i;
            } else {
                break;
            }
        }

        return re;
    }

    public String getCacheDir() {
        return cacheDir;
    }

    /**
     * Creates the directory tree now. Pages already created keep their old cache path.
     */
    public void setCacheDir(String cacheDir) {
        this.cacheDir = cacheDir;
        File dir = new File(cacheDir);
        dir.mkdirs();
    }

    /**
     * 根据页面号, 获取相应的page
     *
     * @param screenIndex 从0开始
     */
    public Page getPage(int screenIndex) {
        // An index outside 0 to 7 returns null without creating anything.
        Page scr = null;
        if (screenIndex < 0 || screenIndex > (MAX_PAGE_SIZE - 1)) {
            // index out of range, no page
        } else {
            scr = screens.get(screenIndex);

            // The count comes from screens.size(), so creating a page changes every label. Pages
            // whose bitmap is in memory are repainted, so 1/2 becomes 1/3 once a third page
            // exists.
            if (scr == null) {
                scr = new Page(subWidth, subHeight);
                scr.setPageIndex(screenIndex);
                scr.setCacheFileName(new File(getCacheDir(), scr.getPageIndex()
                        + Page.IMAGE_EXT).getAbsolutePath());
                screens.put(scr.getPageIndex(), scr);

                for (int i = 0; i < screens.size(); i++) {
                    Page tmp = screens.valueAt(i);

                    if (tmp != null) {
                        PageNumberPainter.paintPageNo(tmp, getPageCount());
                    }
                }
            }
        }
        return scr;
    }

    /**
     * Goes through getPage, so an unused but valid index creates that page and its bitmap.
     */
    public Bitmap getCacheBitmap(int screenIndex) {
        Page scr = getPage(screenIndex);
        if (scr != null) {
            return scr.getCacheBmp();
        }
        return null;
    }

    /**
     * Erases only the bitmaps in memory; files and page entries stay, and pages not in memory are
     * left as they are.
     */
    public void resetCache() {
        for (int i = 0; i < screens.size(); i++) {
            Page e = screens.valueAt(i);
            if (e != null) {
                e.eraseBmp();
            }
        }
    }

    /**
     * 回清空所有屏页
     */
    public void reset() {
        // Unlike resetCache, this deletes each page's cache and thumbnail files and drops the
        // pages, so later getPage calls start from blank pages.
        for (int i = 0; i < screens.size(); i++) {
            Page e = screens.valueAt(i);
            if (e != null) {
                e.recycle();
            }
        }
        screens.clear();
        System.gc();
    }

    /**
     * Reads only the image bounds first, scales them by the page scale, then clamps to the page
     * size while keeping the aspect ratio. Example: a 1600x900 image at scale 0.625 gives
     * 1000x562; that is wider than 750, so it becomes 750x421 (900*750/1600). The loaded bitmap is
     * then rescaled to exactly that size. Returns null when the bounds cannot be read or loading
     * fails.
     */
    public Bitmap scalePic(ImageFeed info, String fileName) {
        Options options = new Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fileName, options);
        Bitmap bp = null;
        if (options.outHeight > 0 && options.outWidth > 0) {
            int scaleW = (int) (options.outWidth * scaleWidth);
            int scaleH = (int) (options.outHeight * scaleHeight);
            int wid = scaleW;
            int hei = scaleH;
            if (wid > subWidth) {
                wid = subWidth;
                hei = options.outHeight * wid / options.outWidth;
            }
            if (hei > subHeight) {
                hei = subHeight;
                wid = options.outWidth * hei / options.outHeight;
            }
            Bitmap source = info != null ? info.loadBitmap(fileName, wid, hei) : BitmapUtils.load(fileName, wid, hei);
            if (source != null) {
                bp = Bitmap.createScaledBitmap(source, wid, hei, false);
            }
        } else {
            LogManager.e(TAG, "scale Pic: " + fileName + "(exist=" + new File(fileName).exists()
                    + "[wid/height]=" + options.outWidth + "/"
                    + options.outHeight);
        }
        return bp;
    }
}
