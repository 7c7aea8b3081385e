package com.dralatro.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.github.gallerio.libDroid.util.BitmapUtils;
import com.github.gallerio.log4android.LogManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import adapter.leelibs.utils.LibUtils;

/**
 * Shows images from http(s) URLs or local files in ImageViews. The default image shows while a
 * picture loads on a background thread; it is fetched once into the disk cache (the app's cache
 * folder), decoded down to about the requested size, kept in a memory cache of the given size and
 * set on the main thread, unless the view has been given another URL meanwhile.
 * <p>
 * When a picture cannot be had, the {@link ImageLoadListener} may name a request URL; the loader
 * reads the picture's new URL from that answer (the field its {@link ImageLoadListener.Type} names), reports it
 * through saveNewUri and shows that picture instead. This is tried once per URL.
 */
public class ImageLoader {
    private static final String TAG = "ImageLoader";

    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;
    private static final long FADE_IN_TIME = 300L;

    private static final ExecutorService sExecutor = Executors.newFixedThreadPool(3);

    public interface ImageLoadListener {
        public enum Type {
            OnlineTeacher("header_img_url"),
            CasualLook("F_cover_url", "cover_img_url");

            final String[] urlKeys;

            Type(String... urlKeys) {
                this.urlKeys = urlKeys;
            }
        }

        Type getType();

        /** The picture at oldUrl now lives at newUrl. */
        void saveNewUri(String oldUrl, String newUrl);

        /** A picture failed; returns a request URL whose answer holds its new URL, or null. */
        String loadError(String url);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final LruCache<String, Bitmap> mMemoryCache;
    private final Map<ImageView, String> mImageViews =
            Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private final Set<String> mRefreshedUrls = Collections.synchronizedSet(new HashSet<String>());
    private final File mCacheDir;
    private final int mRequiredSize;
    private final int mDefaultRes;
    private volatile boolean mLoadAnim;
    private volatile ImageLoadListener mImageLoadListener;

    /**
     * @param requiredSize the size a picture is decoded down to (at least this on each side)
     * @param maxMemory    bytes of decoded pictures kept in memory
     * @param defaultRes   shown while loading and when a picture cannot be had
     */
    public ImageLoader(Context context, int requiredSize, long maxMemory, int defaultRes) {
        mRequiredSize = requiredSize;
        mDefaultRes = defaultRes;
        mCacheDir = new File(context.getCacheDir(), "imagecache");
        mCacheDir.mkdirs();
        mMemoryCache = new LruCache<String, Bitmap>((int) Math.min(Integer.MAX_VALUE, Math.max(1, maxMemory))) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public void DisplayImage(String url, ImageView imageView) {
        mImageViews.put(imageView, url == null ? "" : url);
        Bitmap bitmap = TextUtils.isEmpty(url) ? null : mMemoryCache.get(url);
        if (bitmap != null && !bitmap.isRecycled()) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        imageView.setImageResource(mDefaultRes);
        if (!TextUtils.isEmpty(url)) {
            sExecutor.execute(new PhotoLoader(url, imageView));
        }
    }

    /** Whether the picture of url is in the disk cache (a local file: whether it exists). */
    public boolean isCacheExist(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return getSourceFile(url).isFile();
    }

    /** Drops the picture of url from memory and from the disk cache. */
    public void deleteCache(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        mMemoryCache.remove(url);
        if (!isLocal(url)) {
            getSourceFile(url).delete();
        }
    }

    /** Empties the memory cache; the disk cache stays. */
    public void clearCache() {
        mMemoryCache.evictAll();
    }

    public void setImageLoadListener(ImageLoadListener listener) {
        mImageLoadListener = listener;
    }

    /** Whether pictures that arrive from now on fade in. */
    public void setLoadAnim(boolean loadAnim) {
        mLoadAnim = loadAnim;
    }

    /** Called on the main thread after a fetched picture was set on its view. */
    protected void onLoadSuccess() {
    }

    private class PhotoLoader implements Runnable {
        final String url;
        final ImageView imageView;

        PhotoLoader(String url, ImageView imageView) {
            this.url = url;
            this.imageView = imageView;
        }

        @Override
        public void run() {
            if (isReused(imageView, url)) {
                return;
            }
            String shownUrl = url;
            Bitmap bitmap = getBitmap(url);
            if (bitmap == null) {
                String newUrl = requestNewUrl(url);
                if (newUrl != null) {
                    bitmap = getBitmap(newUrl);
                    shownUrl = newUrl;
                }
            }
            if (bitmap != null) {
                mMemoryCache.put(shownUrl, bitmap);
            }
            final Bitmap result = bitmap;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isReused(imageView, url)) {
                        return;
                    }
                    if (result == null) {
                        imageView.setImageResource(mDefaultRes);
                        return;
                    }
                    imageView.setImageBitmap(result);
                    if (mLoadAnim) {
                        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
                        fadeIn.setDuration(FADE_IN_TIME);
                        imageView.startAnimation(fadeIn);
                    }
                    onLoadSuccess();
                }
            });
        }
    }

    private boolean isReused(ImageView imageView, String url) {
        String current = mImageViews.get(imageView);
        return current == null || !current.equals(url);
    }

    private Bitmap getBitmap(String url) {
        File file = getSourceFile(url);
        try {
            if (!file.isFile()) {
                if (isLocal(url)) {
                    return null;
                }
                download(url, file);
            }
            Bitmap bitmap = BitmapUtils.load(file.getPath(), mRequiredSize, mRequiredSize);
            if (bitmap == null && !isLocal(url)) {
                // Not a picture: dropped, so that a later call fetches it again.
                file.delete();
            }
            return bitmap;
        } catch (IOException e) {
            LogManager.e(TAG, "load failed: " + url + ", " + e);
            return null;
        }
    }

    private String requestNewUrl(String url) {
        ImageLoadListener listener = mImageLoadListener;
        if (listener == null || !mRefreshedUrls.add(url)) {
            return null;
        }
        String requestUrl = listener.loadError(url);
        if (TextUtils.isEmpty(requestUrl)) {
            return null;
        }
        try {
            String newUrl = findValue(new JSONTokener(new String(read(requestUrl), "UTF-8")).nextValue(),
                    listener.getType().urlKeys);
            if (TextUtils.isEmpty(newUrl) || newUrl.equals(url)) {
                return null;
            }
            listener.saveNewUri(url, newUrl);
            return newUrl;
        } catch (IOException e) {
            LogManager.e(TAG, "new url request failed: " + requestUrl + ", " + e);
        } catch (JSONException e) {
            LogManager.e(TAG, "new url answer unreadable: " + requestUrl + ", " + e);
        }
        return null;
    }

    /** The first non-empty string under one of the keys, searched depth first. */
    private static String findValue(Object json, String[] keys) {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            for (String key : keys) {
                Object value = object.opt(key);
                if (value instanceof String && ((String) value).length() > 0) {
                    return (String) value;
                }
            }
            Iterator<String> names = object.keys();
            while (names.hasNext()) {
                String value = findValue(object.opt(names.next()), keys);
                if (value != null) {
                    return value;
                }
            }
        } else if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            for (int i = 0; i < array.length(); i++) {
                String value = findValue(array.opt(i), keys);
                if (value != null) {
                    return value;
                }
            }
        }
        return null;
    }

    private static boolean isLocal(String url) {
        return !url.startsWith("http://") && !url.startsWith("https://");
    }

    private File getSourceFile(String url) {
        if (isLocal(url)) {
            return new File(url.startsWith("file://") ? url.substring("file://".length()) : url);
        }
        return new File(mCacheDir, LibUtils.stringToMD5(url));
    }

    private void download(String url, File file) throws IOException {
        byte[] data = read(url);
        File temp = File.createTempFile("img", ".tmp", mCacheDir);
        OutputStream out = new FileOutputStream(temp);
        try {
            out.write(data);
        } finally {
            out.close();
        }
        if (!temp.renameTo(file)) {
            temp.delete();
            throw new IOException("cannot move to " + file);
        }
    }

    private static byte[] read(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, len);
                }
                return bytes.toByteArray();
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }
}
