/*
 * Takes the URL, HTTP method, headers and parameters and forwards them to ARequest, which builds
 * the JsonRequest and queues it under the caller's tag.
 */
package com.dralatro.oneononetutor.request;

import com.dralatro.oneononetutor.square.contract.QuestionSquareDetailResp;

import java.util.HashMap;

/**
 * Parses a single question response into QuestionSquareDetailResp.
 */
public class QSQuestionDetailRequest  extends ARequest {
    public QSQuestionDetailRequest(String url, int method, HashMap<String, String> heads, HashMap<String, String> params) {
        super(url, method, heads, params);
    }

    @Override
    public Class<?> getAnalyseClass() {
        return QuestionSquareDetailResp.class;
    }
}
