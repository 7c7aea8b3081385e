/*
 * Parameterless GET request whose response is parsed as CoinsBean.
 */
package com.dralatro.oneononetutor.request;

import com.dralatro.oneononetutor.bean.CoinsBean;

public class CoinRequest extends ARequest {

	public CoinRequest(String url) {
		super(url);
	}

	@Override
	public Class<?> getAnalyseClass() {
		return CoinsBean.class;
	}

}
