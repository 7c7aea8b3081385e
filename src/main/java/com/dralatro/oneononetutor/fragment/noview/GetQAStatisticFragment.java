/*
 * Runs one question-answer statistic request for a single user from a fragment that has no view,
 * and passes the outcome to a listener set by the caller. The user id travels from newInstance in
 * the argument bundle. onCreate reads it back and sends the request at once, and the RequestHelper
 * reports back through the requestStateChanged callback. When a response for this request type
 * arrives with data while the fragment is attached, the fragment removes itself, so each instance
 * serves one request.
 */
package com.dralatro.oneononetutor.fragment.noview;

import android.os.Bundle;

import cn.dorvemex.android.fullmark.libserveraddress.ServerAddressFactory;

import com.dralatro.encrypt.PersonalCenterHelper;
import com.dralatro.oneononetutor.bean.QAStatisticBean;
import com.dralatro.oneononetutor.helper.LogHelper;
import com.dralatro.oneononetutor.helper.NetHelper;
import com.dralatro.oneononetutor.helper.RequestHelper;

import java.util.HashMap;

public class GetQAStatisticFragment extends NoViewFragment {
    private static final String TAG = "GetQAStatisticFragment";
    private static final String KEY_USER_ID = "userId";
    private RequestHelper mRequestHelper;
    private OnRequestStateChangeListener onRequestStateChangeListener;
    /**
     * 用户ID
     */
    private String userId;

    /**
     * Keeping the id in the arguments instead of a field lets onCreate read it back, including
     * when Android recreates the fragment from saved state.
     */
    public static GetQAStatisticFragment newInstance(String userId) {
        GetQAStatisticFragment fragment = new GetQAStatisticFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_USER_ID, userId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Routes helper callbacks by request id; only TYPE_GET_QA_STATISIC is handled, and any other
     * id is ignored.
     */
    RequestHelper.onRequestStateChanged requestStateChanged = new RequestHelper.onRequestStateChanged() {

        @Override
        public void startRequest(int id) {
            switch (id) {
                // QA statistic request
                case RequestHelper.TYPE_GET_QA_STATISIC:
                    if (onRequestStateChangeListener != null) {
                        onRequestStateChangeListener.onStart();
                    }
                    break;
            }
        }

        @Override
        public void endRequest(String respnse, int id, int msgwhat, Object data) {
            // Without data, or once detached from the activity, there is nothing to handle.
            if (data == null || getActivity() == null) {
                return;
            }
            switch (id) {

                case RequestHelper.TYPE_GET_QA_STATISIC:
                    // success
                    if (msgwhat == RequestHelper.MSG_SUCCESS) {
                        LogHelper.LOGD(TAG, "" + data);
                        // Success data of any other type is only logged: no listener callback
                        // follows, yet the fragment is still removed below.
                        if (data instanceof QAStatisticBean) {
                            QAStatisticBean info = (QAStatisticBean) data;
                            successDeal(info);
                        }
                    }
                    // MSG_ERROR and MSG_REQUEST_ERROR both end in onFail with the same data; any
                    // other msgwhat value reaches no listener at all.
                    if (msgwhat == RequestHelper.MSG_ERROR) {
                        LogHelper.LOGD(TAG, "QAStatistic= state == RequestHelper.MSG_ERROR");
                        LogHelper.LOGD(TAG, "error-->" + data);
                        requestLoginError(data);
                    }

                    if (msgwhat == RequestHelper.MSG_REQUEST_ERROR) {
                        LogHelper.LOGD(TAG, "QAStatistic= state == RequestHelper.MSG_REQUEST_ERROR");
                        LogHelper.LOGD(TAG, "error-->" + data);
                        requestLoginError(data);
                    }
                    // Removal runs for every msgwhat of this request type, so the listener gets at
                    // most one result per fragment.
                    removeSelf();
                    break;
            }
        }

        @Override
        public void cancelRequest(String respnse) {
        }
    };

    /**
     * Despite its name, this only forwards a failure of the statistic request to onFail; no shared
     * state changes.
     */
    private void requestLoginError(Object data) {
        if (onRequestStateChangeListener != null) {
            onRequestStateChangeListener.onFail(data);
        }
    }

    private void successDeal(QAStatisticBean info) {
        if (onRequestStateChangeListener != null) {
            onRequestStateChangeListener.onSuccess(info);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be read before doRequest, or userId would still be null when the address
        // is built.
        processArguments();
        doRequest();
    }

    private void processArguments() {
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            if (bundle.containsKey(KEY_USER_ID)) {
                userId = bundle.getString(KEY_USER_ID);
            }
        }
    }

    private void doRequest() {
        initRequestHelper();
        // The headers carry the saved token from PersonalCenterHelper alongside the fixed client
        // name.
        HashMap<String, String> headers = NetHelper.getNormalHeaders("cn.dorvemex.android.fullMark.Client", PersonalCenterHelper.getToken());
        mRequestHelper
                .startRequest(ServerAddressFactory.getBuilder().getQAStatistic(
                        userId), headers, null, RequestHelper.TYPE_GET_QA_STATISIC);
    }

    /**
     * Creates the helper once per fragment and wires in the callback; it needs getActivity(),
     * which is already available in onCreate.
     */
    private void initRequestHelper() {
        if (mRequestHelper == null) {
            mRequestHelper = new RequestHelper(getActivity());
            mRequestHelper.setOnRequestStateChangedListener(requestStateChanged);
        }
    }

    /**
     * Set this before the fragment is created, since onCreate sends the request right away; with a
     * null listener every callback is simply dropped.
     */
    public void setOnRequestStateChangeListener(OnRequestStateChangeListener onRequestStateChangeListener) {
        this.onRequestStateChangeListener = onRequestStateChangeListener;
    }

    public interface OnRequestStateChangeListener {
        void onStart();

        void onSuccess(QAStatisticBean qaStatisticBean);

        void onFail(Object data);
    }
}
