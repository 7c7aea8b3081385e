/*
 * A request whose response is parsed into the generic BaseBean rather than a dedicated type. The
 * caller supplies URL, method, headers and parameters.
 */
package com.dralatro.oneononetutor.request;

import com.dralatro.oneononetutor.bean.BaseBean;

import java.util.HashMap;

public class LogoutRequest extends ARequest {

        public LogoutRequest(String url, int method,
                             HashMap<String, String> heads, HashMap<String, String> params) {
            super(url, method, heads, params);
        }

        @Override
        public Class<?> getAnalyseClass() {
            return BaseBean.class;
        }

}
