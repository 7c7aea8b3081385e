/*
 * Base for list adapters that own an image loader sized per item and capped in memory; subclasses
 * reach it through getImageLoader, and clearImageMemoryCache empties it and drops the reference,
 * after which getImageLoader returns null.
 */
package com.dralatro.oneononetutor.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.dralatro.imagecache.ImageLoader;

public abstract class BaseCasualAdapter extends BaseAdapter {

    final String NO_COVER = "no_cover";

    ImageLoader imageLoader;

    protected int position = 0;
    
    protected boolean firstLoad = false;

    protected BaseCasualAdapter(Context context, int requested_size,int defaultRes) {
        // Default memory cap: 1024 * 1024 * 4 = 4,194,304 bytes.
        this(context, requested_size,defaultRes, 1024 * 1024L * 4);
    }

    protected BaseCasualAdapter(Context context, int requested_size,int defaultRes, long maxMemory) {
        // With a null context no loader is built and imageLoader stays null.
        if (context != null) {
            imageLoader = new ImageLoader(context.getApplicationContext(), requested_size, maxMemory,defaultRes);
        }
    }
    
    public void setFirstLoad(boolean firstLoad) {
		this.firstLoad = firstLoad;
	}

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void clearImageMemoryCache() {
        if (imageLoader != null) {
            imageLoader.clearCache();
            imageLoader = null;
        }
    }
    
    
}
