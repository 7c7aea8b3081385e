/*
 * Like LogoutRequest, its response is parsed only as a BaseBean, so callers read only base fields
 * such as the message and response number.
 */
package com.dralatro.oneononetutor.request;

import com.dralatro.oneononetutor.bean.BaseBean;

import java.util.HashMap;

public class SetMessageHadReadListRequest extends ARequest {

    public SetMessageHadReadListRequest(String url, int method,
                                        HashMap<String, String> heads, HashMap<String, String> params) {
        super(url, method, heads, params);
    }

    @Override
    public Class<?> getAnalyseClass() {
        return BaseBean.class;
    }

}
