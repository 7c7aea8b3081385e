/*
 * Base for Volley-backed requests: subclasses supply the Volley Request, params, headers, HTTP
 * method and URL, and the two concrete helpers derive the body bytes and final URL from those.
 */
package com.dream.common.request;

import adapter.leelibs.utils.URLUtils;

import com.android.volley.Request;

import java.util.HashMap;

public abstract class AbstractRequest<T> implements IRequest {
    private String TAG = AbstractRequest.class.getName();

    protected abstract Request<T> getRequest();

    protected abstract HashMap<String, String> getParams();

    protected abstract HashMap<String, String> getHead();

    protected abstract int getMethod();

    protected abstract String getUrl();

    /**
     * Returns null when getParams() is null, otherwise form-encodes the map via URLUtils;
     * getParams() is called twice, so it should return the same map each time.
     */
    protected byte[] getPost() {
        return getParams() != null
                ? URLUtils.encodeParameters(getParams()) : null;
    }


    /**
     * GET requests move params into the query string via URLUtils.constructURL; other methods send
     * them in the body from getPost().
     */
    protected String getFullUrl() {
        return getMethod() == Request.Method.GET && getParams() != null
                ? URLUtils.constructURL(getUrl(), getParams())
                : getUrl();
    }
}
