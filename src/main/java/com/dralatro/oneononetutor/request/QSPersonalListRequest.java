/*
 * A request whose response is parsed into QuestionListForSelfResp; all constructor arguments pass
 * unchanged to ARequest, which builds and queues it.
 */
package com.dralatro.oneononetutor.request;

import com.dralatro.oneononetutor.square.contract.QuestionListForSelfResp;

import java.util.HashMap;

public class QSPersonalListRequest extends ARequest {

    public QSPersonalListRequest(String url, int method, HashMap<String, String> heads, HashMap<String, String> params) {
        super(url, method, heads, params);
    }

    @Override
    public Class<?> getAnalyseClass() {
        return QuestionListForSelfResp.class;
    }
}
