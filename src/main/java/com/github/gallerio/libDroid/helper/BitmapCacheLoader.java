package com.github.gallerio.libDroid.helper;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.github.gallerio.libDroid.util.BitmapUtils;
import com.github.gallerio.libDroid.util.StringUtils;

import java.io.File;

/**
 * Loads bitmaps from files through a memory cache (an eighth of the heap). An entry is keyed by
 * path, size and the file's modification time, so a rewritten file is read again.
 */
public class BitmapCacheLoader {

    private static BitmapCacheLoader sInstance;

    private final LruCache<String, Bitmap> mCache;

    private BitmapCacheLoader() {
        int maxSize = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8);
        mCache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public static synchronized BitmapCacheLoader getInstance() {
        if (sInstance == null) {
            sInstance = new BitmapCacheLoader();
        }
        return sInstance;
    }

    /**
     * Null width and height decode the whole file; otherwise it is sampled as in
     * {@link BitmapUtils#load(String, int, int)}. With useCache a cached bitmap is returned when it
     * is still valid, and a fresh one is kept. Null when the file is missing or cannot be decoded.
     */
    public Bitmap loadFile(String path, Integer width, Integer height, boolean useCache) {
        if (StringUtils.isNullOrEmpty(path)) {
            return null;
        }
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        int w = width == null ? -1 : width;
        int h = height == null ? -1 : height;
        String key = path + "|" + w + "x" + h + "|" + file.lastModified();
        if (useCache) {
            Bitmap cached = mCache.get(key);
            if (cached != null && !cached.isRecycled()) {
                return cached;
            }
        }
        Bitmap bitmap = BitmapUtils.load(path, w, h);
        if (bitmap != null && useCache) {
            mCache.put(key, bitmap);
        }
        return bitmap;
    }
}
