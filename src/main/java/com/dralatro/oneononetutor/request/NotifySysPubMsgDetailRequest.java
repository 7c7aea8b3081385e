/*
 * Parses one system public message into SysPublicMessage. Headers and parameters arrive as raw
 * HashMaps and pass unchanged to ARequest.
 */
package com.dralatro.oneononetutor.request;

import com.dralatro.oneononetutor.notification.contract.SysPublicMessage;

import java.util.HashMap;

public class NotifySysPubMsgDetailRequest extends ARequest {

    public NotifySysPubMsgDetailRequest(String url, int method, HashMap heads, HashMap params) {
        super(url, method, heads, params);
    }

    @Override
    public Class<?> getAnalyseClass() {
        return SysPublicMessage.class;
    }
}
