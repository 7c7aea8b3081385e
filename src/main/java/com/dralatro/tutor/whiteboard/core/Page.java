/*
 * Holds one whiteboard page as a mutable bitmap bound to a Canvas, backed by a PNG cache file on
 * disk and a derived thumbnail file. The bitmap is loaded lazily by getCacheBmp, from the cache
 * file if it exists and otherwise created blank at the page size; recycleBmpInMem frees it and
 * cacheToDisk writes it back so a later load can restore it. The drawing methods set
 * needCreateThumb, and saveThumbnail or loadThumbnail regenerate the thumbnail while that flag is
 * set, clearing it once the file write succeeds. Most bitmap access is synchronized on the page,
 * and the volatile isCacheWorking flag makes getCacheBmp wait while a cache task runs.
 */
package com.dralatro.tutor.whiteboard.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.github.gallerio.libDroid.helper.BitmapCacheLoader;
import com.github.gallerio.libDroid.util.BitmapUtils;
import com.github.gallerio.libDroid.util.FileUtils;
import com.github.gallerio.libDroid.util.MiscUtils;
import com.github.gallerio.libDroid.util.StringUtils;
import com.github.gallerio.log4android.LogManager;
import com.dralatro.tutor.socket.Configuration;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Page {

    static final String TAG = "Page";
    public static final String IMAGE_EXT = ".png";

    /**
     * A single canvas is reused for the page's whole life and re-pointed at each new bitmap by
     * setBitmap, so it must be detached before the bitmap is recycled.
     */
    Canvas canvas = new Canvas();
    String pageNo;

    private int pageIndex;

    private boolean hasImageFile = false;
    /**
     * 页面是否已修改
     */
    private boolean isDirty;

    /**
     * 定义页面生成的缩略图的对应文件
     */
    private String strThumbnail = "";

    /**
     * True when the bitmap has changed since the thumbnail file was last written. It stays true if
     * a thumbnail write fails, so the next save tries again.
     */
    private boolean needCreateThumb = false;

    /**
     * Volatile because they are read in a loop or from other threads without holding the page
     * lock.
     */
    private volatile boolean isCacheWorking = false;
    private volatile boolean isLoadCacheWorking = false;

    private Bitmap bmp;

    private String cacheFileName;

    private int width;
    private int height;

    public Page(int width, int height) {
        super();
        this.width = width;
        this.height = height;
    }

    /**
     * 可修改Bitmap
     *
     * @param fi
     * @return
     */
    private static Bitmap loadMutableBitmap(File fi) throws FileNotFoundException {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // inMutable matters because the result is handed to Canvas.setBitmap, which rejects
        // immutable bitmaps. The decode returns null for a file that cannot be decoded, and the
        // caller then falls back to a blank bitmap.
        opt.inJustDecodeBounds = false;
        opt.inPurgeable = false;
        opt.inMutable = true;
        Bitmap rt;
        FileInputStream fis = new FileInputStream(fi);
        BufferedInputStream bis = new BufferedInputStream(fis);
        try {
            rt = BitmapFactory.decodeStream(bis, null, opt);
        } finally {
            try {
                bis.close();
            } catch (IOException e) {
                LogManager.e(TAG, e);
            }
        }
        return rt;
    }

    public boolean isDirty() {
        return isDirty;
    }

    public void setDirty(boolean isDirty) {
        this.isDirty = isDirty;
    }

    public synchronized boolean isCacheInMem() {
        return bmp != null && !bmp.isRecycled();
    }

    /**
     * 创建缓存
     */
    protected Bitmap createCache() {
        Bitmap rtBmp = null;
        // Returns null when either dimension is zero or negative, for example for a page created
        // before the manager's sizes were initialised.
        if ((getWidth() > 0 && getHeight() > 0)) {
            rtBmp = Bitmap.createBitmap(
                    getWidth(),
                    getHeight(),
                    Bitmap.Config.ARGB_8888);
            rtBmp.eraseColor(Color.TRANSPARENT);
        }
        return rtBmp;
    }

    public boolean isLoadCacheWorking() {
        return isLoadCacheWorking;
    }

    public void setLoadCacheWorking(boolean isLoadCacheWorking) {
        this.isLoadCacheWorking = isLoadCacheWorking;
    }

    public boolean isCacheWorking() {
        return isCacheWorking;
    }

    public void setCacheWorking(boolean isCacheWorking) {
        this.isCacheWorking = isCacheWorking;
    }


    /**
     * save the image to sdcard with cache file name.
     *
     * @return
     */
    public boolean cacheToDisk() {
        return cacheToDisk(getCacheFileName());
    }

    /**
     * Does nothing and returns false when there is no bitmap in memory or no file name. The
     * thumbnail is refreshed only after a successful write, on a background executor so the caller
     * is not held up by the extra scaling and write.
     */
    public synchronized boolean cacheToDisk(String fileName) {
        boolean rt = false;
        if (bmp != null && !StringUtils.isNullOrEmpty(fileName)) {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(fileName);
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
                rt = true;
            } catch (Exception e) {
                LogManager.e(TAG, e);
            } finally {
                if (fos != null)
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }

            if (rt) {
                // cache the thumbnail
                MiscUtils.getExecutor().execute(new Runnable() {
                    public void run() {
                        saveThumbnail();
                    }
                });
            }

        }
        return rt;
    }

    public synchronized void recycleBmpInMem() {
        // The canvas is detached first so it never keeps a reference to a recycled bitmap. bmp is
        // set to null even if it was already recycled, which makes the next getCacheBmp reload it
        // from the cache file.
        canvas.setBitmap(null);
        if (isCacheInMem()) {
            bmp.recycle();
        }
        bmp = null;
    }

    /**
     * set the image into bg without refresh ui
     *
     * @param bmp
     * @param x
     * @param y
     */
    public synchronized void setBackground(Bitmap bmp, float x, float y) {
        if (bmp != null) {
            // The result is not used directly; the call makes sure a bitmap is loaded or created
            // and bound to the canvas before drawing.
            Bitmap tmpBmp = getCacheBmp();
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
            // DST_OVER places the new image behind pixels that are already there, so strokes drawn
            // earlier stay visible over the background.
            PorterDuffXfermode mode = new PorterDuffXfermode(PorterDuff.Mode.DST_OVER);
            paint.setXfermode(mode);

            getCanvas().drawBitmap(bmp, x, y, paint);
            needCreateThumb = true;
        }
    }

    public synchronized void setPartBitmap(Bitmap bmp, float x, float y) {
        // This overload draws only when the bitmap is already in memory; the overloads below draw
        // on the canvas whatever its state.
        if (isCacheInMem()) {
            canvas.drawBitmap(bmp, x, y, null);
            needCreateThumb = true;
        }
    }

    /**
     * The image lands at (left + desX, top + desY): for example left 100, desX 20 puts its left
     * edge at x 120. save and restore keep the translation from affecting later draws.
     */
    public synchronized void setPartBitmap(Bitmap bmp, float desX, float desY, float left, float top) {
        canvas.save();
        canvas.translate(left, top);
        canvas.drawBitmap(bmp, desX, desY, null);
        canvas.restore();
        needCreateThumb = true;
    }

    public synchronized void setPartBitmap(Bitmap src, Rect srcRect, Rect desRect, float offsetX, float offsetY) {
        canvas.save();
        canvas.translate(offsetX, offsetY);
        canvas.drawBitmap(src, srcRect, desRect, null);
        canvas.restore();
        needCreateThumb = true;
    }

    /**
     * Not synchronized, unlike the other drawing methods. Pixels are cleared to transparent but
     * the cache file is left alone.
     */
    public void eraseBmp() {
        if (bmp != null && !bmp.isRecycled()) {
            bmp.eraseColor(Color.TRANSPARENT);
            needCreateThumb = true;
        }
    }

    /**
     * get the image file flag
     *
     * @return
     */
    public boolean hasImageFile() {
        return hasImageFile;
    }

    /**
     * define the image file flag
     *
     * @param hasImageFile
     */
    public void setHasImageFile(boolean hasImageFile) {
        this.hasImageFile = hasImageFile;
    }

    /**
     * get the cache file name to keep the background
     *
     * @return
     */
    public String getCacheFileName() {
        return cacheFileName;
    }

    /**
     * define the cache file name to save the background
     *
     * @param cacheFileName
     */
    public void setCacheFileName(String cacheFileName) {
        this.cacheFileName = cacheFileName;
        // The thumbnail path is the cache path plus ".thumb", so "/cache/0.png" gives
        // "/cache/0.png.thumb". A null or empty name leaves the previous thumbnail path in place.
        if (!StringUtils.isNullOrEmpty(this.cacheFileName)) {
            this.strThumbnail = this.cacheFileName + ".thumb";
        }
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public String getPageNo() {
        return pageNo;
    }

    public void setPageNo(String pageNo) {
        this.pageNo = pageNo;
    }

    /**
     * get the bitmap of this page
     *
     * @return
     */
    public Bitmap getCacheBmp() {
        // Spins before taking this page's lock, because the cache task that clears the flag needs
        // that lock.
        while (isCacheWorking()) {
            // 等待
        }
        // Requires a cache file name, because loadCacheBmp builds a File from it.
        return loadCacheBmp();
    }

    private synchronized Bitmap loadCacheBmp() {
        boolean resetCanvas = false;
        // Order of fallbacks: keep a live bitmap, otherwise decode the cache file, otherwise
        // create a blank one. resetCanvas rebinds the canvas only when the bitmap object changed.
        if (bmp == null || bmp.isRecycled()) {
            // load the cache file

            File fi = new File(getCacheFileName());
            if (fi.exists()) {
                // 从sdcard上复原缓存图片
                try {
                    bmp = loadMutableBitmap(fi);
                    resetCanvas = true;
                } catch (FileNotFoundException e) {
                    bmp = null;
                }
            }
        }
        // May still be null after this if the page size is not positive, and the canvas is then
        // bound to null.
        if (bmp == null) {
            bmp = createCache();
            resetCanvas = true;
        }
        if (resetCanvas) {
            canvas.setBitmap(bmp);
        }
        return bmp;
    }

    /**
     * define the bitmap, which must be used as a cache.
     *
     * @param bmp
     */
    public void setCacheBmp(Bitmap bmp) {
        // Not synchronized. Canvas.setBitmap needs a mutable bitmap, so the caller must supply
        // one.
        this.bmp = bmp;
        canvas.setBitmap(this.bmp);
    }

    public Bitmap getThumbnail(int desWid, int desHeight) {
        Bitmap rt = null;
        // Scales from memory when possible and falls back to decoding the cache file at the target
        // size. The caller owns the returned bitmap and must recycle it.
        if (isCacheInMem()) {
            try {
                rt = Bitmap.createScaledBitmap(getCacheBmp(), desWid, desHeight, false);
            } catch (Exception e) {
                LogManager.e(TAG + " getThumbnail", e);
            }
        }
        if (rt == null) {
            //get thumbnail from the cache file.
            rt = BitmapUtils.load(getCacheFileName(), desWid, desHeight);
        }
        return rt;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * delete cache file and thumbnail in sdcard and clear the memory space
     */
    public void recycle() {
        recycleBmpInMem();
        //clear cache
        FileUtils.delete(getCacheFileName());
        FileUtils.delete(strThumbnail);

    }

    /**
     * save thumbnail to file in cache.
     */
    public void saveThumbnail() {
        // Runs on the executor thread after cacheToDisk. The scaled copy is recycled right after
        // writing, since it exists only to produce the file.
        if (needCreateThumb && !StringUtils.isNullOrEmpty(strThumbnail)) {
            Bitmap tmp = getThumbnail(Configuration.ThumbnailWidth, Configuration.ThumbnailHeight);
            saveThumbnail(tmp);
            if (tmp != null) {
                tmp.recycle();
            }

        }
    }

    private void saveThumbnail(Bitmap tmp) {

        if (tmp != null) {
            needCreateThumb = !BitmapUtils.writeToFile(tmp, strThumbnail);
        }

    }

    /**
     * load thumbnail to front panel
     *
     * @return
     */
    public Bitmap loadThumbnail() {
        Bitmap rt = null;
        // A stale thumbnail is rebuilt and saved. Otherwise the file is read through
        // BitmapCacheLoader, and a missing or unreadable file is also rebuilt from the page.
        if (needCreateThumb && !StringUtils.isNullOrEmpty(strThumbnail)) {
            rt = getThumbnail(Configuration.ThumbnailWidth, Configuration.ThumbnailHeight);
            saveThumbnail(rt);
        } else {
            rt = BitmapCacheLoader.getInstance().loadFile(strThumbnail, null, null, true);
            if (rt == null) {
                //recreate the cache and save.
                rt = getThumbnail(Configuration.ThumbnailWidth, Configuration.ThumbnailHeight);
                saveThumbnail(rt);
                LogManager.i(TAG, "load thumbnail but not save, saved again." + getPageIndex());
            }
        }
        return rt;
    }


    public Canvas getCanvas() {
        return canvas;
    }

    public Bitmap getBmp() {
        return bmp;
    }

}
