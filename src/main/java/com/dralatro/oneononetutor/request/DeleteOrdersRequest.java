/*
 * Passes a URL to ARequest and names DeleteOrdersBean as its analyse class; toString returns a
 * fixed label.
 */
package com.dralatro.oneononetutor.request;

import com.dralatro.oneononetutor.bean.DeleteOrdersBean;

public class DeleteOrdersRequest extends ARequest {

	public DeleteOrdersRequest(String url) {
		super(url);
	}

	@Override
	public Class<?> getAnalyseClass() {
		return DeleteOrdersBean.class;
	}

	@Override
	public String toString() {
		return "PageRequest test";
	}
}
