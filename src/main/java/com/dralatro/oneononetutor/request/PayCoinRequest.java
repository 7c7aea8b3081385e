/*
 * Binds a request to PayCoinBean as its parse target; URL, method, headers and parameters pass
 * straight to ARequest.
 */
package com.dralatro.oneononetutor.request;

import com.dralatro.oneononetutor.bean.PayCoinBean;

import java.util.HashMap;

public class PayCoinRequest extends ARequest {

	public PayCoinRequest(String url, int method,
			HashMap<String, String> heads, HashMap<String, String> params) {
		super(url, method, heads, params);
	}

	@Override
	public Class<?> getAnalyseClass() {
		return PayCoinBean.class;
	}

}
