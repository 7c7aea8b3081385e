package com.dralatro.oneononetutor.fragment.noview;

import android.os.Bundle;

import cn.dorvemex.android.fullmark.libserveraddress.ServerAddressFactory;

import com.dralatro.encrypt.PersonalCenterHelper;
import com.dralatro.oneononetutor.bean.MessageTotalBean;
import com.dralatro.oneononetutor.event.UpdateMessageTipNumEvent;
import com.dralatro.oneononetutor.helper.LogHelper;
import com.dralatro.oneononetutor.helper.NetHelper;
import com.dralatro.oneononetutor.helper.RequestHelper;
import com.dralatro.oneononetutor.util.PersonalCacheUtil;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * Headless fragment that sends one message-total request as soon as it is created and removes
 * itself once that request ends, whatever the outcome.
 */
public class GetMessageTotalFragment extends NoViewFragment {
    private static final String TAG = "GetMessageTotalFragment";
    private static final String KEY_USER_ID = "userId";
    private RequestHelper mRequestHelper;
    private OnRequestStateChangeListener onRequestStateChangeListener;
    /**
     * 用户ID
     */
    private String userId;

    /**
     * The user id goes into the arguments bundle, so it comes back if the fragment is recreated. A
     * null id is stored as given.
     */
    public static GetMessageTotalFragment newInstance(String userId) {
        GetMessageTotalFragment fragment = new GetMessageTotalFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_USER_ID, userId);
        fragment.setArguments(bundle);
        return fragment;
    }

    RequestHelper.onRequestStateChanged requestStateChanged = new RequestHelper.onRequestStateChanged() {

        @Override
        public void startRequest(int id) {
            // Only request id 279 is reported; callbacks for any other id are ignored.
            switch (id) {
                // message total request
                case RequestHelper.TYPE_GET_MEESSAGE_TOTAL:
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

                case RequestHelper.TYPE_GET_MEESSAGE_TOTAL:
                    // success
                    if (msgwhat == RequestHelper.MSG_SUCCESS) {
                        LogHelper.LOGD(TAG, "" + data);
                        // A success whose data is not a MessageTotalBean reaches neither onSuccess
                        // nor onFail. The fragment is still removed.
                        if (data instanceof MessageTotalBean) {
                            MessageTotalBean info = (MessageTotalBean) data;
                            successDeal(info);
                        }
                    }
                    if (msgwhat == RequestHelper.MSG_ERROR) {
                        LogHelper.LOGD(TAG, "GetMessageTotal= state == RequestHelper.MSG_ERROR");
                        LogHelper.LOGD(TAG, "error-->" + data);
                        requestLoginError(data);
                    }

                    if (msgwhat == RequestHelper.MSG_REQUEST_ERROR) {
                        LogHelper.LOGD(TAG, "GetMessageTotal= state == RequestHelper.MSG_REQUEST_ERROR");
                        LogHelper.LOGD(TAG, "error-->" + data);
                        requestLoginError(data);
                    }
                    // Runs for every outcome of request 279, including unlisted msgwhat values, so
                    // each instance serves exactly one request.
                    removeSelf();
                    break;
            }
        }

        @Override
        public void cancelRequest(String respnse) {
        }
    };

    private void requestLoginError(Object data) {
        if (onRequestStateChangeListener != null) {
            onRequestStateChangeListener.onFail(data);
        }
    }

    /**
     * Both counts are cached under PersonalCenterHelper.getUserid(), not under the userId
     * argument. The update event carries no counts, so it is posted only after both saves.
     */
    private void successDeal(MessageTotalBean info) {
        PersonalCacheUtil.saveQAUnreadMessageTotal(getActivity(), PersonalCenterHelper.getUserid(),
                info.getQAUnreadMessageTotal());
        PersonalCacheUtil.saveSysUnReadMessageTotal(getActivity(), PersonalCenterHelper.getUserid(),
                info.getSysUnReadMessageTotal());
        EventBus.getDefault().post(new UpdateMessageTipNumEvent());
        if (onRequestStateChangeListener != null) {
            onRequestStateChangeListener.onSuccess(info);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        processArguments();
        // The request starts here, so a listener set after the fragment has been created misses
        // the onStart callback.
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
        HashMap<String, String> headers = NetHelper.getNormalHeaders("cn.dorvemex.android.fullMark.Client", PersonalCenterHelper.getToken());
        mRequestHelper
                .startRequest(ServerAddressFactory.getBuilder().getMessageTotal(userId),
                        headers, null, RequestHelper.TYPE_GET_MEESSAGE_TOTAL);
    }

    private void initRequestHelper() {
        // Creates the helper lazily, once per fragment. It needs getActivity(), which is available
        // from onCreate on.
        if (mRequestHelper == null) {
            mRequestHelper = new RequestHelper(getActivity());
            mRequestHelper.setOnRequestStateChangedListener(requestStateChanged);
        }
    }

    public void setOnRequestStateChangeListener(OnRequestStateChangeListener onRequestStateChangeListener) {
        this.onRequestStateChangeListener = onRequestStateChangeListener;
    }

    public interface OnRequestStateChangeListener {
        void onStart();

        void onSuccess(MessageTotalBean messageTotalBean);

        void onFail(Object data);
    }
}
