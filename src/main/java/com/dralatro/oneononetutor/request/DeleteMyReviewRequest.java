/*
 * Passes a URL to ARequest and names BaseBean as its analyse class; toString returns a fixed
 * label.
 */
package com.dralatro.oneononetutor.request;

import com.dralatro.oneononetutor.bean.BaseBean;

public class DeleteMyReviewRequest extends ARequest {

	public DeleteMyReviewRequest(String url) {
		super(url);
	}

	@Override
	public Class<?> getAnalyseClass() {
		return BaseBean.class;
	}

	@Override
	public String toString() {
		return "PageRequest test";
	}
}
