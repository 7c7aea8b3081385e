/*
 * A Volley request that decodes the response body and maps the JSON with Gson onto the given
 * class. The object is then handed to the listener. A bad charset or malformed JSON becomes a
 * ParseError, which Volley passes to the error listener.
 */
package com.dralatro.lee.tracesplay.api;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

/**
 * Volley请求，回复的json由Gson解析成clazz的对象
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
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // 没有指明字符集时按UTF-8
            String type = response.headers == null ? null : response.headers.get("Content-Type");
            // The charset is read from the header only when one is declared; otherwise UTF-8 is
            // used, since parseCharset would fall back to ISO-8859-1 and garble non-Latin text.
            String charset = type != null && type.contains("charset=")
                    ? HttpHeaderParser.parseCharset(response.headers) : "UTF-8";
            String json = new String(response.data, charset);
            // An empty body makes Gson return null, which reaches the listener as null. The cache
            // headers let Volley store the reply according to its HTTP headers.
            return Response.success(new Gson().fromJson(json, mClazz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // With no listener the parsed result is simply dropped.
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }
}
