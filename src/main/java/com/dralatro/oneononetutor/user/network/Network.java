/*
 * Static entry points for the profile network calls. Each builds its URL through ApiHelper for the
 * logged-in user id, wraps it in a Volley request and queues it on the shared RequestManager under
 * one of the tag strings. The two modifyUserInfo variants send form fields through
 * UserInfoModificationRequest, and uploadAvatar sends a multipart UploadAvatarRequest.
 * downloadAvatar fetches an image from a URL the caller supplies.
 */
package com.dralatro.oneononetutor.user.network;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.dream.common.api.RequestManager;
import com.dream.common.request.IRequestCallBack;
import com.dralatro.encrypt.PersonalCenterHelper;
import com.dralatro.justalkstudent.R;
import com.dralatro.login.bean.SimpleResponseBean;
import com.dralatro.login.helper.ApiHelper;
import com.dralatro.oneononetutor.helper.LogHelper;

import java.util.HashMap;

/**
 * Network工具类
 */
public class Network {
    public static final String TAG = "Network";
    /**
     * Tag strings passed as the second argument of executeRequest, one per kind of call.
     */
    public static final String PUT_USER_INFO = "putUserInfo"; // 修改用户信息
    public static final String GET_AVATAR = "getAvatar"; // 下载头像
    public static final String PUT_AVATAR = "putAvatar"; // 上传头像
    public static final String GET_SCHOOLS_BY_KEYWORD = "getSchoolsByKeyword"; // 获取学校列表

    /**
     * Values of SimpleResponseBean's response number that callers compare against: 0 means success
     * and -6 means a signature error.
     */
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_SIGNITURE_ERROR = -6;
    /**
     * 修改个人信息
     */
    public static void modifyUserInfo(Context context, String key, String value, IRequestCallBack<SimpleResponseBean> requestCallback) {
        String url = ApiHelper.getApi(R.id.GETUSER, PersonalCenterHelper.getUserid(), null);
        LogHelper.LOGE(TAG, "url" + url);
        HashMap<String, String> params = new HashMap<>();
        // Single-pair form; the request body then holds only this key.
        params.put(key, value);
        UserInfoModificationRequest request = new UserInfoModificationRequest(url, params, requestCallback);
        RequestManager.getInstance(context).executeRequest(request, PUT_USER_INFO);
    }

    /**
     * @param params 要修改的用户信息键值对
     */
    public static void modifyUserInfo(Context context, HashMap<String, String> params, IRequestCallBack<SimpleResponseBean> requestCallback) {
        String url = ApiHelper.getApi(R.id.GETUSER, PersonalCenterHelper.getUserid(), null);
        // The map goes to the request as is, and the request's getParams later merges its parent's
        // params into this same map object.
        UserInfoModificationRequest request = new UserInfoModificationRequest(url, params, requestCallback);
        RequestManager.getInstance(context).executeRequest(request, PUT_USER_INFO);
    }


    /**
     * 上传头像
     */
    public static void uploadAvatar(Context context, String fileName, byte[] data, IRequestCallBack<SimpleResponseBean> requestCallback) {
        String url = ApiHelper.getApi(R.id.PUT_AVATAR, PersonalCenterHelper.getUserid(), null);
        UploadAvatarRequest uploadRequest = new UploadAvatarRequest(url, fileName, data, requestCallback);
        RequestManager.getInstance(context).executeRequest(uploadRequest, PUT_AVATAR);
    }


    /**
     * 下载头像
     */
    public static void downloadAvatar(Context context,String url,final IRequestCallBack<Bitmap> listener) {
        // A maximum width and height of 0 let Volley decode the image at full size, using
        // ARGB_8888.
        ImageRequest imageRequest = new ImageRequest(url,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        // A null listener is allowed; the bitmap or error is then dropped.
                        if (listener != null) {
                            listener.onSuccess(response);
                        }
                    }
                }, 0, 0,
                Bitmap.Config.ARGB_8888, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    listener.onFailed(error);
                }
            }
        });
        RequestManager.getInstance(context).executeRequest(imageRequest, GET_AVATAR);
    }

}
