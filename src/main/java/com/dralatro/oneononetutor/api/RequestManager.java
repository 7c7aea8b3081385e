package com.dralatro.oneononetutor.api;

import com.android.volley.Request;

/**
 * The app's name for the feedback library's request queue: addRequest and cancelAll come from
 * there, so both share one Volley queue.
 */
public class RequestManager extends com.dralatro.yu.feekbackandcomment.data.RequestManager {

    protected RequestManager() {
    }

    /**
     * Adds the request under tag as it is: unlike addRequest, nothing else with the tag is
     * cancelled and the request keeps its own retry policy.
     */
    public static void executeRequest(Request<?> request, Object tag) {
        if (tag != null) {
            request.setTag(tag);
        }
        mRequestQueue.add(request);
    }
}
