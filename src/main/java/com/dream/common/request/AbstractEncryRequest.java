/*
 * Subclass base that keeps a key given at construction and builds request bodies and URLs the same
 * way as its parent: POST bodies are the form-encoded params, and GET URLs carry the params.
 */
package com.dream.common.request;

import adapter.leelibs.utils.URLUtils;

import com.android.volley.Request;

public abstract class AbstractEncryRequest<T> extends AbstractRequest<T> {
    private String key;

    public AbstractEncryRequest(String key) {
        this.key = key;
    }

    @Override
    protected byte[] getPost() {
        // The parent's result is discarded, and the body is rebuilt below from getParams(), which
        // yields null when there are no params.
        super.getPost();
        return getParams() != null
                ? URLUtils.encodeParameters(getParams()) : null;
    }

    @Override
    protected String getFullUrl() {
        // Only a GET with non-null params gets a query string; any other method, or null params,
        // returns getUrl() unchanged.
        return getMethod() == Request.Method.GET && getParams() != null
                ? URLUtils.constructURL(getUrl(), getParams())
                : getUrl();
    }
}
