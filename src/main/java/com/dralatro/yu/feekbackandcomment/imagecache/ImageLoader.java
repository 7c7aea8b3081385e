package com.dralatro.yu.feekbackandcomment.imagecache;

import android.content.Context;

/**
 * The comment and feedback lists' loader of small round icons: the app's image loader with a
 * small memory cache, telling a {@link LoadListener} each time a fetched icon has been shown.
 */
public class ImageLoader extends com.dralatro.imagecache.ImageLoader {

    private static final long MEMORY_CACHE_SIZE = 1024 * 1024L;

    public interface LoadListener {
        void loadSuccess();
    }

    private volatile LoadListener mLoadListener;

    public ImageLoader(Context context, int requiredSize, int defaultRes) {
        super(context, requiredSize, MEMORY_CACHE_SIZE, defaultRes);
    }

    public void setLoadListener(LoadListener listener) {
        mLoadListener = listener;
    }

    @Override
    protected void onLoadSuccess() {
        LoadListener listener = mLoadListener;
        if (listener != null) {
            listener.loadSuccess();
        }
    }
}
