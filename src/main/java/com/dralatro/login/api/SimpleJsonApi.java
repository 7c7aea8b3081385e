/*
 * Builds a GET request whose response is parsed into the Result class given at construction. It
 * sends the headers from ApiHelper and no parameters, and execute hands it to the shared
 * RequestManager.
 */
package com.dralatro.login.api;

import android.content.Context;

import com.android.volley.Request;
import com.dream.common.api.RequestManager;
import com.dream.common.request.AbstractJsonRequest;
import com.dream.common.request.IRequestCallBack;
import com.dralatro.login.helper.ApiHelper;

import java.util.HashMap;

public class SimpleJsonApi<Result> extends AbstractJsonRequest<Result> {

    /**
     * Set only by the three-argument constructor. With the two-argument one it stays null, and
     * getUrl then returns null.
     */
    private String url;

    public SimpleJsonApi(Class<Result> clazz, IRequestCallBack<Result> callBack) {
        super(clazz, callBack);
    }

    public SimpleJsonApi(Class<Result> clazz, IRequestCallBack<Result> callBack, String url) {
        super(clazz, callBack);
        this.url = url;
    }

    @Override
    protected String getUrl() {
        return url;
    }

    @Override
    protected int getMethod() {
        return Request.Method.GET;
    }

    @Override
    protected HashMap getHead() {
        return ApiHelper.getHeader();
    }

    @Override
    protected HashMap getParams() {
        return null;
    }

    @Override
    public void execute(Context ctx, Object tag) {
        RequestManager.getInstance(ctx)
                .executeRequest(getRequest(), tag);
    }
}
