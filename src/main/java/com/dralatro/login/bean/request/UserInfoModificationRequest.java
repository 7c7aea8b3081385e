/*
 * PUT request that sends a map of user-info fields as form parameters and parses the reply into a
 * SimpleResponseBean. Headers carry a sign built from the user token and date, the app package and
 * the user id. Results reach the caller through the IRequestCallBack.
 */
package com.dralatro.login.bean.request;

import adapter.leelibs.utils.LibUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.dream.common.api.JsonRequest;
import com.dream.common.request.IRequestCallBack;
import com.google.gson.Gson;
import com.dralatro.login.bean.SimpleResponseBean;
import com.dralatro.login.bean.UserPersonalInfo;
import com.dralatro.login.helper.AppHelper;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class UserInfoModificationRequest extends JsonRequest<SimpleResponseBean> {

    /**
     * Holds the caller's map itself when one is given, not a copy, so entries merged in getParams
     * also appear in that map. A null argument becomes an empty map.
     */
    private HashMap<String, String> mParams;

    public UserInfoModificationRequest(String url, HashMap<String, String> params, final IRequestCallBack<SimpleResponseBean> listener) {
        super(SimpleResponseBean.class, Request.Method.PUT, url, new Response.Listener<SimpleResponseBean>() {
            @Override
            public void onResponse(SimpleResponseBean result) {
                if (listener != null) {
                    listener.onSuccess(result);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (listener != null) {
                    listener.onFailed(volleyError);
                }
            }
        });
        if (params != null) {
            mParams = params;
        } else {
            mParams = new HashMap<>();
        }
    }

    @Override
    public HashMap<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> params = super.getHeaders();
        HashMap<String, String> headers = new HashMap<>();

        // sign = date + MD5(token + date), recomputed on every header request, so each send
        // carries the current date.
        String signStr = UserPersonalInfo.newInstance().getToken();
        String dateStr = AppHelper.getDate();
        signStr = LibUtils.stringToMD5(signStr + dateStr);
        headers.put("sign", dateStr + signStr);
        headers.put("pkg", "cn.dorvemex.android.wenba.debug");
        headers.put("huid", UserPersonalInfo.newInstance().getUid());
        // Superclass headers are added last and win on any shared key.
        if (params != null) {
            headers.putAll(params);
        }
        return headers;
    }

    @Override
    protected HashMap<String, String> getParams() throws AuthFailureError {
        // Superclass parameters overwrite caller entries with the same key. Because the merge
        // writes into mParams, those entries persist across repeated calls.
        Map<String, String> params = super.getParams();
        if (params != null) {
            mParams.putAll(params);
        }
        return mParams;
    }

    @Override
    protected Response<SimpleResponseBean> parseNetworkResponse(NetworkResponse response) {
        Response returnResponse = null;
        try {
            String json = getResponseString(response);
            Gson gson = new Gson();
            // Parsed without inspecting responseNo, so a server-side failure code still reaches
            // onSuccess.
            SimpleResponseBean simpleResponseBean = gson.fromJson(json, SimpleResponseBean.class);
            returnResponse = Response.success(simpleResponseBean, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            returnResponse = Response.error(new VolleyError(e));
        }
        return returnResponse;
    }


}
