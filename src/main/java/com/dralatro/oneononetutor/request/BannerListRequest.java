/*
 * Binds a request to BannerListBean as its parse target; URL, method, headers and parameters pass
 * straight to ARequest.
 */
package com.dralatro.oneononetutor.request;

import com.dralatro.oneononetutor.bean.BannerListBean;

import java.util.HashMap;

public class BannerListRequest extends ARequest{

	public BannerListRequest(String url, int method,
			HashMap<String, String> heads, HashMap<String, String> params) {
		super(url, method, heads, params);
	}

	@Override
	public Class<?> getAnalyseClass() {
		return BannerListBean.class;
	}

}
