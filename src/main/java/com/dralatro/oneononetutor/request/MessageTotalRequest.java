/*
 * Binds a request to MessageTotalBean as its parse target; URL, method, headers and parameters
 * pass straight to ARequest.
 */
package com.dralatro.oneononetutor.request;

import com.dralatro.oneononetutor.bean.MessageTotalBean;

import java.util.HashMap;

public class MessageTotalRequest extends ARequest {

	public MessageTotalRequest(String url, int method,
			HashMap<String, String> heads, HashMap<String, String> params) {
		super(url, method, heads, params);
	}

	@Override
	public Class<?> getAnalyseClass() {
		return MessageTotalBean.class;
	}

}
