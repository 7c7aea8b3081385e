/*
 * Binds a request to LoginInfoBean as its parse target; URL, method, headers and parameters pass
 * straight to ARequest.
 */
package com.dralatro.oneononetutor.request;

import com.dralatro.oneononetutor.bean.LoginInfoBean;

import java.util.HashMap;

public class LoginRequest extends ARequest {

	public LoginRequest(String url, int method,
			HashMap<String, String> heads, HashMap<String, String> params) {
		super(url, method, heads, params);
	}

	@Override
	public Class<?> getAnalyseClass() {
		return LoginInfoBean.class;
	}

}
