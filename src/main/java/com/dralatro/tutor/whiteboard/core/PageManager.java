/*
 * Keeps up to eight pages (indexes 0 to 7) in a SparseArray, creating each Page lazily in getPage
 * with a cache file named after its index in the cache directory. initRuntime fixes the page size
 * by fitting a base resolution into the available display area, and the resulting scale factors
 * are reused by scalePic to size imported images. Drawing and image imports go through getPage,
 * mark the page dirty and repaint its "n/total" label via PageNumberPainter. resetCache clears
 * page pixels but keeps files; reset recycles every page, deletes its files and empties the set.
 */
package com.dralatro.tutor.whiteboard.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;

import com.github.gallerio.libDroid.util.BitmapUtils;
import com.github.gallerio.log4android.LogManager;
import com.dralatro.tutor.whiteboard.data.ImageFeed;

import java.io.File;

/**
 * manage the informations of every page.
 */
public class PageManager {

    static final String TAG = "ScreenManager";


    /**
     * 页数 从1~8页共8页
     */
    public static final int MAX_PAGE_SIZE = 8;
    public static final int DEFAULT_PAGE_COUNT = 3;

    // 每一页屏幕的缓存
    /**
     * 一组页面
     */
    protected SparseArray<Page> screens = new SparseArray<Page>(16);

    /**
     * Page bitmap size in pixels after fitting and rounding down to a multiple of 6; new pages
     * take these values when getPage creates them.
     */
    int subWidth, subHeight;

    private int mBaseWidth, mBaseHeight, mSubImgMaxWidth, mSubImgMaxHeight;

    /**
     * The unrounded page height in the scaled coordinate space, kept apart from subHeight, which
     * is rounded down.
     */
    private float actualSubHeight;

    public float getActualSubHeight() {
        return actualSubHeight;
    }

    public SparseArray<Page> getPages() {
        return screens;
    }

    protected int maxHeight = 0;

    protected float scaleWidth = 1f;
    protected float scaleHeight = 1f;

    public PageManager() {
        super();
    }


    String cacheDir = "mnt/sdcard/";
    volatile int offsetPercentVal = 0;

    public int getOffsetPercent() {
        return offsetPercentVal;
    }

    /**
     * 设置当前页面已滚屏的屏幕百分比
     *
     * @param offsetPercentVal
     */
    public void setOffsetPercent(int offsetPercentVal) {
        this.offsetPercentVal = offsetPercentVal;
    }

    /**
     * 获取页面组的页面数
     */
    public int getPageCount() {
        return screens.size();
    }

    /**
     * 获取所有页面的总高度
     *
     * @return
     */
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
     * Both base dimensions must be positive or nothing changes. Example fitting width first: base
     * 1200x800 into 900x700 gives scale 0.75, height 600, which fits; both are multiples of 6, so
     * the page is 900x600 and maxHeight 4800.
     */
    public void initRuntime(int baseWidth, int baseHeight, int desWidth, int desHeight) {
        if (baseWidth > 0 && baseHeight > 0) {
            // 初始化缓存区宽度和高度不变，宽口和高度对象缩放
            mBaseHeight = baseHeight;
            mBaseWidth = baseWidth;

            subWidth = desWidth;

            scaleHeight = scaleWidth = subWidth * 1f / mBaseWidth;

            actualSubHeight = mBaseHeight * scaleWidth;

            subHeight = ((int) (actualSubHeight));

            // Height-limited example: base 800x1200 into 900x700 first gives height 1350, so
            // height becomes 700, scale 700/1200 and width 700*800/1200 = 466; rounding down to
            // multiples of 6 yields 462x696, while actualSubHeight stays 700.
            if (subHeight > desHeight) {
                // priority is height, then width.
                subHeight = desHeight;
                scaleHeight = scaleWidth = subHeight * 1f / mBaseHeight;
                actualSubHeight = desHeight;
                subWidth = subHeight * mBaseWidth / baseHeight;
            }

            // 6的倍数
            if (subWidth % 6 != 0) subWidth -= subWidth % 6;
            if (subHeight % 6 != 0) subHeight -= subHeight % 6;

            // 初始化所占的窗口大小
            maxHeight = subHeight * MAX_PAGE_SIZE;

            calcSubIMGSize();

            LogManager.d("PageContainer", "subWidth/Height="
                    + subWidth + "/" + subHeight + "/"
                    + mBaseWidth + "/" + mBaseHeight + "/"
                    + actualSubHeight + "scale:"
                    + scaleWidth);
        } else {
            LogManager.e(TAG, "init failed... base wid/height="
                    + baseWidth + "/" + baseHeight);
        }
    }

    void calcSubIMGSize() {
        // initial the max img size
        mSubImgMaxWidth = subWidth;
        mSubImgMaxHeight = subHeight;
    }

    /**
     * Sets sizes directly, without fitting or rounding; scaleWidth and scaleHeight keep whatever
     * values they already had.
     */
    public void init(int baseWidth, int baseHeight, int desWidth, int desHeight) {
        // 初始化缓存区宽度和高度 不变，宽口和高度对象缩放
        mBaseHeight = baseHeight;
        mBaseWidth = baseWidth;

        subWidth = desWidth;
        subHeight = desHeight;

        calcSubIMGSize();
    }

    /**
     * add the image (user-draw) to the page screen.
     *
     * @param screenIndex
     * @param bmp
     * @return
     */
    public synchronized boolean setPartBitmap(int screenIndex,
                                              Bitmap bmp, float x, float y) {
        // Returns false only when the index is outside 0 to 7. The page number is repainted after
        // the drawing so the new content cannot cover it.
        boolean added = true;
        Page screen = getPage(screenIndex);
        if (screen != null) {
            screen.setPartBitmap(bmp, x, y);
            screen.setDirty(true);
            PageNumberPainter.paintPageNo(screen, getPageCount());
        } else {
            added = false;
        }
        return added;
    }

    public Bitmap loadImageInfoBitmap(ImageFeed info) {

        return loadImageInfoBitmap(info, info.getFileName());
    }

    public Bitmap loadImageInfoBitmap(ImageFeed info, String fileName) {
        return (info == null) ? null : scalePic(info, fileName);
    }

    /**
     * add the image into the page screen
     *
     * @param bmp
     * @return
     */
    private boolean addForBackground(int screenIndex,
                                     Bitmap bmp, float x, float y) {
        boolean rt = true;
        Page scr = getPage(screenIndex);
        if (scr != null) {
            scr.setHasImageFile(true);
            scr.setBackground(bmp, x, y);
            scr.setDirty(true);
            PageNumberPainter.paintPageNo(scr, getPageCount());
        } else rt = false;
        return rt;
    }

    public boolean addImage(ImageFeed info) {
        boolean rt = false;

        Bitmap bmp = loadImageInfoBitmap(info);
        if (bmp == null) {
            rt = false;
        } else {
            // X and Y are fractions of the page size: x 0.5 on a 900-pixel page gives 450.
            float x = info.getX() * getSubWidth();
            float y = info.getY() * getSubHeight();
            rt = addForBackground(info.getPageIndex(),
                    bmp,
                    x,
                    y);

            if (rt) screens.get(info.getPageIndex()).setHasImageFile(true);

            // The image has already been drawn onto the page canvas, so the loaded bitmap is
            // released at once.
            if (!bmp.isRecycled()) bmp.recycle();
            System.gc();
        }
        return rt;
    }

    /**
     * 获得没有出现在屏幕上的页面->最后一页为空搜索，以前页面为有在编辑过才能搜索到
     *
     * @return
     */
    public int getNextEmptyPage() {
        // Scans down from index 7 and stops at the first dirty page, returning the index just
        // above it. With pages 0 to 2 dirty it returns 3; clean pages below a dirty one are never
        // returned, and -1 means page 7 is dirty.
        int rt = -1;
        for (int i = MAX_PAGE_SIZE - 1; i >= 0; i--) {
            Page scr = screens.get(i);
            if (scr != null && scr.isDirty()) {
                break;
            }
            rt = i;
        }
        return rt;
    }

    public String getCacheDir() {
        return cacheDir;
    }

    public void setCacheDir(String cacheDir) {
        // Pages created before the change keep their old cache paths, since the path is fixed when
        // getPage creates the page.
        this.cacheDir = cacheDir;
        File fi = new File(cacheDir);
        fi.mkdirs();
    }

    public Page getPage(int screenIndex) {
        Page rt = null;
        // Indexes outside 0 to 7 give null rather than a page.
        if (screenIndex < 0 || screenIndex > 7) {
        } else {
            Page scr = screens.get(screenIndex);
            if (scr == null) {
                scr = new Page(subWidth, subHeight);
                scr.setPageIndex(screenIndex);
                File fi = new File(getCacheDir(), scr.getPageIndex() + Page.IMAGE_EXT);
                scr.setCacheFileName(fi.getAbsolutePath());
                screens.put(scr.getPageIndex(), scr);
                // Every label shows the total page count, so creating a page repaints all of them;
                // pages without a bitmap in memory are skipped by the painter.
                int size = screens.size();
                for (int i = 0; i < size; i++) {
                    Page tmpScr = screens.valueAt(i);
                    if (tmpScr != null) {
                        PageNumberPainter.paintPageNo(tmpScr, getPageCount());
                    }
                }
            }

            rt = scr;
        }
        return rt;
    }


    /**
     * 获取屏幕中的缓存图片
     *
     * @param screenIndex
     * @return
     */
    public Bitmap getCacheBitmap(int screenIndex) {
        Bitmap bmp = null;
        Page scr = getPage(screenIndex);
        if (scr != null) {
            bmp = scr.getCacheBmp();
        }
        return bmp;
    }

    /**
     * 重置所有缓存，不清理资源文件
     */
    public void resetCache() {
        // Clears pixels only; cache files, thumbnails and page objects remain.
        for (int i = 0; i < screens.size(); i++) {
            Page scr = screens.valueAt(i);
            if (scr != null) {
                scr.eraseBmp();
            }
        }
    }

    public void reset() {
        // reset cache
        for (int i = 0; i < screens.size(); i++) {
            // Each page frees its bitmap and deletes its cache and thumbnail files before the set
            // is emptied.
            Page scr = screens.valueAt(i);
            if (scr != null) {
                scr.recycle();
            }
        }
        screens.clear();
        System.gc();
    }


    /**
     * 所需要加载图片的宽或者高将缩放成页面宽或者高
     *
     * @param info     图片信息
     * @param fileName 文件名
     * @return Bitmap
     */
    public Bitmap scalePic(ImageFeed info, String fileName) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // Bounds-only decode: reads width and height without allocating pixels.
        BitmapFactory.decodeFile(fileName, opts);
        Bitmap rt = null;
        if (opts.outHeight > 0 && opts.outWidth > 0) {
            int desWidth;
            int desHeight;
            // Example: a 2000x1000 image at scale 0.75 becomes 1500x750; on a 900x600 page the
            // width limit gives 900x450, which already fits the height. Each clamp keeps the
            // source aspect ratio.
            desWidth = (int) (opts.outWidth * scaleWidth);
            desHeight = (int) (opts.outHeight * scaleHeight);

            if (desWidth > subWidth) {
                desWidth = subWidth;
                desHeight = desWidth * opts.outHeight / opts.outWidth;
            }
            if (desHeight > subHeight) {
                desHeight = subHeight;
                desWidth = desHeight * opts.outWidth / opts.outHeight;
            }

            Bitmap bmpTmp = null;
            if (info != null) {
                bmpTmp = info.loadBitmap(
                        fileName,
                        desWidth,
                        desHeight);
            } else {
                bmpTmp = BitmapUtils.load(
                        fileName,
                        desWidth,
                        desHeight);
            }
            // The loader may return a bitmap of another size, so it is scaled again to the exact
            // target.
            if (bmpTmp != null) {
                // load the bitmap successful, scale it to the target size.
                rt = Bitmap.createScaledBitmap(bmpTmp, desWidth, desHeight, false);
            }
        } else {
            LogManager.e(TAG, "scale Pic: " + fileName
                    + "(exist=" + (new File(fileName).exists()) + "[wid/height]="
                    + "" + opts.outWidth + "/" + opts.outHeight);
        }
        return rt;
    }

    public float getScaleWidth() {
        return scaleWidth;
    }

    public float getScaleHeight() {
        return scaleHeight;
    }


}
