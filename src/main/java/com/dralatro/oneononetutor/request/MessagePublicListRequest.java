/*
 * Binds a request to MessagePublicListBean as its parse target; URL, method, headers and
 * parameters pass unchanged to ARequest.
 */
package com.dralatro.oneononetutor.request;

import com.dralatro.oneononetutor.bean.MessagePublicListBean;

import java.util.HashMap;

public class MessagePublicListRequest extends ARequest {

	public MessagePublicListRequest(String url, int method,
			HashMap<String, String> heads, HashMap<String, String> params) {
		super(url, method, heads, params);
	}

	@Override
	public Class<?> getAnalyseClass() {
		return MessagePublicListBean.class;
	}

}
