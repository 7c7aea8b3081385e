/*
 * Abstract BaseAdapter base that may own an ImageLoader for subclasses to display images through.
 * The constructors build the loader from the application context, but only when a context is
 * given. clearImageMemoryCache empties the loader and drops it, after which getImageLoader returns
 * null.
 */
package com.dralatro.oneononetutor.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.dralatro.imagecache.ImageLoader;
import com.dralatro.justalkstudent.R;

abstract public class TutorBaseAdapter extends BaseAdapter {

    public static ImageLoader imageLoaderForOnlineTeacher;

    final String NO_COVER = "no_cover";

    ImageLoader imageLoader;

    private static final int[] COLORS = {
            R.color.holo_blue_light,
            R.color.holo_green_light,
            R.color.holo_orange_light,
            R.color.holo_purple_light,
            R.color.holo_red_light
    };

    protected int position = 0;

    protected TutorBaseAdapter() {

    }

    /**
     * With a null context no loader is made, and imageLoader stays null.
     */
    protected TutorBaseAdapter(Context context, int requested_size, int defaultRes, long maxMemory) {
        if (context != null) {
            imageLoader = new ImageLoader(context.getApplicationContext(),
                    requested_size, maxMemory, defaultRes);
        }
    }

    protected TutorBaseAdapter(Context context, int requested_size, int defaultRes) {
        // 4194304L is 4 * 1024 * 1024, passed on as the maxMemory argument.
        this(context, requested_size, defaultRes, 4194304L);
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    /**
     * A second call, or a call on an adapter built without a context, does nothing.
     */
    public void clearImageMemoryCache() {
        if (imageLoader != null) {
            imageLoader.clearCache();
            imageLoader = null;
        }
    }
}
