/*
 * Keeps one shared Volley request queue for the whole process and sends each request through
 * addRequest, which tags it, cancels pending requests under the same tag and sets a fixed retry
 * policy. Callers use the tag constants to name kinds of request, so a screen can drop its own
 * pending work with cancelAll.
 */
package com.dralatro.yu.feekbackandcomment.data;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.io.File;

public class RequestManager {

    public static final String TAG_GET_MSG_CONTENT = "get msg content";
    public static final String TAG_CHECK_MSG_UPDATE = "check info update";
    public static final String TAG_MSG_LIST = "update msg list";
    public static final String TAG_ALL_COMMENT = "all comment";
    public static final String TAG_MY_COMMENT = "my comment";
    public static final String TAG_FEEDBACK = "feedback";
    public static final String TAG_GET_USER_INFO = "get user info";
    public static final String TAG_CHECK_UPDATE = "check update";


    protected RequestManager() {

    }

    /**
     * Built in the static initializer, so App.getContext() must already return a context the first
     * time this class is touched.
     */
    public static RequestQueue mRequestQueue = Volley.newRequestQueue(App.getContext());

    private static Cache openCache() {
        // Caps the on-disk cache at 20 MiB, that is 20,971,520 bytes.
        return new DiskBasedCache(getCacheFile(), 20 * 1024 * 1024);
    }

    private static File getCacheFile() {
        return new File(App.getContext().getFilesDir(), "/volley");
    }

    private static RequestQueue newRequestQueue() {
        RequestQueue queue = new RequestQueue(openCache(), new BasicNetwork(new HurlStack()));
        queue.start();
        return queue;
    }

    /**
     * 加入Request,设定tag,以便取消，可以有多个相同的tag
     */
    public static void addRequest(Request<?> request, Object tag) {
        // Cancelling first leaves at most one pending request per tag; user-info lookups skip this
        // step.
        if(!TAG_GET_USER_INFO.equals(tag))
            cancelAll(tag); //除从更多详情请求取得userid之外
        if (tag != null) {
            request.setTag(tag);
        }
        // Each attempt times out after 10 s, one retry is allowed, and the 1.0 multiplier keeps
        // the retry's timeout at 10 s as well.
        request.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                1,
                1.0f));
        mRequestQueue.add(request);
    }

    /**
     * 取消所有相同的tag
     */
    public static void cancelAll(final Object tag) {
        mRequestQueue.cancelAll(tag);
    }
}
