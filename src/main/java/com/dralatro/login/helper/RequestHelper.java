/*
 * Sends the login module's account requests. executeRequest maps a resource id to an HTTP method
 * and a response bean class, then builds a one-off SimpleJsonApi subclass. Its URL comes from
 * ApiHelper.getApi with the same id, and its headers and parameters come from the request object.
 * The SimpleJsonApi is executed at once, and the caller's IRequestCallBack receives the parsed
 * reply. The base methods differ only in HTTP verb, response class and the token passed to getApi.
 */
package com.dralatro.login.helper;

import android.content.Context;

import com.android.volley.Request;
import com.dream.common.request.IRequestCallBack;
import com.dream.common.request.IRequestParams;
import com.dralatro.login.R;
import com.dralatro.login.api.SimpleJsonApi;
import com.dralatro.login.bean.UserPersonalInfo;
import com.dralatro.login.bean.response.BaseResponseBean;
import com.dralatro.login.bean.response.UserInfoResponse;
import com.dralatro.login.bean.response.UserLoginResponseBean;

import java.util.HashMap;


public class RequestHelper {

    public static void executeRequest(Context context, int id, IRequestParams object, IRequestCallBack callBack) {
        // Uses an empty phone number, so getApi appends nothing after the path for ids that
        // normally take a uid.
        executeRequest(context,id, "", object, callBack);
    }


    /**
     * GET is used for SMS requests, existence checks, forget, token checks, login and user info;
     * POST for SMS verification and registration; PUT for reset and modify; DELETE for logout. Ids
     * not listed here, such as PUT_AVATAR, fall through every branch: nothing is sent and callBack
     * is never called.
     */
    public static void executeRequest(Context context,int id,String phoneNumber, IRequestParams object, IRequestCallBack callBack) {

        //注册短信
        if (id == R.id.REGISTER_SMS
                || id == R.id.FIND_PASSWORD_SMS
                || id == R.id.RESET_PASSWORD_SMS) {
            baseGetResponse(context, object, callBack, id,phoneNumber,null);
        }

        //短信验证
        else if (id == R.id.VERIFY_SMS) {
            basePostResponse(context, object, callBack, id, phoneNumber);
        }

        //注册
        else if (id == R.id.REGISTER) {
            basePostResponse(context, object, callBack, id, phoneNumber);
        }

        //是否存在
        else if (id == R.id.EXISTS) {
            baseGetResponse(context, object, callBack, id, phoneNumber, null);
        }

        //登录
        else if (id == R.id.LOGIN) {
            baseGetLoginResponse(context, object, callBack, id, phoneNumber, null);
        }

        //忘记密码
        else if (id == R.id.FORGET) {
            baseGetResponse(context, object, callBack, id, phoneNumber, null);
        }
        //验证token
        else if (id == R.id.TOKEN) {
            // The token comes from the stored UserPersonalInfo rather than the caller, and getApi
            // appends it to the TOKEN path.
            baseGetResponse(context, object, callBack, id, phoneNumber, UserPersonalInfo.newInstance().getToken());
        }

        //设置密码
        else if (id == R.id.RESET) {
            basePutResponse(context, object, callBack, id,phoneNumber);
        }

        //修改密码
        else if (id == R.id.MODIFY) {
            basePutResponse(context, object, callBack, id, phoneNumber);
        }

        //获取用户信息
        else if (id == R.id.GETUSER) {

            // The token is passed on, but getApi's GETUSER branch builds the URL from the phone
            // number only.
            baseGetUserResponse(context,object, callBack, R.id.GETUSER, phoneNumber, UserPersonalInfo.newInstance().getToken());
        }

        //注销登录
        else if(id == R.id.LOGOUT){
            baseDeleteResponse(context,object,callBack,R.id.LOGOUT,phoneNumber,null);
        }

    }

    /**
     * get方法
     *
     * @param object
     * @param callBack
     * @param id
     * @param phoneNumber
     */
    private static void baseGetResponse(Context context, final IRequestParams object, IRequestCallBack callBack, final int id, final String phoneNumber, final String token) {
        // The parameters are final because the anonymous subclass reads them later, when
        // SimpleJsonApi asks for the URL, method, headers and params. The reply is parsed as
        // BaseResponseBean.
        new SimpleJsonApi<BaseResponseBean>(BaseResponseBean.class, callBack) {
            @Override
            protected String getUrl() {
                return ApiHelper.getApi(id, phoneNumber, token);
            }

            @Override
            protected int getMethod() {
                return Request.Method.GET;
            }

            @Override
            protected HashMap getHead() {
                return   object.getHead();
            }

            @Override
            protected HashMap getParams() {
                return object.getParams();
            }
        }.execute(context, context);
    }

    /**
     * 登陆获取
     *
     * @param object
     * @param callBack
     * @param id
     * @param phoneNumber
     * @param token
     */
    private static void baseGetLoginResponse(Context context, final IRequestParams object, IRequestCallBack callBack, final int id, final String phoneNumber, final String token) {
        // Identical to baseGetResponse, except that the reply is parsed as UserLoginResponseBean,
        // which the login caller receives.
        new SimpleJsonApi<UserLoginResponseBean>(UserLoginResponseBean.class, callBack) {
            @Override
            protected String getUrl() {
                return ApiHelper.getApi(id, phoneNumber, token);
            }

            @Override
            protected int getMethod() {
                return Request.Method.GET;
            }

            @Override
            protected HashMap getHead() {
                return   object.getHead();
            }

            @Override
            protected HashMap getParams() {
                return object.getParams();
            }
        }.execute(context, context);
    }

    /**
     * 获取用户信息
     *
     * @param object
     * @param callBack
     * @param id
     * @param phoneNumber
     */
    private static void baseGetUserResponse(Context context, final IRequestParams object, IRequestCallBack callBack, final int id, final String phoneNumber, final String token) {
        // The same GET request, with the reply parsed as UserInfoResponse for the user info
        // caller.
        new SimpleJsonApi<UserInfoResponse>(UserInfoResponse.class, callBack) {
            @Override
            protected String getUrl() {
                return ApiHelper.getApi(id, phoneNumber, token);
            }

            @Override
            protected int getMethod() {
                return Request.Method.GET;
            }

            @Override
            protected HashMap getHead() {
                return   object.getHead();
            }

            @Override
            protected HashMap getParams() {
                return object.getParams();
            }
        }.execute(context, context);
    }

    /**
     * post方法 （短信验证、注册）
     *
     * @param object
     * @param callBack
     * @param id
     * @param phoneNumber
     */
    private static void basePostResponse(Context context, final IRequestParams object, IRequestCallBack callBack, final int id, final String phoneNumber) {
        new SimpleJsonApi<BaseResponseBean>(BaseResponseBean.class, callBack) {
            @Override
            protected String getUrl() {
                // null is passed as the token; the VERIFY_SMS and REGISTER branches of getApi do
                // not read it.
                return ApiHelper.getApi(id, phoneNumber, null);
            }

            @Override
            protected int getMethod() {
                return Request.Method.POST;
            }

            @Override
            protected HashMap getHead() {
                return   object.getHead();
            }

            @Override
            protected HashMap getParams() {
                return object.getParams();
            }
        }.execute(context, context);
    }

    /**
     * put方法 !!!
     * @param object
     * @param callBack
     * @param id
     * @param phoneNumber
     */
    private static void basePutResponse(Context context, final IRequestParams object, IRequestCallBack callBack, final int id, final String phoneNumber) {
        new SimpleJsonApi<BaseResponseBean>(BaseResponseBean.class, callBack) {
            @Override
            protected String getUrl() {
                // Used for RESET and MODIFY. A null token is fine, since neither branch of getApi
                // reads it.
                return ApiHelper.getApi(id, phoneNumber, null);
            }

            @Override
            protected int getMethod() {
                return Request.Method.PUT;
            }

            @Override
            protected HashMap getHead() {
                return  object.getHead();
            }

            @Override
            protected HashMap getParams() {
                return object.getParams();
            }
        }.execute(context, context);
    }


    /**
     * delete方法 ！！！
     * @param object
     * @param callBack
     * @param id
     * @param phoneNumber
     * @param token
     */
    private static void baseDeleteResponse(Context context,final IRequestParams object, IRequestCallBack callBack, final int id, final String phoneNumber, final String token) {
        // Called only for LOGOUT, whose URL takes the uid and no token; the reply is parsed as
        // BaseResponseBean.
        new SimpleJsonApi<BaseResponseBean>(BaseResponseBean.class, callBack) {
            @Override
            protected String getUrl() {
                return ApiHelper.getApi(id, phoneNumber, token);
            }

            @Override
            protected int getMethod() {
                return Request.Method.DELETE;
            }

            @Override
            protected HashMap getHead() {
                return  object.getHead();
            }

            @Override
            protected HashMap getParams() {
                return object.getParams();
            }
        }.execute(context, context);
    }
}
