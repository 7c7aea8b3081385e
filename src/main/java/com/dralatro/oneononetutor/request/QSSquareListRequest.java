/*
 * A request whose response is parsed into QuestionListForPublicResp; all constructor arguments
 * pass unchanged to ARequest, which builds and queues it.
 */
package com.dralatro.oneononetutor.request;

import com.dralatro.oneononetutor.square.contract.QuestionListForPublicResp;

import java.util.HashMap;

public class QSSquareListRequest extends ARequest {

    public QSSquareListRequest(String url, int method, HashMap<String, String> heads, HashMap<String, String> params) {
        super(url, method, heads, params);
    }

    @Override
    public Class<?> getAnalyseClass() {
        return QuestionListForPublicResp.class;
    }
}
