/*
 * Posts form parameters and hands the response body to the listener as a JSONObject. Volley
 * encodes the map returned by getParams into the POST body. parseNetworkResponse decodes and
 * parses the bytes on Volley's network side, and deliverResponse then passes the result to the
 * listener.
 */
package com.dralatro.oneononetutor.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PostJSONRequest extends Request<JSONObject> {
    private Response.Listener<JSONObject> mListener;
    private Map<String, String> mMap;

    public PostJSONRequest(String url, Response.Listener<JSONObject> listener,
                           Response.ErrorListener errorListener, Map<String, String> map) {
        super(Method.POST, url, errorListener);
        mListener = listener;
        mMap = map;
    }


    @Override
    protected Map<String, String> getParams() throws AuthFailureError {

        return mMap;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the response headers, so the body decodes as the server
            // declared; where they name none, JSON's own UTF-8.
            String contentType = response.headers.get("Content-Type");
            // For example, "application/json; charset=GBK" decodes as GBK, while a bare
            // "application/json" falls back to utf-8.
            String jsonString = new String(response.data, contentType != null && contentType.contains("charset=")
                    ? HttpHeaderParser.parseCharset(response.headers) : "utf-8");
            // Cache metadata comes from the response headers, so Volley caches the result by them.
            return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // An unknown charset and malformed JSON both become a ParseError, which goes to the
            // error listener and never to mListener.
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        mListener.onResponse(response);
    }

}
