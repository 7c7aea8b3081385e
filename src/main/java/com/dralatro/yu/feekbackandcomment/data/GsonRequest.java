/*
 * Adds caller-given HTTP headers on top of those the parent JsonRequest supplies, leaving parsing
 * into clazz to the parent.
 */
package com.dralatro.yu.feekbackandcomment.data;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.dream.common.api.JsonRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Gson-parsed Volley request that sends the given headers.
 */
public class GsonRequest<T> extends JsonRequest<T> {

    private final Map<String, String> headers;

    public GsonRequest(int method, String url, Class<T> clazz, Map<String, String> headers,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(clazz, method, url, listener, errorListener);
        this.headers = headers;
    }

    @Override
    public HashMap<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> result = super.getHeaders();
        if (headers != null) {
            // Caller headers go in after the parent's, so on a shared name the caller's value
            // wins; a null map adds nothing.
            result.putAll(headers);
        }
        return result;
    }
}
