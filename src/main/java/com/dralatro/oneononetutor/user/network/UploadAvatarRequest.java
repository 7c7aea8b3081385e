/*
 * Uploads an avatar image as a multipart/form-data PUT. The constructor builds the whole body once
 * with buildBody and keeps it together with its length. getBody returns those bytes,
 * getBodyContentType announces the same boundary, and getHeaders adds a signed timestamp, the user
 * id and the body length. The JSON reply is parsed into SimpleResponseBean and forwarded to the
 * IRequestCallBack.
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

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class UploadAvatarRequest extends JsonRequest<SimpleResponseBean> {

    private final String NAME = "avatar";
    /**
     * Must match the boundary sent in getBodyContentType, and by the multipart rules it must not
     * occur inside the image bytes, or the part would be split early.
     */
    private final String BOUNDARY = "----3sfdsDGfDdsf2zr3sDFeEfds32asdfsYmm";
    private final String TWO_HYPHENS = "--";
    private final String END = "\r\n";

    private String mFileName = null;

    /**
     * Built once and returned by every getBody call, so repeated sends reuse the same bytes.
     */
    private byte[] mBody = null;
    private int mDataLength = 0;
    public UploadAvatarRequest(String url, String fileName, byte[] data, final IRequestCallBack<SimpleResponseBean> listener) {
        //选用PUT方式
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
        // Must be set before buildBody, which writes mFileName into the Content-Disposition line.
        mFileName = fileName;

        //生成请求体
        mBody = buildBody(data);
        // Length of the complete multipart body, not just the image: for a 1000-byte image it also
        // counts the boundary lines, part headers and CRLFs.
        mDataLength = mBody.length;
    }

    @Override
    public HashMap<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> header = super.getHeaders();
        HashMap<String, String> headers = new HashMap<String, String>();
        String token = PersonalCenterHelper.getToken();
        String timeStamp = AppHelper.getDate();

        // The sign is the timestamp followed by LibUtils.stringToMD5 of token plus that same
        // timestamp, so both parts come from one AppHelper.getDate call.
        headers.put("sign", timeStamp + LibUtils.stringToMD5(token + timeStamp));
        headers.put("pkg", "cn.dorvemex.android.fullMark.Client");
        headers.put("huid", PersonalCenterHelper.getUserid());
        headers.put("Content-Length", "" + mDataLength);
        // Parent headers are added last, so on a shared key they replace the values set above.
        if (header != null) {
            headers.putAll(header);
        }
        return headers;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        return mBody;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;" + "boundary=" + BOUNDARY;
    }

    private byte[] buildBody(byte[] data) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);

        try {
            // Layout: "--" and the boundary, a Content-Disposition line with field name avatar and
            // the file name, Content-Type image/png, a blank line, the raw bytes, then the closing
            // boundary with trailing "--".
            dos.writeBytes(TWO_HYPHENS + BOUNDARY + END);
            dos.writeBytes("Content-Disposition:form-data;" + "name=" + NAME + ";" + "filename=" + mFileName + END);
            // The part is always declared as png, whatever the bytes are.
            String contentType = "png";
            dos.writeBytes("Content-Type:image/" + contentType + END + END);
            dos.write(data, 0, data.length);
            dos.writeBytes(END + TWO_HYPHENS + BOUNDARY + TWO_HYPHENS + END);
            dos.flush();

            return bos.toByteArray();

        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            try {
                dos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Reached only when a write throws; the body is then null.
        return null;
    }

    @Override
    protected Response<SimpleResponseBean> parseNetworkResponse(NetworkResponse response) {
        //解析HttpResponse
        try {

            // An unsupported charset becomes a Volley error response. Gson returns null for an
            // empty body, which is why callers check the bean for null.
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
