/*
 * Binds a request to HelpListBean as its parse target; URL, method, headers and parameters pass
 * straight to ARequest.
 */
package com.dralatro.oneononetutor.request;

import com.dralatro.oneononetutor.bean.HelpListBean;

import java.util.HashMap;

public class HelpListRequest extends ARequest{

	public HelpListRequest(String url, int method,
			HashMap<String, String> heads, HashMap<String, String> params) {
		super(url, method, heads, params);
	}

	@Override
	public Class<?> getAnalyseClass() {
		return HelpListBean.class;
	}

}
