/*
 * Logs a user in from a viewless fragment. newInstance packs the user name and password into the
 * arguments, and onCreate reads them and posts one login request with device details. The
 * requestStateChanged callback then turns the response into shared state changes and listener
 * calls. PersonalCenterHelper's login status moves to logining when the request starts, and to
 * loginned or loginFailed when a login or error response is handled. On success the login data is
 * cached and passed to the main activity, the application, analytics and an EventBus event before
 * the caller's listener hears of it.
 */
package com.dralatro.oneononetutor.fragment.noview;

import android.os.Build;
import android.os.Bundle;

import cn.dorvemex.android.fullmark.libserveraddress.ServerAddressFactory;

import com.dralatro.encrypt.PersonalCenterHelper;
import com.dralatro.libcommon.Constant;
import com.dralatro.libcommon.Utils;
import com.dralatro.oneononetutor.MainApplication;
import com.dralatro.oneononetutor.bean.LoginInfoBean;
import com.dralatro.oneononetutor.event.LoginSuccessEvent;
import com.dralatro.oneononetutor.helper.LogHelper;
import com.dralatro.oneononetutor.helper.NetHelper;
import com.dralatro.oneononetutor.helper.RequestHelper;
import com.dralatro.oneononetutor.util.CacheUtils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import net.sourceforge.simcpux.MD5;

public class InvokeLoginFragment extends NoViewFragment {
    private static final String TAG = "InvokeLoginFragment";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_PASSWORD = "password";
    private RequestHelper mRequestHelper;
    private OnLoginStateChangeListener onLoginStateChangeListener;
    /**
     * 用户名
     */
    private String userName;
    /**
     * 密码
     */
    private String password;

    public static InvokeLoginFragment newInstance(String userName, String password) {
        InvokeLoginFragment fragment = new InvokeLoginFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_USERNAME, userName);
        bundle.putString(KEY_PASSWORD, password);
        fragment.setArguments(bundle);
        return fragment;
    }

    RequestHelper.onRequestStateChanged requestStateChanged = new RequestHelper.onRequestStateChanged() {

        @Override
        public void startRequest(int id) {
            switch (id) {
                // login request
                case RequestHelper.TYPE_LOGIN:
                    if (onLoginStateChangeListener != null) {
                        onLoginStateChangeListener.startLogin();
                    }
                    // The status is global, so any reader of PersonalCenterHelper sees logining
                    // until endRequest sets an end state.
                    PersonalCenterHelper.setLoginStatus(PersonalCenterHelper.LoginStatus.logining);
                    break;
            }
        }

        @Override
        public void endRequest(String respnse, int id, int msgwhat, Object data) {
            // Without data, or once detached from the activity, the login only ends as failed; the
            // listener belongs to the screen that started it, so it hears of it only while attached.
            if (data == null || getActivity() == null) {
                // Even when detached, the global status is moved off logining to loginFailed; in
                // that case the fragment is not removed and no listener is called.
                if (id == RequestHelper.TYPE_LOGIN) {
                    PersonalCenterHelper.setLoginStatus(PersonalCenterHelper.LoginStatus.loginFailed);
                    if (getActivity() != null) {
                        if (onLoginStateChangeListener != null) {
                            // data may be null here, so loginFail implementations must accept a
                            // null argument.
                            onLoginStateChangeListener.loginFail(data);
                        }
                        removeSelf();
                    }
                }
                return;
            }
            switch (id) {

                case RequestHelper.TYPE_LOGIN:
                    // success
                    if (msgwhat == RequestHelper.MSG_SUCCESS) {
                        LogHelper.LOGD(TAG, "" + data);
                        // A success payload that is not a LoginInfoBean leaves the status at
                        // logining and calls no listener, though the fragment is still removed.
                        if (data instanceof LoginInfoBean) {
                            LoginInfoBean logInfo = (LoginInfoBean) data;
                            loginEndSuccessDeal(logInfo);
                        }
                    }
                    // Both error kinds go through requestLoginError, so a listener can tell a
                    // server error from a request error only by the data it receives.
                    if (msgwhat == RequestHelper.MSG_ERROR) {
                        LogHelper.LOGD(TAG, "login= state == RequestHelper.MSG_ERROR");
                        LogHelper.LOGD(TAG, "error-->" + data);
                        requestLoginError(data);
                    }

                    if (msgwhat == RequestHelper.MSG_REQUEST_ERROR) {
                        LogHelper.LOGD(TAG, "login= state == RequestHelper.MSG_REQUEST_ERROR");
                        LogHelper.LOGD(TAG, "error-->" + data);
                        requestLoginError(data);
                    }
                    removeSelf();
                    break;
            }
        }

        @Override
        public void cancelRequest(String respnse) {
        }
    };

    /**
     * Marks the login failed globally, records a failed-login analytics event, then tells the
     * listener; because the status is set first, the listener already sees loginFailed.
     */
    private void requestLoginError(Object data) {
        PersonalCenterHelper.setLoginStatus(PersonalCenterHelper.LoginStatus.loginFailed);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("loginResult", "登录失败");
        MobclickAgent.onEvent(getActivity(), "login", map);
        if (onLoginStateChangeListener != null) {
            onLoginStateChangeListener.loginFail(data);
        }
    }

    private void loginEndSuccessDeal(LoginInfoBean loginInfoBean) {
        // The status becomes loginned first, so every step below, and any code those steps
        // trigger, already sees the user as logged in.
        PersonalCenterHelper.setLoginStatus(PersonalCenterHelper.LoginStatus.loginned);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("loginResult", "登录成功");
        PersonalCenterHelper.setHeadImgPath(null);
        // The user id and sign key are saved through CacheUtils before the in-memory user info is
        // cached and updated.
        CacheUtils.saveLoginInfo(getActivity(), loginInfoBean.getUser_id(), loginInfoBean.getSign_key());
        PersonalCenterHelper.cacheUserInfo(loginInfoBean);
        PersonalCenterHelper.setHeadImgPath(null);
        PersonalCenterHelper.update(loginInfoBean);
        PersonalCenterHelper.setLibCommentAccount();
        // The main activity may not exist yet, so it is called only when present.
        if (MainApplication.getmMainActivity() != null) {
            MainApplication.getmMainActivity().loginEndSuccessDeal();
        }
        MainApplication.loginCyvabex();
        MobclickAgent.onEvent(getActivity(), "login", map);
        // Both the EventBus post and the direct listener call come after all caching, so receivers
        // can read the new user data.
        EventBus.getDefault().post(new LoginSuccessEvent());
        if (onLoginStateChangeListener != null) {
            onLoginStateChangeListener.loginSuccess(loginInfoBean);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be read before doLogin, or the login parameters would carry null
        // credentials.
        processArguments();
        doLogin();
    }

    private void processArguments() {
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            if (bundle.containsKey(KEY_USERNAME)) {
                userName = bundle.getString(KEY_USERNAME);
            }
            if (bundle.containsKey(KEY_PASSWORD)) {
                password = bundle.getString(KEY_PASSWORD);
            }
        }
    }

    private void doLogin() {
        initRequestHelper();

        // The header slot that holds the saved token in the statistic request gets an MD5 digest
        // of the client name here instead.
        HashMap<String, String> headers = NetHelper.getNormalHeaders("cn.dorvemex.android.fullMark.Client", MD5.getMessageDigest("cn.dorvemex.android.fullMark.Client".getBytes()));
        // device type: "0" for tablet, "1" for phone
        HashMap<String, String> params = NetHelper
                .getLoginParams(userName, password, String.valueOf(3702),
                        Utils.isTablet(getActivity()) ? "0"
                                : "1", Build.MODEL, Utils.getMachineMode(getActivity()),
                        Utils.loadMac(getActivity()),
                        Constant.Width + "*" + Constant.Height);
        // The params built above end with the screen size joined by "*": for example, width 720
        // and height 1280 give "720*1280". The request is tagged TYPE_LOGIN so that both callbacks
        // route it.
        mRequestHelper
                .startRequest(ServerAddressFactory.getBuilder().getLogin(),
                        headers, params, RequestHelper.TYPE_LOGIN);
    }

    /**
     * One helper per fragment, created with the activity, which is attached by the time onCreate
     * calls this.
     */
    private void initRequestHelper() {
        if (mRequestHelper == null) {
            mRequestHelper = new RequestHelper(getActivity());
            mRequestHelper.setOnRequestStateChangedListener(requestStateChanged);
        }
    }

    /**
     * Set this before the fragment is created to hear startLogin, since onCreate starts the login
     * right away; without a listener, the global status and caches still change.
     */
    public void setOnLoginStateChangeListener(OnLoginStateChangeListener onLoginStateChangeListener) {
        this.onLoginStateChangeListener = onLoginStateChangeListener;
    }

    /**
     * loginSuccess is called only after all global caching is done, and loginFail may receive null
     * data.
     */
    public interface OnLoginStateChangeListener {
        void startLogin();

        void loginSuccess(LoginInfoBean data);

        void loginFail(Object data);
    }
}
