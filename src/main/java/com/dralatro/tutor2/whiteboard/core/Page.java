/*
 * Holds one whiteboard page as a mutable ARGB bitmap that a Canvas draws into, with a PNG cache
 * file on disk and a smaller thumbnail file beside it. getCacheBmp brings the bitmap back lazily,
 * first from the cache file and otherwise as a blank transparent bitmap, and binds the canvas to
 * it. The drawing methods paint through that canvas and set needCreateThumb. cacheToDisk writes
 * the bitmap and then rebuilds the thumbnail on a background executor, recycleBmpInMem frees only
 * memory, and recycle also deletes both files. Most bitmap access is synchronized on the page.
 */
package com.dralatro.tutor2.whiteboard.core;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;

import com.github.gallerio.libDroid.helper.BitmapCacheLoader;
import com.github.gallerio.libDroid.util.BitmapUtils;
import com.github.gallerio.libDroid.util.FileUtils;
import com.github.gallerio.libDroid.util.MiscUtils;
import com.github.gallerio.libDroid.util.StringUtils;
import com.github.gallerio.log4android.LogManager;
import com.dralatro.common.Configuration;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Page {
    public static final String IMAGE_EXT = ".png";
    static final String TAG = "Page";
    /**
     * Bound to bmp only by getCacheBmp or setCacheBmp, and unbound again by recycleBmpInMem.
     */
    Canvas canvas = new Canvas();
    /**
     * Last label painted by PageNumberPainter, for example "2/3".
     */
    String pageNo;
    private int width, height;
    private int pageIndex;
    private Bitmap bmp;
    private boolean hasImageFile = false;
    private String cacheFileName;
    private String strThumbnail = "";
    /**
     * Set by the drawing and erase methods, and cleared only when saveThumbnail writes the
     * thumbnail file. It decides whether loadThumbnail rebuilds the thumbnail from the page or
     * reads the saved file.
     */
    private boolean needCreateThumb = false;
    /**
     * PageManager sets this after drawing, and getNextEmptyPage treats pages that are not dirty as
     * empty.
     */
    private boolean isDirty;
    /**
     * getCacheBmp spins while this is true; volatile lets that loop see another thread clear it.
     */
    private volatile boolean isCacheWorking = false;//缓存这页数据时,锁定这页
    private volatile boolean isLoadCacheWorking = false;//缓存这页数据时,锁定这页

    public Page(int wid, int hei) {
        this.width = wid;
        this.height = hei;
    }

    /**
     * The bitmap is decoded as mutable because a Canvas can only draw into a mutable bitmap. The
     * stream is closed even if decoding throws, and the result is null when the data cannot be
     * decoded.
     */
    private static Bitmap loadMutableBitmap(File file) throws FileNotFoundException {
        // load
        Options opt = new Options();
        opt.inJustDecodeBounds = false;
        opt.inPurgeable = false;
        opt.inMutable = true;
        BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
        try {
            return BitmapFactory.
                    decodeStream(bis, null, opt);
        } finally {
            try {
                bis.close();
            } catch (IOException e) {
                LogManager.e(TAG, e);
            }
        }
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
     * Returns null when either size is not positive, as for a page created while PageManager's
     * sub-page size is still 0. Otherwise it returns a fully transparent bitmap.
     */
    protected Bitmap createCache() {
        Bitmap bp = null;
        if (getWidth() > 0 && getHeight() > 0) {
            bp = Bitmap.createBitmap(getWidth(), getHeight(), Config.ARGB_8888);
            bp.eraseColor(Color.TRANSPARENT);
        }
        return bp;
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

    public boolean cacheToDisk() {
        return cacheToDisk(getCacheFileName());
    }

    /**
     * Writes bmp as lossless PNG, where the quality argument has no effect, and returns true only
     * on success. A null bitmap or an empty path returns false without writing.
     */
    public synchronized boolean cacheToDisk(String file) {
        boolean result = false;
        if (bmp != null && !StringUtils.isNullOrEmpty(file)) {
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
                result = true;
            } catch (Exception ex) {
                LogManager.e(TAG, ex);
            } finally {
                if (out != null)
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }
            // Only a successful write schedules the thumbnail refresh. It runs on another thread
            // and waits for this page's lock when it calls the synchronized bitmap methods.
            if (result) {
                MiscUtils.getExecutor().execute(new Runnable() {

                    @Override
                    public void run() {
                        saveThumbnail();

                    }
                });
            }

        }
        return result;
    }

    /**
     * Detaches the canvas first so that it no longer points at the recycled bitmap. Drawing not
     * yet written by cacheToDisk is lost, since the next getCacheBmp reloads from the cache file.
     */
    public synchronized void recycleBmpInMem() {
        canvas.setBitmap(null);
        if (isCacheInMem()) bmp.recycle();
        bmp = null;
    }

    /**
     * Loads or creates the bitmap first so that the canvas is bound. DST_OVER puts the picture
     * behind existing pixels, so strokes already on the page stay on top and the picture shows
     * only where the page is transparent.
     */
    public synchronized void setBackground(Bitmap pic, float left, float top) {
        if (pic != null) {
            getCacheBmp();
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
            Xfermode xferMode;
            xferMode = new PorterDuffXfermode(PorterDuff.Mode.DST_OVER);
            paint.setXfermode(xferMode);
            getCanvas().drawBitmap(pic, left, top, paint);
            needCreateThumb = true;
        }
    }

    /**
     * Does nothing while the bitmap is not in memory, so it never loads the page from disk.
     */
    public synchronized void setPartBitmap(Bitmap pic, float left, float top) {
        if (isCacheInMem()) {
            canvas.drawBitmap(pic, left, top, null);
            needCreateThumb = true;
        }
    }

    /**
     * Shifts the draw by (dleft, dtop) on top of (left, top); save and restore keep the
     * translation from affecting later draws. Unlike the four-argument form, it does not check
     * that the bitmap is loaded.
     */
    public synchronized void setPartBitmap(Bitmap pic, float left, float top,
                                           float dleft, float dtop) {
        canvas.save();
        canvas.translate(dleft, dtop);
        canvas.drawBitmap(pic, left, top, null);
        canvas.restore();
        needCreateThumb = true;
    }

    /**
     * Scales the src region of pic into dst, shifted by (dleft, dtop).
     */
    public synchronized void setPartBitmap(Bitmap pic, Rect src, Rect dst,
                                           float dleft, float dtop) {
        canvas.save();
        canvas.translate(dleft, dtop);
        canvas.drawBitmap(pic, src, dst, null);
        canvas.restore();
        needCreateThumb = true;
    }

    /**
     * Clears only the in-memory bitmap; the cache file keeps its old content until the next
     * cacheToDisk.
     */
    public void eraseBmp() {
        if (bmp != null && !bmp.isRecycled()) {
            bmp.eraseColor(Color.TRANSPARENT);
            needCreateThumb = true;
        }
    }

    public boolean hasImageFile() {
        return hasImageFile;
    }

    public void setHasImageFile(boolean hasImageFile) {
        this.hasImageFile = hasImageFile;
    }

    public String getCacheFileName() {
        return cacheFileName;
    }

    /**
     * The thumbnail path follows the cache path, so /cache/0.png gives /cache/0.png.thumb. A null
     * or empty name leaves the previous thumbnail path in place.
     */
    public void setCacheFileName(String cacheFileName) {
        this.cacheFileName = cacheFileName;
        if (!StringUtils.isNullOrEmpty(this.cacheFileName))
            this.strThumbnail = this.cacheFileName + ".thumb";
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
     * Spins while isCacheWorking is true and holds this page's lock meanwhile, so whatever clears
     * the flag must not need that lock. A missing or recycled bitmap is reloaded from the cache
     * file, or else replaced by a new blank one. The canvas is rebound only when the bitmap
     * changed.
     */
    public synchronized Bitmap getCacheBmp() {
        boolean cacheToCanvas = false;
        while (isCacheWorking()) {
            //等待cache完成
        }
        if ((bmp == null) || bmp.isRecycled()) {
            File fileCache = new File(getCacheFileName());
            if (fileCache.exists()) {
                try {
                    this.bmp = loadMutableBitmap(fileCache);
                    cacheToCanvas = true;
                } catch (FileNotFoundException e) {
                    this.bmp = null;
                }
            }
        }
        if (bmp == null) {
            this.bmp = createCache();
            cacheToCanvas = true;
        }
        if (cacheToCanvas) {
            canvas.setBitmap(bmp);
        }
        return bmp;
    }

    /**
     * Replaces the bitmap and rebinds the canvas; the previous bitmap is neither recycled nor
     * saved.
     */
    public void setCacheBmp(Bitmap bmp) {
        this.bmp = bmp;
        canvas.setBitmap(this.bmp);
    }

    /**
     * Scales the in-memory bitmap when it exists. Otherwise, or if scaling throws, it loads the
     * cache file at the requested size.
     */
    public Bitmap getThumbnail(int nwidth, int nheight) {

        // scale mem bitmap
        if (isCacheInMem()) {
            try {
                Bitmap subT = Bitmap.createScaledBitmap(getCacheBmp(), nwidth, nheight, false);
                return subT;
            } catch (Exception ex) {
                LogManager.e("Page getThumbnail", ex);
            }
        }
        // load and scale from the cache file
        return BitmapUtils.load(getCacheFileName(), nwidth, nheight);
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
     * Also deletes the cache PNG and the thumbnail, so the page content cannot be reloaded
     * afterwards.
     */
    public void recycle() {
        recycleBmpInMem();
        FileUtils.delete(getCacheFileName());
        FileUtils.delete(strThumbnail);
    }

    /**
     * Rebuilds the thumbnail only if the content changed since the last successful write, then
     * recycles the temporary bitmap.
     */
    public void saveThumbnail() {
        if (needCreateThumb && !StringUtils.isNullOrEmpty(strThumbnail)) {
            Bitmap tmp = getThumbnail(Configuration.ThumbnailWidth, Configuration.ThumbnailHeight);
            saveThumbnail(tmp);
            if (tmp != null) tmp.recycle();
        }
    }

    /**
     * 保存缩略图
     */
    private void saveThumbnail(Bitmap thumbnail) {
        if (thumbnail != null) {
            // A failed write leaves the flag set, so the next save or load tries again.
            needCreateThumb = !BitmapUtils.writeToFile(thumbnail, strThumbnail);
        }
    }

    /**
     * If the content changed, builds a fresh thumbnail and saves it. Otherwise it reads the saved
     * file, and rebuilds and saves the thumbnail if that read returns null.
     */
    public Bitmap loadThumbnail() {
        boolean flag = needCreateThumb;
        Bitmap tmp = null;
        if (flag && !StringUtils.isNullOrEmpty(strThumbnail)) {
            tmp = getThumbnail(Configuration.ThumbnailWidth, Configuration.ThumbnailHeight);
            saveThumbnail(tmp);
        } else {
            tmp = BitmapCacheLoader.getInstance().loadFile(strThumbnail, null, null, true);
            if (tmp == null) {
                //thumbnail could not be loaded from disk, re-get thumbnail and save it again
                tmp = getThumbnail(Configuration.ThumbnailWidth, Configuration.ThumbnailHeight);
                saveThumbnail(tmp);
                LogManager.i(TAG, "load thumbnail but not save, saved again." + getPageIndex());
            }
        }
        return tmp;
    }

    public Canvas getCanvas() {
        return canvas;
    }

    public Bitmap getBmp() {
        return bmp;
    }
}
