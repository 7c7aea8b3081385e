/*
 * Sends a typed JSON request with the header map given at construction; with a null map the
 * parent's headers are used.
 */
package com.dralatro.oneononetutor.api;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;

import java.util.HashMap;

/**
 * The request library's JsonRequest with the headers given at construction.
 */
public class JsonRequest<T> extends com.dream.common.api.JsonRequest<T> {

    private final HashMap<String, String> heads;

    /**
     * The class is cast to Class<T> unchecked, so the caller must pass the class that matches the
     * listener's type.
     */
    @SuppressWarnings("unchecked")
    public JsonRequest(Class<?> clazz, int method, String url, Response.Listener<T> listener,
                       Response.ErrorListener errorListener, HashMap<String, String> heads) {
        super((Class<T>) clazz, method, url, listener, errorListener);
        this.heads = heads;
    }

    @Override
    public HashMap<String, String> getHeaders() throws AuthFailureError {
        return heads != null ? heads : super.getHeaders();
    }

    /**
     * One try that waits at most the given seconds.
     */
    public void setTimeout(int seconds) {
        // Seconds become milliseconds, with no retries and a backoff multiplier of 1; 15 gives a
        // 15000 ms timeout.
        setRetryPolicy(new DefaultRetryPolicy(seconds * 1000, 0, 1f));
    }
}
