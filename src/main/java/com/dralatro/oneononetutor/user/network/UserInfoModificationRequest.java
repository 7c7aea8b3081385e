/*
 * Sends changed profile fields as a signed PUT form request. The constructor keeps the caller's
 * parameter map, or an empty map when given null, and getParams supplies it as the form body.
 * getHeaders adds the same sign, pkg and huid headers as the avatar upload, and
 * parseNetworkResponse turns the JSON reply into SimpleResponseBean for the IRequestCallBack.
 */
package com.dralatro.oneononetutor.user.network;

import adapter.leelibs.utils.LibUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.dream.common.api.JsonRequest;
import com.dream.common.request.IRequestCallBack;
import com.google.gson.Gson;
import com.dralatro.encrypt.PersonalCenterHelper;
import com.dralatro.login.bean.SimpleResponseBean;
import com.dralatro.login.helper.AppHelper;
import com.dralatro.oneononetutor.helper.LogHelper;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 修改用户信息请求Request
 *
 */
public class UserInfoModificationRequest extends JsonRequest<SimpleResponseBean> {

    /**
     * Never null after construction; it is the same map object the caller passed in.
     */
    private HashMap<String, String> mParams;

    public UserInfoModificationRequest(String url, HashMap<String, String> params, final IRequestCallBack<SimpleResponseBean> listener) {
        super(SimpleResponseBean.class, Method.PUT, url, new Response.Listener<SimpleResponseBean>() {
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
        HashMap<String, String> header = super.getHeaders();
        HashMap<String, String> headers = new HashMap<String, String>();
        String token = PersonalCenterHelper.getToken();
        String timeStamp = AppHelper.getDate();
        // Timestamp followed by the digest of token plus that timestamp; both are read once so the
        // two parts agree.
        headers.put("sign", timeStamp + LibUtils.stringToMD5(token + timeStamp));
        headers.put("pkg", "cn.dorvemex.android.fullMark.Client");
        headers.put("huid", PersonalCenterHelper.getUserid());
        // Logs the package value and the full sign header each time headers are built.
        LogHelper.LOGE("UserInfoModificationRequest", "pkg name: cn.dorvemex.android.fullMark.Client");
        LogHelper.LOGE("UserInfoModificationRequest", "sign: " + headers.get("sign"));
        // Parent headers go in last and win on a shared key.
        if (header != null) {
            headers.putAll(header);
        }
        return headers;
    }

    @Override
    protected HashMap<String, String> getParams() throws AuthFailureError {

        // Parent params are merged into mParams and win on duplicate keys. Because mParams is the
        // caller's map, those entries remain in it afterwards.
        Map<String, String> map = super.getParams();
        if (map != null) {
            mParams.putAll(map);
        }

        return mParams;
    }

    @Override
    protected Response<SimpleResponseBean> parseNetworkResponse(NetworkResponse response) {
        //解析HttpResponse
        try {
            // An unsupported charset becomes a Volley error response, and an empty body parses to
            // a null bean.
            String jsonStr = getResponseString(response);
            //jsonStr 转换为 SimpleResponseBean 对象
            Gson gson = new Gson();
            SimpleResponseBean simpleResponseBean = gson.fromJson(jsonStr, SimpleResponseBean.class);
            return Response.success(simpleResponseBean, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new VolleyError(e));
        }
    }
}
