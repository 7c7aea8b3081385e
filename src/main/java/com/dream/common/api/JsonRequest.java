/*
 * Turns a Volley response into a T by decoding the body with the reply's charset and handing the
 * text to Gson. Parse failures go to the error listener as a ParseError; successes go to the
 * Response.Listener.
 */
package com.dream.common.api;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * Volley request whose body is parsed by Gson into clazz. Subclasses add headers by putting
 * super.getHeaders() into their own map.
 */
public class JsonRequest<T> extends Request<T> {

    private final Class<T> mClazz;
    private final Response.Listener<T> mListener;

    public JsonRequest(Class<T> clazz, int method, String url, Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mClazz = clazz;
        mListener = listener;
    }

    @Override
    public HashMap<String, String> getHeaders() throws AuthFailureError {
        // Returns a fresh empty map on each call, so a subclass can add to it without affecting
        // other requests.
        return new HashMap<String, String>();
    }

    /**
     * The body in the charset the response names, UTF-8 when it names none.
     */
    protected String getResponseString(NetworkResponse response) throws UnsupportedEncodingException {
        String type = response.headers == null ? null : response.headers.get("Content-Type");
        // parseCharset is asked only when the header names a charset, so a reply without one is
        // read as UTF-8 rather than with parseCharset's own default; e.g. "application/json;
        // charset=GBK" gives GBK.
        String charset = type != null && type.contains("charset=")
                ? HttpHeaderParser.parseCharset(response.headers) : "utf-8";
        return new String(response.data, charset);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            T result = new Gson().fromJson(getResponseString(response), mClazz);
            // A body of JSON null gives a null result, which is still delivered as a success.
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // A null listener silently drops the result.
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }
}
