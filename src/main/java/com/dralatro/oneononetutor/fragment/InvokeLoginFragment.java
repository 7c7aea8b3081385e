/*
 * Sends a login request as soon as the fragment is created and reports the outcome to a listener,
 * then removes itself from its activity. It never overrides onCreateView, so it shows nothing.
 * newInstance stores the username and password in the arguments bundle. onCreate reads them back
 * in processArguments and calls doLogin, which builds a RequestHelper wired to requestStateChanged
 * and starts request type 258. The callback turns the start of that request into startLogin. State
 * 597 with a LoginInfoBean becomes loginSuccess, and states 598 and 600 become loginFail.
 */
package com.dralatro.oneononetutor.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import cn.dorvemex.android.fullmark.libserveraddress.ServerAddressFactory;

import com.dralatro.common.Utils;
import com.dralatro.libcommon.Constant;
import com.dralatro.oneononetutor.bean.LoginInfoBean;
import com.dralatro.oneononetutor.helper.LogHelper;
import com.dralatro.oneononetutor.helper.NetHelper;
import com.dralatro.oneononetutor.helper.RequestHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import net.sourceforge.simcpux.MD5;

/**
 * 悄悄地登录应当放在Fragment中请求。
 */
public class InvokeLoginFragment extends Fragment {
    private static final String TAG = "InvokeLoginFragment";
    /**
     * Bundle keys written by newInstance and read by processArguments, so both must use the same
     * names.
     */
    private static final String KEY_USERNAME = "username",
            KEY_PASSWORD = "password";
    /**
     * Created lazily by initRequestHelper, so a second doLogin reuses the same helper and
     * listener.
     */
    private RequestHelper mRequestHelper;
    /**
     * A plain field that is not saved in the bundle, so a fragment recreated by the framework has
     * no listener until it is set again.
     */
    private OnLoginStateChangeListener onLoginStateChangeListener;
    private String userName;

    private String password;

    /**
     * Putting the credentials in the arguments lets the framework restore them if it recreates the
     * fragment; null values are stored as is.
     */
    public static InvokeLoginFragment newInstance(String username, String password) {
        InvokeLoginFragment fragment = new InvokeLoginFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_USERNAME, username);
        bundle.putString(KEY_PASSWORD, password);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Uses commitAllowingStateLoss so removal does not throw after the activity has saved its
     * state; does nothing when already detached.
     */
    private void removeSelf() {
        if (getActivity() != null) {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.remove(this);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Records a "login" analytics event with loginResult set to 登录失败, then passes the raw error
     * object to the listener.
     */
    private void requestLoginError(Object object) {
        HashMap<String, String> loginMap = new HashMap<>();
        loginMap.put("loginResult", "登录失败");
        MobclickAgent.onEvent(getActivity(), "login", loginMap);
        if (onLoginStateChangeListener != null) {
            onLoginStateChangeListener.loginFail(object);
        }
    }


    private void loginEndSuccessDeal(LoginInfoBean logInfo) {
        if (onLoginStateChangeListener != null) {
            onLoginStateChangeListener.loginSuccess(logInfo);
        }
    }

    /**
     * 登录请求回调
     */

    RequestHelper.onRequestStateChanged requestStateChanged = new RequestHelper.onRequestStateChanged() {

        // Only type 258, the request sent by doLogin, raises startLogin.
        @Override
        public void startRequest(int type) {
            if (type == 258) {
                if (onLoginStateChangeListener != null) {
                    onLoginStateChangeListener.startLogin();
                }
            }
        }

        // If state is 597 but the object is not a LoginInfoBean, or the state is any other value,
        // no listener method runs, yet the fragment is still removed.
        @SuppressWarnings("SwitchStatementWithoutDefaultBranch")
        @Override
        public void endRequest(String path, int type, int state, Object object) {
            // Returns whenever the activity is gone, whatever the result.
            if (getActivity() == null) return;
            switch (type) {
                case 258:
                    if (state == 597) {
                        LogHelper.LOGD(TAG, object + "");
                        if (object instanceof LoginInfoBean) {
                            LoginInfoBean logInfo = (LoginInfoBean) object;
                            loginEndSuccessDeal(logInfo);
                        }
                    }
                    if (state == 598) {
                        LogHelper.LOGD(TAG, "login= state == RequestHelper.MSG_ERROR");
                        LogHelper.LOGD(TAG, "error-->" + object);
                        requestLoginError(object);
                    }
                    if (state == 600) {
                        LogHelper.LOGD(TAG, "login= state == RequestHelper.MSG_REQUEST_ERROR");
                        LogHelper.LOGD(TAG, "error-->" + object);
                        requestLoginError(object);
                    }
                    // Runs after the callbacks for every type-258 result, so each finished login
                    // detaches the fragment.
                    removeSelf();
                    break;
            }

        }

        // Cancellation fires no callback and does not remove the fragment.
        @Override
        public void cancelRequest(String path) {

        }
    };

    /**
     * The login runs from onCreate, so each creation sends a new request, including a recreation
     * by the framework.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        processArguments();
        doLogin();
    }

    /**
     * A missing key leaves that field null, and the null is then passed on to getLoginParams.
     */
    private void processArguments() {
        if (getArguments() != null) {
            Bundle args = getArguments();
            if (args.containsKey(KEY_USERNAME)) {
                this.userName = args.getString(KEY_USERNAME);
            }
            if (args.containsKey(KEY_PASSWORD)) {
                this.password = args.getString(KEY_PASSWORD);
            }
        }
    }

    private void doLogin() {
        initRequestHelper();
        // Headers carry a fixed client id string together with the MD5 digest of that same string.
        HashMap<String, String> headers = NetHelper.getNormalHeaders("cn.dorvemex.android.fullMark.Client",
                MD5.getMessageDigest("cn.dorvemex.android.fullMark.Client".getBytes()));
        // Device type is "0" on a tablet and "1" otherwise; screen size is joined as width*height,
        // e.g. 1080 and 1920 give "1080*1920".
        HashMap<String, String> params = NetHelper.getLoginParams(
                userName,
                password,
                String.valueOf(3677),
                Utils.isTablet(getActivity()) ? "0" : "1",
                Build.MODEL,
                Utils.getMachineMode(getActivity()),
                Utils.loadMac(getActivity()),
                Constant.Width + "*" + Constant.Height);
        // Type 258 is the value that startRequest and endRequest match on.
        mRequestHelper.startRequest(ServerAddressFactory.getBuilder().getLogin(), headers, params, 258);
    }

    /**
     * Takes getActivity() as the context, so it must run while attached, which onCreate
     * guarantees.
     */
    private void initRequestHelper() {
        if (mRequestHelper == null) {
            mRequestHelper = new RequestHelper(getActivity());
            mRequestHelper.setOnRequestStateChangedListener(requestStateChanged);
        }
    }

    /**
     * Any callback fired while this is null is dropped, so it should be set before the fragment is
     * added.
     */
    public void setOnLoginStateChangeListener(OnLoginStateChangeListener onLoginStateChangeListener) {
        this.onLoginStateChangeListener = onLoginStateChangeListener;
    }

    public interface OnLoginStateChangeListener {
        void startLogin();

        void loginSuccess(LoginInfoBean logInfo);

        void loginFail(Object error);
    }


}
