/*
 * PUT request that uploads one image as a multipart form body and parses the reply into a
 * SimpleResponseBean. The constructor builds the whole body once, and its length then feeds the
 * Content-Length header, so getBody and getHeaders return values fixed at construction. Headers
 * are signed from the current user's token and the date, and the callback receives either the
 * parsed reply or the Volley error.
 */
package com.dralatro.login.bean.request;

import adapter.leelibs.utils.LibUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.dream.common.api.JsonRequest;
import com.dream.common.request.IRequestCallBack;
import com.google.gson.Gson;
import com.dralatro.login.bean.SimpleResponseBean;
import com.dralatro.login.bean.UserPersonalInfo;
import com.dralatro.login.helper.AppHelper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class UploadAvatarRequest extends JsonRequest<SimpleResponseBean> {

    private String mFileName;
    /**
     * Byte count of mBody, read by getHeaders for Content-Length.
     */
    private int mDataLength;
    private byte[] mBody;

    private final String NAME = "avatar";
    /**
     * Must match between getBodyContentType and the delimiter lines written by buildBody, or the
     * parts cannot be split.
     */
    private final String BOUNDARY = "----3sfdsDGfDdsf2zr3sDFeEfds32asdfsYmm";
    private final String TWO_HYPHENS = "--";
    private final String END = "\r\n";

    public UploadAvatarRequest(String url, String fileName, byte[]data, final IRequestCallBack<SimpleResponseBean> listener) {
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

        // Set before buildBody runs, because buildBody writes mFileName into the part header.
        mFileName = fileName;
        mBody = buildBody(data);
        mDataLength = mBody.length;
    }

    @Override
    public HashMap<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> params = super.getHeaders();
        HashMap<String, String> headers = new HashMap<>();

        // Same scheme as BaseRequestBean, but seeded with the user token instead of the package:
        // sign = date + MD5(token + date).
        String signStr = UserPersonalInfo.newInstance().getToken();
        String dateStr = AppHelper.getDate();
        signStr = LibUtils.stringToMD5(signStr + dateStr);
        headers.put("sign", dateStr + signStr);
        headers.put("pkg", "cn.dorvemex.android.wenba.debug");
        headers.put("huid", UserPersonalInfo.newInstance().getUid());
        headers.put("Content-Length", "" + mDataLength);

        // Headers from the superclass are merged last and replace any of these keys they also
        // define.
        if (params != null) {
            headers.putAll(params);
        }
        return headers;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        return mBody;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + BOUNDARY;
    }

    /**
     * Writes a single-part body in this order: the opening boundary line, Content-Disposition with
     * the field name and file name, a Content-Type line and a blank line, the raw bytes, then the
     * closing boundary with trailing hyphens. With a 3-byte image, the body is those header lines,
     * the 3 bytes, and the closing line.
     */
    private byte[] buildBody(byte[] data) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeBytes(TWO_HYPHENS + BOUNDARY + END);
            dos.writeBytes("Content-Disposition:form-data;name=" + NAME
                    + ";filename=" + mFileName + END);

            // 上传文件的格式
            String suffix = "png";
            dos.writeBytes("Content-Type:image/" + suffix + END + END);
            dos.write(data, 0, data.length);
            dos.writeBytes(END + TWO_HYPHENS + BOUNDARY + TWO_HYPHENS + END);
            dos.flush();

            return baos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                dos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected Response<SimpleResponseBean> parseNetworkResponse(NetworkResponse response) {
        Response returnResponse = null;
        try {
            String json = getResponseString(response);
            Gson gson = new Gson();
            // The reply is deserialised as is, so a nonzero responseNo still arrives as a success
            // result.
            SimpleResponseBean simpleResponseBean = gson.fromJson(json, SimpleResponseBean.class);
            returnResponse = Response.success(simpleResponseBean, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            returnResponse = Response.error(new VolleyError(e));
        }
        return returnResponse;
    }

}
