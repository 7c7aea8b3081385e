/*
 * Each getRequest call builds a new JsonRequest from the current getMethod and getFullUrl.
 * Volley's success and error callbacks are routed to the IRequestCallBack given at construction.
 */
package com.dream.common.request;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dream.common.api.JsonRequest;

import java.util.HashMap;

/**
 * Builds a Volley request from getFullUrl, getMethod, getHead and getPost, parses the reply with
 * Gson into clazz and hands it to the callback.
 */
public abstract class AbstractJsonRequest<R> extends AbstractRequest<R> {

    private final Class<R> clazz;
    private final IRequestCallBack<R> callBack;

    public AbstractJsonRequest(Class<R> clazz, IRequestCallBack<R> callBack) {
        this.clazz = clazz;
        this.callBack = callBack;
    }

    @Override
    protected Request<R> getRequest() {
        return new JsonRequest<R>(clazz, getMethod(), getFullUrl(), new Response.Listener<R>() {
            @Override
            public void onResponse(R response) {
                // A null callBack is allowed; replies are then parsed and dropped.
                if (callBack != null) {
                    callBack.onSuccess(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callBack != null) {
                    callBack.onFailed(error);
                }
            }
        }) {
            @Override
            public HashMap<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> head = getHead();
                // A null head falls back to JsonRequest's empty map, so Volley always gets a map.
                return head != null ? head : super.getHeaders();
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // The body is exactly getPost's bytes; Volley's own getParams encoding is
                // bypassed.
                return getPost();
            }
        };
    }
}
