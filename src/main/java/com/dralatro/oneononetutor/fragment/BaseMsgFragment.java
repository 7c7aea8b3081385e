/*
 * Base for message fragments that adds one helper: telling the server that a message has been
 * read. It builds a RequestHelper for the host activity and attaches a listener that only logs the
 * result. It then starts a request to the address from ServerAddressFactory with the standard
 * headers (client id plus token) and the user id and message id. Nothing is returned to the
 * caller, and nothing on screen changes.
 */
package com.dralatro.oneononetutor.fragment;

import cn.dorvemex.android.fullmark.libserveraddress.ServerAddressFactory;

import com.dralatro.encrypt.PersonalCenterHelper;
import com.dralatro.oneononetutor.helper.LogHelper;
import com.dralatro.oneononetutor.helper.NetHelper;
import com.dralatro.oneononetutor.helper.RequestHelper;

import java.util.HashMap;

public abstract class BaseMsgFragment extends BaseFragment{
    private static final String TAG = "BaseMsgFragment";

    /**
     * Fire-and-forget: callers get no signal of success or failure, and a new RequestHelper is
     * created on each call.
     */
    protected void requestMarkHadRead(String messageId) {
        RequestHelper mRequestHelper = new RequestHelper(getActivity());

        mRequestHelper.setOnRequestStateChangedListener(new RequestHelper.onRequestStateChanged() {
            @Override
            public void startRequest(int requestType) {

            }

            @Override
            public void endRequest(String msg, int requestType, int state, Object object) {
                // Only the three known states are logged; any other state value falls through
                // silently.
                if (state == RequestHelper.MSG_SUCCESS) {
                    //  设置成功，不作处理
                    LogHelper.LOGD(TAG, "requestMarkHadRead=state=success=" + object);
                } else if (state == RequestHelper.MSG_ERROR) {
                    //  处理错误信息
                    LogHelper.LOGD(TAG, "requestMarkHadRead= state == RequestHelper.MSG_ERROR");
                    LogHelper.LOGD(TAG, "error" + "-->" + object);
                } else if (state == RequestHelper.MSG_REQUEST_ERROR) {
                    LogHelper.LOGD(TAG, "requestMarkHadRead= state == RequestHelper.MSG_REQUEST_ERROR");
                    LogHelper.LOGD(TAG, "error" + "-->" + object);
                }
            }

            @Override
            public void cancelRequest(String msg) {
            }
        });

        // The token and user id are read at call time from PersonalCenterHelper, so a logged-out
        // user sends whatever values it holds then.
        HashMap<String, String> mHeader = NetHelper.getNormalHeaders("cn.dorvemex.android.fullMark.Client", PersonalCenterHelper.getToken());
        HashMap<String, String> mParams = NetHelper.getSetHadReadParams(PersonalCenterHelper.getUserid(), messageId);
        // The request type constant is passed back as requestType in the listener callbacks.
        mRequestHelper.startRequest(ServerAddressFactory.getBuilder().getSetMessageHadRead(), mHeader, mParams, RequestHelper.TYPE_SET_MEESSAGE_HAD_READ);
    }

}
