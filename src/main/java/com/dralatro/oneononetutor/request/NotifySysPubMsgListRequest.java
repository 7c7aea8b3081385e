/*
 * Parses a system public message list into SysPublicMessageResp, which holds the total and the
 * entries. Raw HashMaps pass to ARequest.
 */
package com.dralatro.oneononetutor.request;

import com.dralatro.oneononetutor.notification.contract.SysPublicMessageResp;

import java.util.HashMap;

public class NotifySysPubMsgListRequest extends ARequest {

    public NotifySysPubMsgListRequest(String url, int method, HashMap heads, HashMap params) {
        super(url, method, heads, params);
    }

    @Override
    public Class<?> getAnalyseClass() {
        return SysPublicMessageResp.class;
    }
}
