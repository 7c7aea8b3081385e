/*
 * Binds a request to MessageListBean as its parse target; URL, method, headers and parameters pass
 * straight to ARequest.
 */
package com.dralatro.oneononetutor.request;

import com.dralatro.oneononetutor.bean.MessageListBean;

import java.util.HashMap;

public class MessageListRequest extends ARequest {

	public MessageListRequest(String url, int method,
			HashMap<String, String> heads, HashMap<String, String> params) {
		super(url, method, heads, params);
	}

	@Override
	public Class<?> getAnalyseClass() {
		return MessageListBean.class;
	}

}
