/*
 * A request whose response is parsed as QAStatisticBean; URL, method, headers and parameters go
 * unchanged to ARequest.
 */
package com.dralatro.oneononetutor.request;

import com.dralatro.oneononetutor.bean.QAStatisticBean;

import java.util.HashMap;

public class QAStatisticRequest extends ARequest {

    public QAStatisticRequest(String url, int method, HashMap<String, String> heads, HashMap<String, String> params) {
        super(url, method, heads, params);
    }

    @Override
    public Class<?> getAnalyseClass() {
        return QAStatisticBean.class;
    }
}
